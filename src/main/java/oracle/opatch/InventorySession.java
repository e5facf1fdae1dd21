package oracle.opatch;

/**
 * An open session on the central inventory of a home (see InventorySessionManager).
 */
public class InventorySession
{
    private String oracleHome;
    private OUIInventorySession ouiSession;

    /**
     * Package-private, so only classes of this package, such as InventorySessionManager, create
     * sessions.
     */
    InventorySession(String oracleHome, OUIInventorySession ouiSession)
    {
        this.oracleHome = oracleHome;
        this.ouiSession = ouiSession;
    }

    String getOracleHome()
    {
        return oracleHome;
    }

    public OUIInventorySession getOUIInventorySession()
    {
        return ouiSession;
    }
}
