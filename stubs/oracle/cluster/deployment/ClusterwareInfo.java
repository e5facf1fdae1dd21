package oracle.cluster.deployment;

import java.util.HashMap;
import oracle.cluster.install.InstallException;
import oracle.ops.mgmt.cluster.Version;

public class ClusterwareInfo
{

    public ClusterwareInfo()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getCRSHome(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getCRSReleaseVersionString(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public HashMap getClusterNodeActiveRoles(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getHAHome(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getSIHAReleaseVersionString(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public boolean isCRSInstalled(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public boolean isCRSRunning(String a0, String a1, Version a2) throws InstallException
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public boolean isCRSRunning(String a0, Version a1) throws InstallException
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public boolean isHAInstalled(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public boolean isHARunning(String a0) throws InstallException
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public boolean isHARunning(String a0, String a1) throws InstallException
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
