/*
 * Runs PrereqAPI's apply-time prerequisite checks in a fixed order. It logs the message of each
 * check that passes, and gathers the failed ones into one report that is both printed and thrown.
 */
package oracle.opatch.opatchprereq;

import oracle.opatch.PatchObject;
import oracle.opatch.PrereqFailedException;
import oracle.opatch.opatchlogger.OLogger;

/**
 * The prerequisite checks a home-changing run makes before it changes the home.
 */
public class OPatchChecks
{
    /**
     * Runs checkIdenticalPatch, checkRequiredComponents, checkConflictAgainstOH and, with
     * amongPatches, checkConflictAmongPatches; prints what failed and throws
     * PrereqFailedException with it.
     */
    public static void runApplyChecks(String oracleHomePath, PatchObject[] patches, boolean amongPatches)
        throws PrereqFailedException
    {
        // Every check runs before any result is read, so one failure does not hide the others; the
        // among-patches slot holds null when that check is skipped.
        PrereqResult[] results = {
            PrereqAPI.checkIdenticalPatch(oracleHomePath, patches),
            PrereqAPI.checkRequiredComponents(oracleHomePath, patches),
            PrereqAPI.checkConflictAgainstOH(oracleHomePath, patches),
            amongPatches ? PrereqAPI.checkConflictAmongPatches(oracleHomePath, patches) : null
        };
        StringBuffer failed = new StringBuffer();
        for (int i = 0; i < results.length; i++)
        {
            if (results[i] == null)
            {
                continue;
            }
            if (results[i].getResult() == PrereqResult.ExecuteStatus.FAILED)
            {
                failed.append(results[i].getMessage()).append("\n");
            }
            else
            {
                OLogger.printlnOnLog(results[i].getMessage());
            }
        }
        if (failed.length() > 0)
        {
            OLogger.println("Prerequisite check failed:\n" + failed);
            // trim removes the newline after the last finding from the exception message.
            throw new PrereqFailedException(failed.toString().trim());
        }
    }
}
