/*
 * Reads one home's inventory into the inherited fields oracleHome, components and patches. The
 * constructor only records the home, and load does the reading. load turns each components.xml
 * entry into an InstalledComponent and merges them. It then builds a OneOffEntry for every patch
 * record directory and sorts them. The other methods work on these arrays or make new
 * central-inventory and home-entry objects.
 */
package oracle.opatch;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import oracle.sysman.oii.oiii.OiiiInstallCompInvEntry;

/**
 * The inventory of one home: its component list <OH>/inventory/components.xml and the records
 * of its interim patches <OH>/inventory/patches/<id>/.
 */
public class OracleHomeInventory extends GenericInventory
{
    OracleHomeInventory(String oh)
    {
        oracleHome = oh;
    }

    /**
     * Reads the components (entries of the same id merged into one) and the patch records; a home
     * without a component list has no components.
     */
    public void load()
    {
        File list = new File(oracleHome, "inventory" + File.separator + "components.xml");
        OiiiInstallCompInvEntry[] entries = list.exists() ? OiiiInstallCompInvEntry.read(list)
                                                          : new OiiiInstallCompInvEntry[0];
        InstalledComponent[] comps = new InstalledComponent[entries.length];
        for (int i = 0; i < comps.length; i++)
        {
            comps[i] = new InstalledComponent(entries[i]);
        }
        components = InstalledComponent.mergeComponents(comps);

        ArrayList found = new ArrayList();
        // listFiles gives null when that path is not a readable directory, and the loop test then
        // leaves patches empty rather than throwing.
        File[] records = new File(OPatchEnv.getPatchFilemapInfoLoc(oracleHome, "")).listFiles();
        for (int i = 0; records != null && i < records.length; i++)
        {
            // Directories without a patch.xml are skipped, because building a OneOffEntry from
            // them would throw in PatchObject.
            if (new File(records[i], "patch.xml").isFile())
            {
                found.add(new OneOffEntry(records[i]));
            }
        }
        patches = (OneOffEntry[]) found.toArray(new OneOffEntry[found.size()]);
        Arrays.sort(patches, new Comparator()
        {
            public int compare(Object a, Object b)
            {
                OneOffEntry x = (OneOffEntry) a;
                OneOffEntry y = (OneOffEntry) b;
                // Arguments reversed, so the newest applied date comes first; the yyyy-MM-dd
                // HH:mm:ss strings compare in time order. Records without a date ("") sort last.
                // Ties go by id as strings, so "123" precedes "45".
                int c = y.getAppliedDate().compareTo(x.getAppliedDate());
                return c != 0 ? c : x.getID().compareTo(y.getID());
            }
        });
    }

    /** The central inventory this home belongs to. */
    public OUIInstallInventory getOUIInstallInventory()
    {
        return new OUIInstallInventory(InventorySessionManager.getCentralInventory(oracleHome));
    }

    /** This home's entry. */
    public OUIOracleHomeInfo getOUIOracleHomeInfo()
    {
        // The name is the last path element of the home, e.g. "a/b/db" gives "db".
        return new OUIOracleHomeInfo(oracleHome, new File(oracleHome).getName());
    }

    public InstalledComponent[] getTopLevelInstalledComponents()
    {
        ArrayList top = new ArrayList();
        for (int i = 0; i < components.length; i++)
        {
            if (components[i].isTopLevel())
            {
                top.add(components[i]);
            }
        }
        return (InstalledComponent[]) top.toArray(new InstalledComponent[top.size()]);
    }
}
