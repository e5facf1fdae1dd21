package oracle.opatch;

/**
 * An action that saves what it changes under the storage of the apply run (cookedPatchID) and
 * puts it back when its patch is rolled back.
 */
public interface Rollbackable
{
    boolean rollbackable(String oracleHomePath, String cookedPatchID);

    void rollback(String oracleHomePath, String cookedPatchID);

    String getRollbackScriptEntry(String oracleHomePath, String cookedPatchID);

    void backupForRollback(String oracleHomePath, String cookedPatchID);

    String getRollbackableDesc(String oracleHomePath, String owningComponent);

    String getBackupForRollbackDesc(String oracleHomePath);

    String getRollbackDescription(String oracleHomePath);

    int getBackupForRollbackFileNumber(String oracleHomePath, String cookedPatchID);
}
