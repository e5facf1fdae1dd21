package oracle.opatch;

import java.io.File;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Properties;

/**
 * An interim patch installed in a home, read from its record <OH>/inventory/patches/<id>/: a copy
 * of the patch's patch.xml and actions.xml plus applied.properties (applied_date, cooked_id).
 * Every array getter returns a non-null array.
 */
public class OneOffEntry
{
    private PatchObject patch;
    private PatchInventory inv;
    private Properties applied;

    /** Reads the record in recordDir. */
    OneOffEntry(File recordDir)
    {
        // A record keeps patch.xml and actions.xml directly in recordDir, with no etc/config, and
        // its payload in recordDir/files.
        this(new PatchObject(recordDir, recordDir + File.separator + "files"),
             InventorySessionManager.readProperties(new File(recordDir, "applied.properties")));
    }

    OneOffEntry(PatchObject patch, Properties applied)
    {
        this.patch = patch;
        // Taken once. The getters below hand out the metadata's own arrays, so a change to one
        // shows in every later call.
        this.inv = patch.getPatchInventory();
        this.applied = applied;
    }

    /** When the patch was applied (yyyy-MM-dd HH:mm:ss), "" when it is not installed. */
    public String getAppliedDate()
    {
        // Falls back to "" when applied.properties lacks the key, as for an entry made by
        // toOneOffEntry.
        return applied.getProperty("applied_date", "");
    }

    public Bug[] getBugsFixed()
    {
        return inv.bugs;
    }

    public String getConstituentActiveField()
    {
        return inv.constituent;
    }

    public String[] getCoreqPatchIDs()
    {
        return inv.coreqs;
    }

    public String getCreationDate()
    {
        return inv.creationDate;
    }

    public String[] getExecutables()
    {
        return inv.executables;
    }

    /** One row per file the patch copies into the home: {path relative to the home}. */
    public String[][] getFilesTouched()
    {
        ArrayList files = new ArrayList();
        ArrayList entries = patch.getActionEntries();
        for (int i = 0; i < entries.size(); i++)
        {
            PatchObject.ActionEntry e = (PatchObject.ActionEntry) entries.get(i);
            // The attribute is looked up by name in the parallel lists. A copy entry without a
            // file attribute is skipped here rather than rejected.
            int k = e.names.indexOf("file");
            if (e.tag.equals("copy") && k >= 0)
            {
                files.add(new String[]{(String) e.values.get(k)});
            }
        }
        // Each row has exactly one column. A patch without copy entries gives an empty array.
        return (String[][]) files.toArray(new String[files.size()][]);
    }

    public String getID()
    {
        return inv.patchID;
    }

    public boolean getIsComposite()
    {
        return inv.composite;
    }

    public String getMinOPatchVersion()
    {
        return inv.minOPatchVersion;
    }

    public PatchComponent[] getOptionalComponents()
    {
        return inv.optional;
    }

    public String[] getOverLayPatchIDs()
    {
        return inv.overlays;
    }

    /** The unique patch id. */
    public String getPSENumber()
    {
        // Read from the uniqueId attribute of patch.xml; "" when it is absent.
        return inv.uniqueID;
    }

    /** The patch's core actions (copy, jar, make), rebuilt from its record. */
    public ArrayList getCoreActions()
    {
        // PatchObject builds this list once, so every call returns the same list.
        return patch.getCoreActions();
    }

    /** The patch's plug-in actions, rebuilt from its record (normal ones first). */
    public PatchAction[] getPatchActions()
    {
        // Each group keeps document order. A failure to build a plug-in action throws here.
        ArrayList actions = new ArrayList();
        ListIterator it = patch.getAllNormalPluginActions();
        while (it.hasNext())
        {
            actions.add(it.next());
        }
        it = patch.getAllDelayedPluginActions();
        while (it.hasNext())
        {
            actions.add(it.next());
        }
        return (PatchAction[]) actions.toArray(new PatchAction[actions.size()]);
    }

    public String getPatchDesc()
    {
        return inv.description;
    }

    public String getPatchLanguage()
    {
        return inv.language;
    }

    public String getPatchType()
    {
        return inv.patchType;
    }

    public String[] getPrereqPatchIDs()
    {
        return inv.prereqs;
    }

    public String[] getPrereqBugList()
    {
        return inv.prereqBugs;
    }

    public PatchComponent[] getRequiredComponents()
    {
        return inv.required;
    }

    public String getSqlPatchDatabaseStartupMode()
    {
        return inv.sqlStartupMode;
    }

    public Platform[] getSupportedPlatforms()
    {
        return inv.platforms;
    }

    public WLSPatch[] getWlsPrereqPatchIDs()
    {
        return inv.wlsPrereqs;
    }

    public boolean isRollbackable()
    {
        // True unless patch.xml says rollbackable="false".
        return inv.rollbackable;
    }

    public boolean isSqlPatch()
    {
        // True when patch.xml has a sqlPatch element anywhere.
        return inv.sqlPatch;
    }
}
