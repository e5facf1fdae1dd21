package oracle.opatch;

import java.util.HashMap;

public class PrereqSession extends OPatchSession
{
    /** The loaded inventories, by home. */
    private static HashMap genericInventories = new HashMap();

    public PrereqSession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    public void displayHelp()
    {
        displayHelp("prereq_help.txt");
    }

    /** Drops the loaded inventory of the home oh, so the next request reads it again. */
    public static void endGenericInventorySession(String oh)
    {
        // Removing a home that was never loaded changes nothing.
        genericInventories.remove(oh);
    }

    /** The inventory of the home oh, loaded on the first request and kept until ended. */
    public static GenericInventory getGenericInventory(String oh)
    {
        // The cache is static, so every session in the process shares one loaded inventory per
        // home.
        GenericInventory inv = (GenericInventory) genericInventories.get(oh);
        if (inv == null)
        {
            OracleHomeInventory loaded = GenericInventory.createInstance(oh, "", null);
            loaded.load();
            inv = loaded;
            // The entry is stored only after load returns. A load that throws leaves no entry, and
            // the next call tries again.
            genericInventories.put(oh, inv);
        }
        return inv;
    }

    /** Runs the prerequisite check named option (PQSession). */
    public void process(String oracleHomePath, String option)
    {
        oracle.opatch.opatchprereq.PQSession.process(oracleHomePath, option);
    }
}
