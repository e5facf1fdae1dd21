package oracle.opatch;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.ListIterator;

import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.OPatchChecks;

/**
 * "opatch apply": checks the patch against the home, saves under .patch_storage/<cooked id>/ what
 * restore (backup/) and rollback (files/, make.txt) need, runs the patch's actions, relinks, and
 * records the patch in the home (inventory/patches/<id>/, interim_inventory.txt). A failure after
 * the home was touched is an Error, after which the home is restored (restoreOH).
 */
public class ApplySession extends OPatchSession
{

    public ApplySession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    public void displayHelp()
    {
        displayHelp("apply_help.txt");
    }

    public void process(String patchLoc, String oracleHomePath) throws PrereqFailedException, ExitOPatchException
    {
        PatchObject po = new PatchObject(patchLoc);
        // The session patch and its storage id are set before the checks, so any later failure
        // finds them.
        start(oracleHomePath, po);
        // The checks run before the report-only exit, so a report still validates the patch.
        OPatchChecks.runApplyChecks(oracleHomePath, new PatchObject[]{po}, false);
        if (OPatchEnv.isReport())
        {
            OLogger.println("Report only: patch " + po.getPatchID() + " can be applied; the home was not changed.");
            return;
        }
        StringBuffer question = new StringBuffer("Patch " + po.getPatchID() + " will be applied to the home "
                                                 + oracleHomePath + ".");
        // With -silent there is no question; otherwise only a yes goes on, since the default
        // answer is no.
        if (!OPatchEnv.isSilent() && !OPatchEnv.proceedWithOperationDefaultNo(question))
        {
            throw new ExitOPatchException("patch " + po.getPatchID() + " was not applied.");
        }
        apply(patchLoc, oracleHomePath, po);
    }

    /**
     * Applies one patch of a napply run, already checked and confirmed; when that fails the home
     * is restored here. The id of the applied patch is added to appliedIDs.
     */
    public void process(String patchLoc, String oracleHomePath, PatchObject po, HashSet appliedIDs)
    {
        start(oracleHomePath, po);
        try
        {
            apply(patchLoc, oracleHomePath, po);
        }
        catch (Error e)
        {
            // The product XML and the home are both put back; a failure there is only logged, and
            // the original Error is rethrown.
            OLogger.info("OUI-67036");
            try
            {
                OPatchSessionHelper.restoreProductXML(oracleHomePath, po.getCookedPatchID());
                restoreOH(oracleHomePath, po.getCookedPatchID(), "apply", true);
            }
            catch (Throwable t)
            {
                OLogger.error("OUI-67115", new Object[]{oracleHomePath});
            }
            throw e;
        }
        // The id is added only after a successful apply; a null set is allowed.
        if (appliedIDs != null)
        {
            appliedIDs.add(po.getPatchID());
        }
    }

    /** Makes po the session's patch with a new storage id, before anything can fail. */
    private static void start(String oracleHomePath, PatchObject po)
    {
        setSessionPatchObject(po);
        setTriggeredPatchObjects(null);
        // a restore touches this patch alone
        backupMakeActionsForRestore = new ArrayList();
        backupPatchGenPatchesForRestore.clear();
        // One storage id per home and patch; the backup/, files/ and make.txt areas of this run
        // all live under it.
        String cooked = OPatchSessionHelper.cookPatchID(oracleHomePath, po.getPatchID());
        OPatchEnv.setCookedPatchID(cooked);
        po.setCookedPatchID(cooked);
    }

    /** The patch's copy and jar actions, then its normal and its delayed plug-in actions. */
    static ArrayList[] actionLists(PatchObject po)
    {
        ArrayList core = new ArrayList();
        for (int i = 0; i < po.getCoreActions().size(); i++)
        {
            // Make actions are left out here; they are written to the make file and run by the
            // relink step.
            if (!(po.getCoreActions().get(i) instanceof MakeAction))
            {
                core.add(po.getCoreActions().get(i));
            }
        }
        // The order is relied on by apply: 0 core, 1 normal plug-in, 2 delayed plug-in.
        return new ArrayList[]{core, list(po.getAllNormalPluginActions()), list(po.getAllDelayedPluginActions())};
    }

    private static ArrayList list(ListIterator it)
    {
        ArrayList l = new ArrayList();
        while (it.hasNext())
        {
            l.add(it.next());
        }
        return l;
    }

    /** Saves what each action changes: for restore in the backup area, and with rollback also for rollback. */
    static void backupActions(String oracleHomePath, String cooked, ArrayList[] lists, boolean rollback)
    {
        for (int i = 0; i < lists.length; i++)
        {
            for (int j = 0; j < lists[i].size(); j++)
            {
                Object a = lists[i].get(j);
                if (a instanceof Restorable)
                {
                    // Every list is saved, but on failure only the core list is restored by
                    // restoreCoreActions.
                    OLogger.debug(((Restorable) a).getBackupForRestoreDesc(oracleHomePath, cooked));
                    ((Restorable) a).backupForRestore(oracleHomePath, cooked);
                }
                if (rollback && a instanceof Rollbackable)
                {
                    OLogger.debug(((Rollbackable) a).getBackupForRollbackDesc(oracleHomePath));
                    ((Rollbackable) a).backupForRollback(oracleHomePath, cooked);
                }
            }
        }
    }

    /** Puts back what the core actions changed (files the patch added are deleted); failures are only logged. */
    static void restoreCoreActions(String oracleHomePath, String cooked, ArrayList core)
    {
        try
        {
            for (int i = 0; i < core.size(); i++)
            {
                ((Restorable) core.get(i)).restore(oracleHomePath, cooked, true, false, cooked);
            }
        }
        catch (RuntimeException e)
        {
            OLogger.printStackTrace(e);
        }
    }

    private static void applyActions(String oracleHomePath, String patchLoc, ArrayList actions)
    {
        for (int i = 0; i < actions.size(); i++)
        {
            // Actions that are not Applicable are skipped here; they still took part in the
            // backups.
            if (actions.get(i) instanceof Applicable)
            {
                Applicable a = (Applicable) actions.get(i);
                OLogger.printlnOnLog(a.getApplyDescription(oracleHomePath));
                a.apply(oracleHomePath, patchLoc);
            }
        }
    }

    void apply(String patchLoc, String oracleHomePath, PatchObject po)
    {
        String id = po.getPatchID();
        String cooked = po.getCookedPatchID();
        OLogger.println("Applying patch " + id + " to the home " + oracleHomePath + " ...");
        ArrayList[] lists = actionLists(po);
        // Locked before the first backup; the finally block unlocks the home, even on an Error.
        OPatchSessionHelper.lockHome(oracleHomePath);
        try
        {
            // save what restore and rollback need; the home is not changed yet
            OPatchSessionHelper.backupInventory(oracleHomePath, cooked);
            backupActions(oracleHomePath, cooked, lists, true);
            // The make file is written before any change, so a manual relink is possible after a
            // failure.
            writeMakeFile(oracleHomePath, cooked,
                          OPatchSessionHelper.getIncludedMakeActions(oracleHomePath, new PatchObject[]{po}));
            try
            {
                // Core files first, then normal plug-ins, the relink, patchgen, delayed plug-ins
                // after the relink, the custom script, and the record last. A patch is recorded
                // only when every earlier step succeeded.
                applyActions(oracleHomePath, patchLoc, lists[0]);
                applyActions(oracleHomePath, patchLoc, lists[1]);
                if (!OPatchEnv.isNolink())
                {
                    runMake("apply", oracleHomePath, new PatchObject[]{po});
                }
                runPatchgen(oracleHomePath, po, true, false);
                applyActions(oracleHomePath, patchLoc, lists[2]);
                runCustomScript();
                // The payload is copied into the record only when some plug-in action needs it.
                record(patchLoc, oracleHomePath, po, lists[1].size() + lists[2].size() > 0);
            }
            catch (RuntimeException e)
            {
                // A RuntimeException becomes an Error so that callers restore the whole home. Only
                // core actions are put back here.
                restoreCoreActions(oracleHomePath, cooked, lists[0]);
                throw new Error(e.getMessage(), e);
            }
            catch (Error e)
            {
                restoreCoreActions(oracleHomePath, cooked, lists[0]);
                throw e;
            }
        }
        finally
        {
            OPatchSessionHelper.unlockHome(oracleHomePath);
        }
        setOracleHomeHasBeenModified(this);
        PrereqSession.endGenericInventorySession(oracleHomePath);
        // The backup area is removed only after success, because restoreOH reads from it.
        SystemCall.deleteRecurse(new File(OPatchEnv.getBackupDirectoryPath(oracleHomePath, cooked)), false);
        OLogger.println("Patch " + id + " successfully applied.");
    }

    /** Writes the manual make file of the run: one line "cd <dir>;<command>" per make action. */
    private static void writeMakeFile(String oracleHomePath, String cooked, MakeAction[] makes)
    {
        // Without make actions no make file is written.
        if (makes.length == 0)
        {
            return;
        }
        String file = OPatchEnv.getManualMakeFile(oracleHomePath, cooked);
        // The storage directory may not exist yet at this point.
        new File(file).getParentFile().mkdirs();
        try
        {
            FileWriter w = new FileWriter(file);
            try
            {
                for (int i = 0; i < makes.length; i++)
                {
                    w.write(makes[i].getMakeFileLine() + "\n");
                }
            }
            finally
            {
                w.close();
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException("Cannot write the make file " + file + ": " + e.getMessage());
        }
    }

    /**
     * The patch's record inventory/patches/<id>/: its patch.xml and actions.xml, applied.properties
     * and, when it has plug-in actions, its payload files/ that they read; the id goes into the
     * interim inventory file.
     */
    private static void record(String patchLoc, String oracleHomePath, PatchObject po, boolean pluginFiles)
    {
        File rec = new File(OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath, po.getPatchID()));
        File config = new File(patchLoc, "etc" + File.separator + "config");
        SystemCall.copyFile(new File(config, "patch.xml"), new File(rec, "patch.xml"));
        PatchAction.copyIfExists(new File(config, "actions.xml"), new File(rec, "actions.xml"));
        // A true result from copyRecurse is treated as a failed copy.
        if (pluginFiles && SystemCall.copyRecurse(new File(patchLoc, "files"), new File(rec, "files"), false, false))
        {
            throw new RuntimeException("Cannot copy the payload of patch " + po.getPatchID() + " to " + rec);
        }
        try
        {
            FileWriter w = new FileWriter(new File(rec, "applied.properties"));
            try
            {
                // Local time to the second.
                w.write("applied_date=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\n");
                w.write("cooked_id=" + po.getCookedPatchID() + "\n");
            }
            finally
            {
                w.close();
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException("Cannot write the record of patch " + po.getPatchID() + ": " + e.getMessage());
        }
        // The interim inventory is updated last, after the record files exist.
        OPatchSessionHelper.updateInterimInventory(oracleHomePath, po.getPatchID(), true);
    }
}
