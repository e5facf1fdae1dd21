/*
 * Stand-in for the clusterware libraries' checked exception NotExistsException.
 */
package oracle.cluster.util;

public class NotExistsException extends Exception
{
    public NotExistsException(String message)
    {
        super(message);
    }
}
