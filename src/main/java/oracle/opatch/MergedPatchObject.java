package oracle.opatch;

import java.util.ArrayList;

public class MergedPatchObject
{

    public void setProductsList(ArrayList a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
