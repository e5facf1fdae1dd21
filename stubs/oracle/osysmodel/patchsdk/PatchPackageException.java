package oracle.osysmodel.patchsdk;

public class PatchPackageException extends Exception
{
    public PatchPackageException(String message)
    {
        super(message);
    }
}
