/*
 * A checked exception carrying only a message, kept as Exception keeps it.
 */
package oracle.opatch.opatchsdk;

public class OPatchException extends Exception
{
    public OPatchException(String message)
    {
        super(message);
    }
}
