package oracle.opatch;

import java.util.Vector;

/**
 * Everything installed in one home: its components (top-level ones, the others and patch sets)
 * and its interim patches; filled by OracleHomeInventory.load().
 */
public class GenericInventory
{
    protected String oracleHome;
    protected InstalledComponent[] components = new InstalledComponent[0];
    /**
     * Both arrays start empty rather than null, so callers can loop over them before load() runs.
     */
    protected OneOffEntry[] patches = new OneOffEntry[0];

    /** The inventory of the home oh, not yet loaded. */
    public static OracleHomeInventory createInstance(String oh, String unused, GIPatchingSession session)
    {
        // unused and session are ignored; the returned inventory stays empty until load() runs.
        return new OracleHomeInventory(oh);
    }

    public InstalledComponent[] getInstalledComponents()
    {
        return components;
    }

    /** The installed interim patches, the most recently applied first. */
    public OneOffEntry[] getInstalledPatches()
    {
        return patches;
    }

    /** The homes registered in the central inventory of this home. */
    public OPatchSDK.OracleHome[] getOracleHomes()
    {
        // Each call reads the central inventory again; nothing is cached between calls.
        Vector homes = new OUIInstallInventory(InventorySessionManager.getCentralInventory(oracleHome)).getHomes();
        OPatchSDK.OracleHome[] result = new OPatchSDK.OracleHome[homes.size()];
        for (int i = 0; i < result.length; i++)
        {
            // getHomes() returns a raw Vector, so each element is cast; an element of another type
            // throws ClassCastException.
            OUIOracleHomeInfo h = (OUIOracleHomeInfo) homes.get(i);
            result[i] = new OPatchSDK.OracleHome(h.getLocation(), h.getName());
        }
        return result;
    }
}
