package oracle.opatch;

/**
 * An action that saves what it changes under the storage of the apply run (cookedPatchID) and
 * puts it back when its patch is rolled back.
 */
public interface Rollbackable
{
    /**
     * This gets the apply run's cooked id, not the id of the rollback run, because the saved state
     * lives under the apply's id.
     */
    void rollback(String oracleHomePath, String cookedPatchID);

    void backupForRollback(String oracleHomePath, String cookedPatchID);

    String getBackupForRollbackDesc(String oracleHomePath);

    String getRollbackDescription(String oracleHomePath);
}
