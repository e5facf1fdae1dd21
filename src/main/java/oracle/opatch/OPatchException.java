/*
 * Defines a checked exception that carries only the message passed to it.
 */
package oracle.opatch;

public class OPatchException extends Exception
{

    public OPatchException(String message)
    {
        super(message);
    }
}
