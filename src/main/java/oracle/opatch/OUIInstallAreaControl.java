package oracle.opatch;

/**
 * Access to the central inventory of an inventory session.
 */
public class OUIInstallAreaControl
{
    private OUIInstallInventory inventory;

    /**
     * Keeps the given inventory; getInstallInventory returns that same object.
     */
    OUIInstallAreaControl(OUIInstallInventory inventory)
    {
        this.inventory = inventory;
    }

    public OUIInstallInventory getInstallInventory()
    {
        return inventory;
    }
}
