package oracle.opatch.opatchsdk;

public class FailedPrereqException extends OPatchException
{

    public FailedPrereqException(String a0)
    {
        super(a0);
    }
}
