package model.patchmodel;

public class PatchPackage
{

    public PatchType getPatchType()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
