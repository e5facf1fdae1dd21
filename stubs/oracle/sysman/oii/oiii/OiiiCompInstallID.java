package oracle.sysman.oii.oiii;

public class OiiiCompInstallID
{

    public int getCompType()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getName()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public OiiiVersion getVersion()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
