/*
 * Stand-in for the clusterware management library's factory: hands out the local stand-in cluster.
 */
package oracle.cluster.common;

public class CommonFactory
{

    public oracle.cluster.common.Cluster getCluster() throws ManageableEntityException
    {
        return new Cluster();
    }

    public static CommonFactory getInstance() throws ManageableEntityException
    {
        return new CommonFactory();
    }
}
