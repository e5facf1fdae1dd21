/*
 * Stand-in for the cluster management library: the local node named in the clusterware
 * registration file (see oracle.cluster.deployment.ClusterwareInfo), else the short host name.
 */
package oracle.ops.mgmt.cluster;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Properties;

import oracle.cluster.deployment.ClusterwareInfo;

public class Cluster
{

    public static String getLocalNode()
    {
        Properties reg = ClusterwareInfo.registration();
        String node = reg.getProperty("local_node", "").trim();
        if (!node.equals(""))
            return node;
        try
        {
            return InetAddress.getLocalHost().getHostName().split("\\.")[0];
        }
        catch (IOException e)
        {
            throw new RuntimeException("Failed to detect the local host name: " + e.getMessage(), e);
        }
    }
}
