/*
 * A checked exception that only passes its message on to Exception.
 */
package oracle.opatch;

public class PrereqFailedException extends Exception
{
    public PrereqFailedException(String message)
    {
        super(message);
    }
}
