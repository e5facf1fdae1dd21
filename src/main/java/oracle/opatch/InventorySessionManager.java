package oracle.opatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import oracle.opatch.opatchlogger.OLogger;

/**
 * Opens and ends the session on the central inventory, and sets the OPatchEnv flags that come
 * from a home's inventory. The stand-in inventory takes no lock, so ending or releasing a
 * session only drops it.
 */
public class InventorySessionManager
{
    /**
     * One session per process; opening one for another home replaces it.
     */
    private static InventorySession session = null;

    /** Drops the open session, if any. */
    public static void endInventorySession()
    {
        session = null;
    }

    /**
     * The session on the central inventory of the home oh; null when that inventory cannot be
     * found or does not list oh. An open session of the same home is returned again.
     */
    public static InventorySession getInventorySession(String oh, boolean lock, Object callerName,
                                                       Object callerVersion)
    {
        // Homes are compared by canonical path, so /a/b and /a/./b reuse the same session.
        if (session != null && sameFile(session.getOracleHome(), oh))
        {
            return session;
        }
        OUIInstallInventory inv = new OUIInstallInventory(getCentralInventory(oh));
        if (inv.getHome(oh) == null)
        {
            StringBuffer buff = new StringBuffer("InventorySessionManager: home ");
            buff.append(oh);
            buff.append(" is not registered in the central inventory");
            OLogger.debug(buff);
            return null;
        }
        // Replaces any session held for a different home.
        session = new InventorySession(oh, new OUIInventorySession(new OUIInstallAreaControl(inv)));
        return session;
    }

    /** Releases the session the caller holds (the same as ending it). */
    public static void releaseInventorySession(Object callerName, Object callerVersion)
    {
        // The caller arguments are ignored; any caller ends the one session.
        session = null;
    }

    /**
     * Sets the flags of the home oh: a home with neither oraInst.loc nor oui/ is a stand-alone
     * home; the installer location is <oh>/oui when it exists; bea_home=true in
     * <oh>/inventory/home.properties marks a BEA/FMW home.
     */
    public static void updateOPatchEnvironment(String oh)
    {
        File oui = new File(oh, "oui");
        // Either marker alone makes the home a non-stand-alone home.
        OPatchEnv.setStandAloneHome(!new File(oh, "oraInst.loc").exists() && !oui.isDirectory());
        // Passing null makes OPatchEnv fall back to <oh>/oui, so the stored location is <oh>/oui
        // either way.
        OPatchEnv.setOUILocation(oh, oui.isDirectory() ? oui.getPath() : null);
        // Only the exact lower-case "true" sets the flag; a missing file or key leaves it false.
        OPatchEnv.setBeaHome("true".equals(readProperties(
            new File(oh, "inventory" + File.separator + "home.properties")).getProperty("bea_home")));
    }

    /**
     * The central inventory directory of the home oh: from the pointer file given on the command
     * line, else from <oh>/oraInst.loc, else from the default pointer; "n/a" when none is usable.
     */
    static String getCentralInventory(String oh)
    {
        // Empty when -invPtrLoc was given but names no inventory; the lookup below then yields
        // "n/a".
        String ptr = OPatchEnv.getInvPtrLoc();
        File own = new File(oh, "oraInst.loc");
        // A pointer given on the command line wins over the home's own oraInst.loc.
        if (!OPatchEnv.isInvPtrLocSpecified() && own.exists())
        {
            ptr = own.getPath();
        }
        // "n/a" when the pointer file lacks a non-blank central_inventory key.
        return OPatchEnv.getCentralInvLoc(ptr);
    }

    /** The properties in f, empty when f does not exist or cannot be read. */
    public static Properties readProperties(File f)
    {
        Properties p = new Properties();
        if (f.isFile())
        {
            try
            {
                // The file is opened only after isFile(), so a missing file gives empty properties
                // without an exception.
                InputStream in = new FileInputStream(f);
                try
                {
                    p.load(in);
                }
                finally
                {
                    // Closed even when load fails partway; keys read before the failure stay in p.
                    in.close();
                }
            }
            catch (IOException e)
            {
                // A read error is logged at debug level only; callers just see missing keys.
                OLogger.debug(new StringBuffer("Cannot read ").append(f).append(": ").append(e.getMessage()));
            }
        }
        return p;
    }

    /** Whether the two paths name the same file. */
    public static boolean sameFile(String a, String b)
    {
        try
        {
            // Canonical form resolves ".", ".." and symbolic links.
            return new File(a).getCanonicalFile().equals(new File(b).getCanonicalFile());
        }
        catch (IOException e)
        {
            // If canonicalization fails, absolute paths are compared, and those keep "." and ".."
            // segments.
            return new File(a).getAbsoluteFile().equals(new File(b).getAbsoluteFile());
        }
    }
}
