/*
 * An OPatchException that carries only its message, passed unchanged to the parent.
 */
package oracle.opatch.opatchsdk;

public class FailedPrereqException extends OPatchException
{

    public FailedPrereqException(String message)
    {
        super(message);
    }
}
