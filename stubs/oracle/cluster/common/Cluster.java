/*
 * Stand-in for the clusterware management library's cluster: patch levels asked from the
 * registered grid home's bin/crsctl ("query crs softwarepatch <node>" prints "... [<level>]");
 * the stand-in keeps no database registry.
 */
package oracle.cluster.common;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import oracle.cluster.database.Database;
import oracle.cluster.deployment.ClusterwareInfo;
import oracle.cluster.util.NotExistsException;
import oracle.opatch.SystemCall;

public class Cluster
{

    public List<Database> fetchDatabases() throws NotExistsException, ManageableEntityException
    {
        throw new NotExistsException("No database is registered with the clusterware.");
    }

    /**
     * node -> software patch level of each registered node.
     */
    public HashMap<String,String> getPatchLevel() throws ClusterException, ManageableEntityException
    {
        ClusterwareInfo info = new ClusterwareInfo();
        if (!info.isCRSInstalled(null) && !info.isHAInstalled(null))
            throw new ClusterException("No clusterware is registered.");
        String home = info.getCRSHome(null);
        HashMap<String,String> levels = new HashMap<String,String>();
        for (Object node : info.getClusterNodeActiveRoles(home).keySet())
        {
            SystemCall.ExecReturn ret = SystemCall.runtimeExec(home + File.separator + "bin" + File.separator
                + "crsctl query crs softwarepatch " + node);
            String out = ret.getNormalMessage();
            int begin = out.indexOf('[');
            int end = out.indexOf(']');
            if (!ret.isOK() || begin < 0 || end < begin)
                throw new ClusterException("Failed to query the patch level of node " + node + ": " + ret.getErrorMessage());
            levels.put(node.toString(), out.substring(begin + 1, end).trim());
        }
        return levels;
    }
}
