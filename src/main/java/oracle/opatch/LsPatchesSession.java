package oracle.opatch;

public class LsPatchesSession extends OPatchSession
{

    public LsPatchesSession(String a0, boolean a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void process(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
