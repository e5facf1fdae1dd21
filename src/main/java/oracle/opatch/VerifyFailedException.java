/*
 * Unchecked exception whose only constructor passes a message to RuntimeException.
 */
package oracle.opatch;

public class VerifyFailedException extends RuntimeException
{

    public VerifyFailedException(String message)
    {
        super(message);
    }
}
