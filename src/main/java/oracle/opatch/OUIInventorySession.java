package oracle.opatch;

/**
 * The installer side of an inventory session.
 */
public class OUIInventorySession
{
    private OUIInstallAreaControl control;

    /**
     * Keeps the given control; getInstallAreaControl returns it unchanged.
     */
    OUIInventorySession(OUIInstallAreaControl control)
    {
        this.control = control;
    }

    public OUIInstallAreaControl getInstallAreaControl()
    {
        return control;
    }
}
