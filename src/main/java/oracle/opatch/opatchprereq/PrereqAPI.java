package oracle.opatch.opatchprereq;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ListIterator;
import java.util.TreeSet;

import oracle.opatch.ConflictDetectable;
import oracle.opatch.ExitOPatchException;
import oracle.opatch.InstalledComponent;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObject;
import oracle.opatch.PrereqSession;

/**
 * The prerequisite checks that apply and napply run before they change a home, and that
 * "opatch prereq <check>" runs one at a time by name. Each check takes the home and the patches
 * and answers a PrereqResult; none changes anything.
 */
public class PrereqAPI
{

    /** The interim patches installed in the home, newest first; never null. */
    public static OneOffEntry[] getInstalledOneOff(String oracleHomePath)
    {
        return PrereqSession.getGenericInventory(oracleHomePath).getInstalledPatches();
    }

    /**
     * FAILED when one of the patches (given as entries, e.g. PatchObject.toOneOffEntry) is
     * already installed in the home, i.e. an installed patch has its id; the ids found are added
     * to foundIDs.
     */
    public static PrereqResult checkIdenticalPatch(String oracleHomePath, ArrayList<String> foundIDs, OneOffEntry[] patches)
        throws ExitOPatchException
    {
        // The inventory is read afresh on each call.
        OneOffEntry[] installed = getInstalledOneOff(oracleHomePath);
        StringBuffer findings = new StringBuffer();
        for (int i = 0; i < patches.length; i++)
        {
            for (int j = 0; j < installed.length; j++)
            {
                // Each match appends to foundIDs, which is never cleared, so two installed entries
                // with one id add that id twice.
                if (installed[j].getID().equals(patches[i].getID()))
                {
                    foundIDs.add(patches[i].getID());
                    findings.append("Patch ").append(patches[i].getID()).append(" is already installed in the home ")
                        .append(oracleHomePath).append(".\n");
                }
            }
        }
        return PrereqResult.of(findings, "None of the patches is installed in the home yet.");
    }

    /** checkIdenticalPatch on the patches. */
    public static PrereqResult checkIdenticalPatch(String oracleHomePath, PatchObject[] patches)
    {
        try
        {
            // An ExitOPatchException becomes unchecked with its message only, so this overload has
            // the plain signature PQSession looks for.
            OneOffEntry[] entries = new OneOffEntry[patches.length];
            for (int i = 0; i < patches.length; i++)
            {
                entries[i] = patches[i].toOneOffEntry(oracleHomePath);
            }
            // The found ids are not needed here, so a throwaway list takes them.
            return checkIdenticalPatch(oracleHomePath, new ArrayList<String>(), entries);
        }
        catch (ExitOPatchException e)
        {
            throw new RuntimeException(e.getMessage());
        }
    }

    /** FAILED when the home lacks a component (id and, when given, version) that a patch requires. */
    public static PrereqResult checkRequiredComponents(String oracleHomePath, PatchObject[] patches)
    {
        // A component is found when its id matches and the required version is empty (any version)
        // or among the versions installed.
        InstalledComponent[] comps = PrereqSession.getGenericInventory(oracleHomePath).getInstalledComponents();
        StringBuffer findings = new StringBuffer();
        for (int i = 0; i < patches.length; i++)
        {
            PatchComponent[] required = patches[i].getPatchComponents();
            for (int j = 0; j < required.length; j++)
            {
                boolean found = false;
                for (int k = 0; k < comps.length && !found; k++)
                {
                    found = comps[k].getID().equals(required[j].getID())
                        && (required[j].getVersion().equals("")
                            || Arrays.asList(comps[k].getVersions()).contains(required[j].getVersion()));
                }
                if (!found)
                {
                    // With an empty required version the message has a blank where the version
                    // would be.
                    findings.append("Patch ").append(patches[i].getPatchID()).append(" needs the component ")
                        .append(required[j].getID()).append(' ').append(required[j].getVersion())
                        .append(", which the home ").append(oracleHomePath).append(" does not have.\n");
                }
            }
        }
        return PrereqResult.of(findings, "The home has every component the patches need.");
    }

    /**
     * FAILED when a patch touches what an installed patch (other than one of the same id)
     * touches: the checkConflict of each of its conflict-detectable actions (copied files, jars,
     * plug-ins such as dbpkg and oar) against each installed patch.
     */
    public static PrereqResult checkConflictAgainstOH(String oracleHomePath, PatchObject[] patches)
    {
        OneOffEntry[] installed = getInstalledOneOff(oracleHomePath);
        StringBuffer findings = new StringBuffer();
        for (int i = 0; i < patches.length; i++)
        {
            ArrayList actions = conflictDetectables(oracleHomePath, patches[i]);
            for (int j = 0; j < installed.length; j++)
            {
                // An installed patch with the same id is not a conflict here; checkIdenticalPatch
                // reports that case.
                if (installed[j].getID().equals(patches[i].getPatchID()))
                {
                    continue;
                }
                // Sorted and without duplicates, so each shared item is listed once.
                TreeSet shared = new TreeSet();
                for (int k = 0; k < actions.size(); k++)
                {
                    // Each installed patch is checked alone, so the finding can name the one in
                    // conflict.
                    String c = ((ConflictDetectable) actions.get(k)).checkConflict(oracleHomePath,
                                                                                   new OneOffEntry[]{installed[j]});
                    // A null or empty answer means no conflict with that patch.
                    if (c != null && !c.equals(""))
                    {
                        shared.add(c);
                    }
                }
                if (!shared.isEmpty())
                {
                    findings.append("Patch ").append(patches[i].getPatchID()).append(" conflicts with the installed patch ")
                        .append(installed[j].getID()).append(" on: ").append(join(shared)).append(".\n");
                }
            }
        }
        return PrereqResult.of(findings, "The patches conflict with no installed patch.");
    }

    /** FAILED when two of the patches touch the same file (or key). */
    public static PrereqResult checkConflictAmongPatches(String oracleHomePath, PatchObject[] patches)
    {
        // Every patch's touched set is built once, before any pair is compared.
        TreeSet[] touched = new TreeSet[patches.length];
        for (int i = 0; i < patches.length; i++)
        {
            touched[i] = new TreeSet();
            ArrayList actions = conflictDetectables(oracleHomePath, patches[i]);
            for (int k = 0; k < actions.size(); k++)
            {
                touched[i].addAll(Arrays.asList(((ConflictDetectable) actions.get(k)).filesTouched(oracleHomePath)));
            }
        }
        StringBuffer findings = new StringBuffer();
        for (int i = 0; i < patches.length; i++)
        {
            // Each pair is compared once: 4 patches make 6 comparisons.
            for (int j = i + 1; j < patches.length; j++)
            {
                // A copy, so retainAll does not shrink touched[i] for the pairs after it.
                TreeSet shared = new TreeSet(touched[i]);
                shared.retainAll(touched[j]);
                if (!shared.isEmpty())
                {
                    findings.append("Patches ").append(patches[i].getPatchID()).append(" and ")
                        .append(patches[j].getPatchID()).append(" both change: ").append(join(shared)).append(".\n");
                }
            }
        }
        return PrereqResult.of(findings, "The patches do not conflict with each other.");
    }

    /** The patch's core and plug-in actions that can detect conflicts in the home. */
    private static ArrayList conflictDetectables(String oracleHomePath, PatchObject patch)
    {
        // Core actions first, then normal and delayed plug-in actions; only those that can detect
        // conflicts in this home are kept.
        ArrayList all = new ArrayList(patch.getCoreActions());
        for (ListIterator it = patch.getAllNormalPluginActions(); it.hasNext(); )
        {
            all.add(it.next());
        }
        for (ListIterator it = patch.getAllDelayedPluginActions(); it.hasNext(); )
        {
            all.add(it.next());
        }
        ArrayList result = new ArrayList();
        for (int i = 0; i < all.size(); i++)
        {
            if (all.get(i) instanceof ConflictDetectable
                && ((ConflictDetectable) all.get(i)).conflictDetectable(oracleHomePath))
            {
                result.add(all.get(i));
            }
        }
        return result;
    }

    private static String join(TreeSet items)
    {
        return OPatchSessionHelper.join(", ", items.toArray());
    }
}
