package oracle.opatch;

public class VerifyFailedException extends RuntimeException
{

    public VerifyFailedException(String a0)
    {
        super(a0);
    }
}
