/*
 * Stand-in for the cluster management library: the local node named in the clusterware
 * registration file (see oracle.cluster.deployment.ClusterwareInfo), else the short host name.
 */
package oracle.ops.mgmt.cluster;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Properties;

public class Cluster
{

    public static String getLocalNode()
    {
        Properties reg = new Properties();
        File f = new File(System.getProperty("OPatch.CRS_LOC_DIR", "/etc/oracle"), "clusterware.properties");
        try (FileInputStream in = new FileInputStream(f))
        {
            reg.load(in);
        }
        catch (IOException e)
        {
            // no registration
        }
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
