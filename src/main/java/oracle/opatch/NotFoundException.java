/*
 * An unchecked exception carrying only a message; LsPatchesSession throws it.
 */
package oracle.opatch;

public class NotFoundException extends RuntimeException
{

    public NotFoundException(String message)
    {
        super(message);
    }
}
