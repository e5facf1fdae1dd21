package oracle.cluster.common;

import oracle.ops.mgmt.cluster.Cluster;

public class CommonFactory
{

    public oracle.cluster.common.Cluster getCluster() throws ManageableEntityException
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static CommonFactory getInstance() throws ManageableEntityException
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
