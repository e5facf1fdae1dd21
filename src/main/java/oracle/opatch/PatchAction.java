package oracle.opatch;

public class PatchAction
{

    public PatchAction(PatchComponent a0, int a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getRawActionEntry()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
