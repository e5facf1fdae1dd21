/*
 * Stand-in for the installer inventory (outside code): a component version as recorded in the
 * home's component list (<OH>/inventory/components.xml).
 */
package oracle.sysman.oii.oiii;

public class OiiiVersion
{
    private String ver;

    public OiiiVersion(String ver)
    {
        this.ver = ver;
    }

    public String getVerString()
    {
        return ver;
    }
}
