package oracle.opatch;

public class LsInventorySession extends OPatchSession
{

    public LsInventorySession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    public void process(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
