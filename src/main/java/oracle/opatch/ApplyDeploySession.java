package oracle.opatch;

public class ApplyDeploySession extends OPatchSession
{

    public ApplyDeploySession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    public void displayHelp()
    {
        displayHelp("apply_fmw_help.txt");
    }

    public void process(String a0, String a1) throws PrereqFailedException, ExitOPatchException
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
