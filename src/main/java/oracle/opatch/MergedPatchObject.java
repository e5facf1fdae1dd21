package oracle.opatch;

import java.util.ArrayList;

/**
 * A patch that stands for several: it carries the list of the products merged into it, which
 * napply sets (OPatchACL.setProductsList).
 */
public class MergedPatchObject extends PatchObject
{
    private ArrayList productsList = new ArrayList();

    public MergedPatchObject(String patchLoc)
    {
        super(patchLoc);
    }

    public void setProductsList(ArrayList productsList)
    {
        // The list is kept as given, not copied, so later changes by the caller show here.
        this.productsList = productsList;
    }
}
