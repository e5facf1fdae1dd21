/*
 * Checked exception whose sole constructor passes its message to Exception.
 */
package oracle.opatch.opatchprereq;

public class OPatchPrereqException extends Exception
{

    public OPatchPrereqException(String message)
    {
        super(message);
    }
}
