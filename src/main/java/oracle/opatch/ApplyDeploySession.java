package oracle.opatch;

public class ApplyDeploySession extends OPatchSession
{

    public ApplyDeploySession(String a0, boolean a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void process(String a0, String a1) throws PrereqFailedException, ExitOPatchException
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
