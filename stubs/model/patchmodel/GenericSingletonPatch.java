package model.patchmodel;

public class GenericSingletonPatch
{

    public String getPatchLocation()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
