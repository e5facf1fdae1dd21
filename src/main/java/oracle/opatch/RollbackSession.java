package oracle.opatch;

public class RollbackSession extends OPatchSession
{

    public RollbackSession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    public void displayHelp()
    {
        displayHelp("rollback_help.txt");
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
