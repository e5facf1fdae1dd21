/*
 * Turns the patch location into patch directories and keeps those whose id was asked for, or all
 * of them when no ids are given. It stops if an asked id has no directory. The kept patches are
 * checked together first. Then each patch is applied in location order, and one shared set is
 * passed into every processApply call.
 */
package oracle.opatch.opatchutil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import oracle.opatch.ExitOPatchException;
import oracle.opatch.OPatchACL;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSession;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.PatchObject;
import oracle.opatch.PatchObjectUtil;
import oracle.opatch.PrereqFailedException;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.OPatchChecks;

/**
 * "opatch napply [<dir>] [-id a,b]": applies the patches under the patch location (one patch or a
 * directory of patches; with -id only those), after the prerequisite checks of apply on the whole
 * set, one at a time through OPatchACL.processApply.
 */
public class NApply
{
    public void process(String oracleHomePath) throws PrereqFailedException, ExitOPatchException
    {
        String[] locs = PatchObjectUtil.getPatchLocations(OPatchEnv.getPatchloc());
        String[] ids = OPatchEnv.getUserSuppliedPatchIDs();
        ArrayList chosen = new ArrayList();
        ArrayList patches = new ArrayList();
        // Starts as a copy of the asked ids, and each matched id is removed from it. What remains
        // names ids that have no directory, and it stays empty when no ids were given.
        ArrayList missing = new ArrayList(ids == null ? new ArrayList() : Arrays.asList(ids));
        for (int i = 0; i < locs.length; i++)
        {
            PatchObject po = new PatchObject(locs[i]);
            // With no ids every location is taken; otherwise only a patch whose id is among them
            // is taken.
            if (ids == null || Arrays.asList(ids).contains(po.getPatchID()))
            {
                chosen.add(locs[i]);
                patches.add(po);
                missing.remove(po.getPatchID());
            }
        }
        if (patches.isEmpty())
        {
            throw new RuntimeException("None of the patches " + OPatchSessionHelper.join(",", ids) + " is in "
                                       + OPatchEnv.getPatchloc() + ".");
        }
        // Example: ids a,b,c with directories for a and b leave missing as [c], so nothing is
        // checked or applied.
        if (!missing.isEmpty())
        {
            throw new RuntimeException("The patches " + OPatchSessionHelper.join(",", missing.toArray()) + " are not in "
                                       + OPatchEnv.getPatchloc() + ".");
        }
        // Built in the same list order as chosen, so chosen.get(i) is the directory of set[i].
        PatchObject[] set = (PatchObject[]) patches.toArray(new PatchObject[patches.size()]);
        StringBuffer names = new StringBuffer();
        for (int i = 0; i < set.length; i++)
        {
            names.append(i > 0 ? ", " : "").append(set[i].getPatchID());
        }
        // Runs once on the whole set, before both the report-only return and the question.
        OPatchChecks.runApplyChecks(oracleHomePath, set, true);
        if (OPatchEnv.isReport())
        {
            OLogger.println("Report only: the patches " + names + " can be applied; the home was not changed.");
            return;
        }
        StringBuffer question = new StringBuffer("The patches " + names + " will be applied to the home "
                                                 + oracleHomePath + ".");
        if (!OPatchEnv.isSilent() && !OPatchEnv.proceedWithOperationDefaultNo(question))
        {
            throw new ExitOPatchException("the patches " + names + " were not applied.");
        }
        HashSet applied = new HashSet();
        try
        {
            for (int i = 0; i < set.length; i++)
            {
                OPatchACL.processApply(this, OPatchSession.APPLY, (String) chosen.get(i), oracleHomePath, set[i], applied);
            }
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException(e.getMessage());
        }
        finally
        {
            // Prints only on a partial run: with three patches and one in the set it prints; with
            // none or all three in the set it stays silent.
            if (applied.size() < set.length && !applied.isEmpty())
            {
                OLogger.println("Patches applied before the failure: " + applied);
            }
        }
        // Reached only when every processApply call returned.
        OLogger.println("The patches " + names + " are applied.");
    }
}
