package oracle.opatch;

public class OracleHomeInventory
{

    public OUIInstallInventory getOUIInstallInventory()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public OUIOracleHomeInfo getOUIOracleHomeInfo()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public InstalledComponent[] getTopLevelInstalledComponents()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void load()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
