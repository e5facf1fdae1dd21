package oracle.opatch.opatchprereq;

public class OPatchPrereqException extends Exception
{

    public OPatchPrereqException(String a0)
    {
        super(a0);
    }
}
