package oracle.opatch;

public class InventorySessionManager
{

    public static void endInventorySession()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static InventorySession getInventorySession(String a0, boolean a1, Object a2, Object a3)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void releaseInventorySession(Object a0, Object a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void updateOPatchEnvironment(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
