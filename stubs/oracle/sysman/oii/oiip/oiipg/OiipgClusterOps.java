/*
 * Stand-in for the installer's cluster operations: only the local node can be asked.
 */
package oracle.sysman.oii.oiip.oiipg;

import java.io.File;
import oracle.ops.mgmt.cluster.Cluster;

public class OiipgClusterOps
{

    public static boolean fileExistsOnNode(String node, String path) throws OiipgRemoteOpsException
    {
        if (!node.equalsIgnoreCase(Cluster.getLocalNode()))
            throw new OiipgRemoteOpsException("Remote node \"" + node + "\" cannot be reached.");
        return new File(path).exists();
    }
}
