/*
 * Looks up every id as an installed patch and runs applyStorage on it, before the report-only
 * return and the question. So a failed lookup stops the run first. The rollbacks then go in the
 * order the ids were given, each using the storage directory of that patch's cooked id.
 */
package oracle.opatch.opatchutil;

import java.io.File;

import oracle.opatch.ExitOPatchException;
import oracle.opatch.OPatchACL;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSession;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.PatchObject;
import oracle.opatch.RollbackSession;
import oracle.opatch.opatchlogger.OLogger;

/**
 * "opatch nrollback -id a,b": rolls back the installed patches of those ids, in that order, one
 * at a time through OPatchACL.processRollback. An id that is not installed stops the run before
 * anything changes (the OUI-68011 text).
 */
public class NRollback
{
    public void process(String oracleHomePath) throws ExitOPatchException
    {
        String[] ids = OPatchEnv.getUserSuppliedPatchIDs();
        PatchObject[] patches = new PatchObject[ids.length];
        for (int i = 0; i < ids.length; i++)
        {
            // Ids are trimmed for the lookup, so " 123" finds patch 123; names keeps them as
            // typed.
            patches[i] = RollbackSession.getInstalledPatchObject(oracleHomePath, ids[i].trim());
            RollbackSession.applyStorage(oracleHomePath, patches[i]);
        }
        String names = OPatchSessionHelper.join(", ", ids);
        if (OPatchEnv.isReport())
        {
            OLogger.println("Report only: the patches " + names + " can be rolled back; the home was not changed.");
            return;
        }
        StringBuffer question = new StringBuffer("The patches " + names + " will be rolled back from the home "
                                                 + oracleHomePath + ".");
        // Silent mode skips the question; otherwise a refusal throws with nothing rolled back.
        if (!OPatchEnv.isSilent() && !OPatchEnv.proceedWithOperationDefaultNo(question))
        {
            throw new ExitOPatchException("the patches " + names + " were not rolled back.");
        }
        try
        {
            for (int i = 0; i < patches.length; i++)
            {
                // The patch's storage is the subdirectory, named by its cooked id, of the home's
                // patch storage directory.
                String storage = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath) + File.separator
                    + patches[i].getCookedPatchID();
                OPatchACL.processRollback(this, OPatchSession.ROLLBACK, oracleHomePath, storage,
                                          OPatchEnv.getCallerVersion(), patches[i]);
            }
        }
        catch (IllegalAccessException e)
        {
            // The IllegalAccessException is rethrown unchecked with only its message; rollbacks
            // already run are not undone here.
            throw new RuntimeException(e.getMessage());
        }
        OLogger.println("The patches " + names + " are rolled back.");
    }
}
