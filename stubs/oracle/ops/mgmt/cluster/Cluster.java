package oracle.ops.mgmt.cluster;

public class Cluster
{

    public static String getLocalNode()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
