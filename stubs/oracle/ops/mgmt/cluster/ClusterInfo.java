/*
 * Stand-in for the cluster management library: per node "<home>/bin/crsctl check cluster -n <node>"
 * (exit 0 = up; see oracle.cluster.deployment.ClusterwareInfo).
 */
package oracle.ops.mgmt.cluster;

import oracle.cluster.deployment.ClusterwareInfo;
import oracle.cluster.install.InstallException;

public class ClusterInfo
{

    public static boolean[] checkCSSStatus(String[] nodes, String home, Version v)
    {
        boolean[] status = new boolean[nodes.length];
        ClusterwareInfo info = new ClusterwareInfo();
        for (int i = 0; i < nodes.length; i++)
        {
            try
            {
                status[i] = info.isCRSRunning(home, nodes[i], v);
            }
            catch (InstallException e)
            {
                status[i] = false;
            }
        }
        return status;
    }
}
