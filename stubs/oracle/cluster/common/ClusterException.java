/*
 * Stand-in for the clusterware libraries' checked exception ClusterException.
 */
package oracle.cluster.common;

public class ClusterException extends Exception
{
    public ClusterException(String message)
    {
        super(message);
    }
}
