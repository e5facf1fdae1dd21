package oracle.opatch;

public class RollbackDeploySession extends OPatchSession
{

    public RollbackDeploySession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    public void displayHelp()
    {
        displayHelp("rollback_fmw_help.txt");
    }

    public void process(String a0, String a1, String a2) throws PrereqFailedException, ExitOPatchException
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
