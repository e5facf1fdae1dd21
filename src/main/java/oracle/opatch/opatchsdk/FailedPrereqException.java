package oracle.opatch.opatchsdk;

public class FailedPrereqException extends Exception
{

    public FailedPrereqException(String a0)
    {
        super(a0);
    }
}
