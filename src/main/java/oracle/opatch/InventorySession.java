package oracle.opatch;

public class InventorySession
{

    public OUIInventorySession getOUIInventorySession()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
