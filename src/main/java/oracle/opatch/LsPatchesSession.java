package oracle.opatch;

public class LsPatchesSession extends OPatchSession
{

    public LsPatchesSession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    public void process(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
