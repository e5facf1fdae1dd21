package oracle.opatch;

public class OUIInstallAreaControl
{

    public OUIInstallInventory getInstallInventory()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
