package oracle.opatch;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import oracle.opatch.opatchlogger.OLogger;

/**
 * "opatch rollback -id <id>": puts back what the apply of the patch saved under
 * .patch_storage/<cooked id of the apply>/ (files/, make.txt), deletes the files it added,
 * relinks, and removes the patch's record. The run keeps its own backup under its own cooked id
 * for restoreOH.
 */
public class RollbackSession extends OPatchSession
{

    public RollbackSession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    public void displayHelp()
    {
        displayHelp("rollback_help.txt");
    }

    public void process(String patchLoc, String patchID, String oracleHomePath) throws PrereqFailedException, ExitOPatchException
    {
        PatchObject po = getInstalledPatchObject(oracleHomePath, patchID);
        // Report mode only checks that the apply's storage exists; applyStorage throws when it
        // does not. Nothing is locked or changed.
        if (OPatchEnv.isReport())
        {
            applyStorage(oracleHomePath, po);
            OLogger.println("Report only: patch " + patchID + " can be rolled back; the home was not changed.");
            return;
        }
        StringBuffer question = new StringBuffer("Patch " + patchID + " will be rolled back from the home "
                                                 + oracleHomePath + ".");
        // Silent mode skips the question. Otherwise the default answer is no, and a refusal ends
        // the run with ExitOPatchException.
        if (!OPatchEnv.isSilent() && !OPatchEnv.proceedWithOperationDefaultNo(question))
        {
            throw new ExitOPatchException("patch " + patchID + " was not rolled back.");
        }
        rollback(oracleHomePath, po);
    }

    /**
     * Rolls back one patch of an nrollback run (already confirmed) from its storage
     * patchStorageDirPath; when that fails the home is restored here. opatchLevel is the version
     * of the OPatch that runs it (logged).
     */
    public void process(String oracleHomePath, String patchStorageDirPath, String opatchLevel, PatchObject po)
    {
        OLogger.debug("RollbackSession: patch " + po.getPatchID() + " from " + patchStorageDirPath + " by OPatch "
                      + opatchLevel);
        // The name of the storage directory is taken as the apply's cooked id, so rollback reads
        // the saved files from there.
        po.setCookedPatchID(new File(patchStorageDirPath).getName());
        try
        {
            rollback(oracleHomePath, po);
        }
        catch (Error e)
        {
            OLogger.info("OUI-67036");
            try
            {
                // This uses the cooked id that rollback set for this run, not the apply's. If the
                // restore fails, that is only logged, and the first Error is still thrown.
                restoreOH(oracleHomePath, OPatchEnv.getCookedPatchID(), "rollback", true);
            }
            catch (Throwable t)
            {
                OLogger.error("OUI-67115", new Object[]{oracleHomePath});
            }
            throw e;
        }
    }

    /**
     * The installed patch of that id, read from its record; its cooked id is that of the apply
     * run (applied.properties). A patch that is not installed is a RuntimeException with the
     * OUI-68011 text.
     */
    public static PatchObject getInstalledPatchObject(String oracleHomePath, String patchID)
    {
        File rec = new File(OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath, patchID));
        // An empty id and a record without patch.xml are both reported as not installed.
        if (patchID.equals("") || !new File(rec, "patch.xml").isFile())
        {
            throw new RuntimeException(OLogger.getString("OUI-68011") + " the patch " + patchID
                                       + " is not installed in the home " + oracleHomePath + ".");
        }
        PatchObject po = new PatchObject(rec, rec + File.separator + "files");
        // A record without cooked_id yields "", and applyStorage rejects that later.
        po.setCookedPatchID(InventorySessionManager.readProperties(new File(rec, "applied.properties"))
                            .getProperty("cooked_id", ""));
        return po;
    }

    /** The storage of the patch's apply run; a RuntimeException when it is missing. */
    public static File applyStorage(String oracleHomePath, PatchObject po)
    {
        File applyStorage = new File(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath), po.getCookedPatchID());
        // With an empty cooked id this File would name the storage root itself, so an empty id is
        // refused as well.
        if (po.getCookedPatchID().equals("") || !applyStorage.isDirectory())
        {
            throw new RuntimeException("The storage " + applyStorage + " of patch " + po.getPatchID()
                                       + " is missing, so the patch cannot be rolled back.");
        }
        return applyStorage;
    }

    void rollback(String oracleHomePath, PatchObject po)
    {
        String id = po.getPatchID();
        String applyCooked = po.getCookedPatchID();
        // The storage is checked before anything changes, so a missing storage fails while the
        // home is still untouched.
        File applyStorage = applyStorage(oracleHomePath, po);
        setSessionPatchObject(po);
        setTriggeredPatchObjects(null);
        // a restore touches this patch alone
        backupMakeActionsForRestore = new ArrayList();
        backupPatchGenPatchesForRestore.clear();
        // This run's backup, which restoreOH uses, goes under this id. The files to put back are
        // read from applyCooked.
        String cooked = OPatchSessionHelper.cookPatchID(oracleHomePath, id);
        OPatchEnv.setCookedPatchID(cooked);
        OLogger.println("Rolling back patch " + id + " from the home " + oracleHomePath + " ...");
        ArrayList[] lists = ApplySession.actionLists(po);
        // Everything from the inventory backup to the removal of the record runs under the home
        // lock. The finally block releases the lock on every outcome.
        OPatchSessionHelper.lockHome(oracleHomePath);
        try
        {
            // The backups under cooked are taken first, so restoreCoreActions can undo a rollback
            // that stopped partway.
            OPatchSessionHelper.backupInventory(oracleHomePath, cooked);
            ApplySession.backupActions(oracleHomePath, cooked, lists, false);
            try
            {
                // The lists, and the actions inside each list, are walked in the reverse of their
                // order in actionLists. Actions that are not Rollbackable are skipped.
                for (int i = lists.length - 1; i >= 0; i--)
                {
                    for (int j = lists[i].size() - 1; j >= 0; j--)
                    {
                        if (lists[i].get(j) instanceof Rollbackable)
                        {
                            Rollbackable r = (Rollbackable) lists[i].get(j);
                            OLogger.printlnOnLog(r.getRollbackDescription(oracleHomePath));
                            // Each action reads the state that the apply saved, so it gets the
                            // apply's cooked id, not this run's.
                            r.rollback(oracleHomePath, applyCooked);
                        }
                    }
                }
                if (!OPatchEnv.isNolink())
                {
                    // recorded first, as apply does, so that a restore relinks with the files it puts back
                    backupMakeActionsForRestore.addAll(Arrays.asList(
                        OPatchSessionHelper.getIncludedMakeActions(oracleHomePath, new PatchObject[]{po})));
                    // Under nolink neither the relink nor the make actions for a restore are
                    // recorded.
                    runMake(oracleHomePath, applyCooked);
                }
                runPatchgen(oracleHomePath, po, false, false);
                runCustomScript();
                // The record is deleted only after relink, patchgen and scripts succeed, so a
                // failure before this point leaves the patch listed as installed.
                SystemCall.deleteRecurse(new File(OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath, id)), false);
                OPatchSessionHelper.updateInterimInventory(oracleHomePath, id, false);
            }
            catch (RuntimeException e)
            {
                // Both paths restore only the actions of the first list, from this run's backup. A
                // RuntimeException is wrapped, so callers see an Error either way.
                ApplySession.restoreCoreActions(oracleHomePath, cooked, lists[0]);
                throw new Error(e.getMessage(), e);
            }
            catch (Error e)
            {
                ApplySession.restoreCoreActions(oracleHomePath, cooked, lists[0]);
                throw e;
            }
        }
        finally
        {
            OPatchSessionHelper.unlockHome(oracleHomePath);
        }
        // The cached inventory is dropped only after success, so the next request reads the home
        // again without this patch.
        setOracleHomeHasBeenModified(this);
        PrereqSession.endGenericInventorySession(oracleHomePath);
        // Both storages are deleted only at the very end. A failure before this point keeps them
        // for a restore.
        SystemCall.deleteRecurse(applyStorage, false);
        SystemCall.deleteRecurse(new File(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath), cooked), false);
        OLogger.println("Patch " + id + " successfully rolled back.");
    }
}
