package oracle.opatch;

import java.io.File;

import oracle.opatch.opatchprereq.ConflictHandler;

/**
 * The core action "copy": the payload file <patch>/files/<file> replaces or adds <OH>/<file>.
 * The original is kept for rollback under the apply run's storage (<cooked>/files/<file>) and
 * for restore under the session's backup area (<cooked>/backup/<file>); a file the patch adds
 * has neither and is deleted again.
 */
public class CopyAction extends PatchAction implements Applicable, Restorable, Rollbackable, ConflictDetectable
{
    private String file;

    public CopyAction(PatchComponent pc, String file, int lineNumber)
    {
        super(pc, lineNumber);
        this.file = file;
    }

    private File inHome(String oracleHomePath)
    {
        return new File(oracleHomePath, file);
    }

    private File saved(String dir)
    {
        return new File(dir, file);
    }

    /** Puts back the copy kept in dir, or deletes the file when there is none (a file the patch added). */
    private void putBack(String oracleHomePath, String dir)
    {
        // dir is either the rollback storage or the backup area; a missing saved copy means the
        // file is removed from the home.
        if (!copyIfExists(saved(dir), inHome(oracleHomePath)) && inHome(oracleHomePath).exists())
        {
            SystemCall.deleteRecurse(inHome(oracleHomePath), false);
        }
    }

    public void apply(String oracleHomePath, String patchLocation)
    {
        File src = new File(patchLocation, "files" + File.separator + file);
        // A missing payload fails before the home file is touched. A directory of that name fails
        // too.
        if (!src.isFile())
        {
            throw new RuntimeException("The patch " + patchLocation + " has no file files/" + file + ".");
        }
        // The home file is overwritten; its original was saved by the backups that ApplySession
        // runs before any action.
        SystemCall.copyFile(src, inHome(oracleHomePath));
    }

    public String getApplyDescription(String oracleHomePath)
    {
        return "Copy " + file + " to " + inHome(oracleHomePath);
    }

    public void rollback(String oracleHomePath, String cookedPatchID)
    {
        // This must be the storage id of the apply run that saved the file, not the id of the
        // current session.
        putBack(oracleHomePath, OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID));
    }

    public void backupForRollback(String oracleHomePath, String cookedPatchID)
    {
        // When the file is absent from the home nothing is saved, so a later rollback deletes it.
        copyIfExists(inHome(oracleHomePath), saved(OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID)));
    }

    public String getBackupForRollbackDesc(String oracleHomePath)
    {
        return "Save " + inHome(oracleHomePath) + " for rollback";
    }

    public String getRollbackDescription(String oracleHomePath)
    {
        return "Put back " + inHome(oracleHomePath);
    }

    public void backupForRestore(String oracleHomePath, String cookedPatchID)
    {
        copyIfExists(inHome(oracleHomePath), saved(OPatchEnv.getBackupDirectoryPath(oracleHomePath, cookedPatchID)));
    }

    public void restore(String oracleHomePath, String sessionCookedPatchID, boolean apply, boolean rollback,
                        String cookedPatchID)
    {
        // The flags and the last id do not change where the copy is read from.
        putBack(oracleHomePath, OPatchEnv.getBackupDirectoryPath(oracleHomePath, sessionCookedPatchID));
    }

    public String getBackupForRestoreDesc(String oracleHomePath, String cookedPatchID)
    {
        return "Save " + inHome(oracleHomePath) + " for restore";
    }

    public boolean conflictDetectable(String oracleHomePath)
    {
        return true;
    }

    public String checkConflict(String oracleHomePath, OneOffEntry[] oneoffs)
    {
        // On a conflict the file name is returned; otherwise it is "", as the interface requires.
        return ConflictHandler.isFileConflict(oracleHomePath, oneoffs, filesTouched(oracleHomePath)) ? file : "";
    }

    public String[] filesTouched(String oracleHomePath)
    {
        // The path is relative to the home, exactly as it appears under the payload's files/.
        return new String[]{file};
    }
}
