package oracle.opatch;

/**
 * A checked exception that carries only its message.
 */
public class ExitOPatchException extends Exception
{
    public ExitOPatchException(String message)
    {
        super(message);
    }
}
