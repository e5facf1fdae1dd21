package oracle.opatch;

public class InventorySessionManager
{

    public static void endInventorySession()
    {
        // no inventory session is opened yet
    }

    public static InventorySession getInventorySession(String a0, boolean a1, Object a2, Object a3)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void releaseInventorySession(Object a0, Object a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void updateOPatchEnvironment(String oracleHomePath)
    {
        // a home without installer files is a stand-alone home
        boolean installer = new java.io.File(oracleHomePath, "oraInst.loc").exists()
                            || new java.io.File(oracleHomePath, "oui").exists();
        OPatchEnv.setStandAloneHome(!installer);
    }
}
