/*
 * Stand-in for the cluster management library's version: dotted digits such as 12.1.0.2.0.
 */
package oracle.ops.mgmt.cluster;

import oracle.ops.mgmt.database.ConfigurationException;

public class Version
{

    private Version()
    {
    }

    public static Version getVersion(String s) throws ConfigurationException
    {
        if (s == null || !s.trim().matches("\\d+(\\.\\d+)*"))
            throw new ConfigurationException("Invalid version \"" + s + "\"");
        return new Version();
    }
}
