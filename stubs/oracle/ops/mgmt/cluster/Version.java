package oracle.ops.mgmt.cluster;

import oracle.ops.mgmt.database.ConfigurationException;

public class Version
{

    public static Version getVersion(String a0) throws ConfigurationException
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
