package oracle.opatch;

public class OUIInventorySession
{

    public OUIInstallAreaControl getInstallAreaControl()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
