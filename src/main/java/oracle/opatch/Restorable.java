package oracle.opatch;

/**
 * An action that saves what it changes in the backup area of the running session
 * (OPatchEnv.getBackupDirectoryPath) and puts it back when the session fails (restoreOH).
 */
public interface Restorable
{
    /**
     * Called before the action changes the home. The state saved under cookedPatchID is what
     * restore puts back.
     */
    void backupForRestore(String oracleHomePath, String cookedPatchID);

    void restore(String oracleHomePath, String sessionCookedPatchID, boolean apply, boolean rollback,
                 String cookedPatchID);

    String getBackupForRestoreDesc(String oracleHomePath, String cookedPatchID);
}
