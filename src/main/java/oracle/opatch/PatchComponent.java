package oracle.opatch;

public class PatchComponent
{

    public Object getID()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public Object getVersion()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
