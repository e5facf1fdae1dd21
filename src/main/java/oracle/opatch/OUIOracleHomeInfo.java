package oracle.opatch;

import java.io.File;

/**
 * A home registered in the central inventory.
 */
public class OUIOracleHomeInfo
{
    private String location;
    private String name;

    OUIOracleHomeInfo(String location, String name)
    {
        this.location = location;
        this.name = name;
    }

    /** The home's local cluster node (local_node in <OH>/inventory/home.properties), "" when none. */
    public String getLocalNode()
    {
        // The file is read again on every call and nothing is cached. A missing local_node key
        // gives "".
        return InventorySessionManager.readProperties(
            new File(location, "inventory" + File.separator + "home.properties")).getProperty("local_node", "");
    }

    public String getLocation()
    {
        return location;
    }

    String getName()
    {
        return name;
    }
}
