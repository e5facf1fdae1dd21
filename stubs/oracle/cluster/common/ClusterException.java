package oracle.cluster.common;

public class ClusterException extends Exception
{
    public ClusterException(String message)
    {
        super(message);
    }
}
