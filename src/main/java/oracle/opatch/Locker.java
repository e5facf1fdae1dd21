package oracle.opatch;

/**
 * The inventory lock of this process: it is the inventory session of the home, which
 * InventorySessionManager opens; releasing it ends that session. Harmless when none is open.
 */
public class Locker
{
    /**
     * oracleHomePath is ignored; the process's one session ends, whatever home it belongs to.
     */
    public static void releaseOUILock(String oracleHomePath)
    {
        InventorySessionManager.endInventorySession();
    }
}
