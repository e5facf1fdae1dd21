/*
 * Stand-in for the installer inventory (outside code): the install id of a component, that is its
 * internal name, its installed version and its type (4 = patch set), as recorded in the home's
 * component list (<OH>/inventory/components.xml).
 */
package oracle.sysman.oii.oiii;

public class OiiiCompInstallID
{
    private String name;
    private OiiiVersion version;
    private int compType;

    public OiiiCompInstallID(String name, OiiiVersion version, int compType)
    {
        this.name = name;
        this.version = version;
        this.compType = compType;
    }

    public int getCompType()
    {
        return compType;
    }

    public String getName()
    {
        return name;
    }

    public OiiiVersion getVersion()
    {
        return version;
    }
}
