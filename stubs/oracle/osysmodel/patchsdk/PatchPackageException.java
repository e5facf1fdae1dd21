/*
 * Stand-in for the patch model of the system-model library (outside code): a patch package that
 * cannot be read.
 */
package oracle.osysmodel.patchsdk;

public class PatchPackageException extends Exception
{
    public PatchPackageException(String message)
    {
        super(message);
    }
}
