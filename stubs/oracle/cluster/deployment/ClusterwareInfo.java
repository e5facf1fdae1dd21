/*
 * Stand-in for the clusterware deployment library. Answers from the registration file
 * <OPatch.CRS_LOC_DIR>/clusterware.properties (default directory /etc/oracle; keys grid_home,
 * mode=cluster|siha, local_node, nodes=n1,n2; absent = no clusterware) and from the grid home's
 * own bin/crsctl (check crs|has, check cluster -n <node>, query crs releaseversion).
 */
package oracle.cluster.deployment;

import java.io.File;
import java.util.HashMap;
import java.util.Properties;
import oracle.cluster.install.InstallException;
import oracle.opatch.InventorySessionManager;
import oracle.opatch.SystemCall;
import oracle.ops.mgmt.cluster.Version;

public class ClusterwareInfo
{

    public ClusterwareInfo()
    {
    }

    /** The registration file clusterware.properties; empty when there is none. */
    public static Properties registration()
    {
        return InventorySessionManager.readProperties(new File(System.getProperty("OPatch.CRS_LOC_DIR", "/etc/oracle"),
                                                               "clusterware.properties"));
    }

    private static boolean registered(String mode)
    {
        Properties reg = registration();
        return mode.equals(reg.getProperty("mode")) && !reg.getProperty("grid_home", "").equals("");
    }

    private static boolean crsctl(String home, String args) throws InstallException
    {
        File crsctl = new File(home, "bin" + File.separator + "crsctl");
        if (!crsctl.canExecute())
            throw new InstallException("Cannot run \"" + crsctl + "\"");
        return SystemCall.runtimeExec(crsctl.getPath() + " " + args).isOK();
    }

    public String getCRSHome(String ouiLoc)
    {
        return registration().getProperty("grid_home", "");
    }

    /**
     * The [...] part of "crsctl query crs releaseversion".
     */
    public String getCRSReleaseVersionString(String home)
    {
        String crsctl = home + File.separator + "bin" + File.separator + "crsctl";
        SystemCall.ExecReturn ret = SystemCall.runtimeExec(crsctl + " query crs releaseversion");
        String out = ret.getNormalMessage();
        int begin = out.indexOf('[');
        int end = out.indexOf(']');
        if (!ret.isOK() || begin < 0 || end < begin)
            throw new RuntimeException("Failed to query the clusterware version: " + ret.getErrorMessage());
        return out.substring(begin + 1, end).trim();
    }

    /**
     * The registered nodes (else the local node), each with the role "hub".
     */
    public HashMap getClusterNodeActiveRoles(String home)
    {
        HashMap<String, String> roles = new HashMap<String, String>();
        String nodes = registration().getProperty("nodes", "").trim();
        if (nodes.equals(""))
            nodes = oracle.ops.mgmt.cluster.Cluster.getLocalNode();
        for (String node : nodes.split("\\s*,\\s*"))
            roles.put(node, "hub");
        return roles;
    }

    public String getHAHome(String ouiLoc)
    {
        return getCRSHome(ouiLoc);
    }

    public String getSIHAReleaseVersionString(String home)
    {
        return getCRSReleaseVersionString(home);
    }

    public boolean isCRSInstalled(String ouiLoc)
    {
        return registered("cluster");
    }

    public boolean isCRSRunning(String home, String node, Version v) throws InstallException
    {
        return crsctl(home, "check cluster -n " + node);
    }

    public boolean isCRSRunning(String home, Version v) throws InstallException
    {
        return crsctl(home, "check crs");
    }

    public boolean isHAInstalled(String ouiLoc)
    {
        return registered("siha");
    }

    public boolean isHARunning(String home) throws InstallException
    {
        return crsctl(home, "check has");
    }

    /**
     * Single-host mode has one node: the same check as isHARunning(home).
     */
    public boolean isHARunning(String home, String node) throws InstallException
    {
        return crsctl(home, "check has");
    }
}
