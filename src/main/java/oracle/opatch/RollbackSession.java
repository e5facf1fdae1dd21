package oracle.opatch;

public class RollbackSession extends OPatchSession
{

    public RollbackSession(String a0, boolean a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void process(String a0, String a1, String a2) throws PrereqFailedException, ExitOPatchException
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void process(String a0, String a1, String a2, PatchObject a3)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
