package oracle.opatch;

import java.io.File;
import java.util.Properties;

/**
 * Facts about the current home's installer.
 */
public class OPatchSDK
{
    /**
     * The installer version of the current home (key "version" of <OH>/oui/oui.properties),
     * "n/a" when none is recorded.
     */
    public static String getOUIVersion()
    {
        // The second argument is what Properties.getProperty returns when the key is missing, so a
        // home without a recorded version gives "n/a".
        return ouiProperties().getProperty("version", "n/a");
    }

    /** <OH>/oui/oui.properties of the current home, empty when absent. */
    static Properties ouiProperties()
    {
        // Resolved against OPatchEnv.getOracleHome(), so it always reads the current home rather
        // than a path argument.
        File f = new File(OPatchEnv.getOracleHome(), "oui" + File.separator + "oui.properties");
        return InventorySessionManager.readProperties(f);
    }

    /**
     * A home registered in the central inventory.
     */
    public static class OracleHome
    {
        private String location;
        private String name;

        public OracleHome(String location, String name)
        {
            this.location = location;
            this.name = name;
        }
    }
}
