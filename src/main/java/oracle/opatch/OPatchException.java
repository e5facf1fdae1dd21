package oracle.opatch;

public class OPatchException extends Exception
{

    public OPatchException(String a0)
    {
        super(a0);
    }
}
