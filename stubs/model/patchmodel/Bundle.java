package model.patchmodel;

import java.util.List;

public class Bundle extends PatchPackage
{

    public List<GenericSingletonPatch> getSubPatches()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
