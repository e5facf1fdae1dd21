package oracle.opatch;

public class JarAction
{

    public JarAction(PatchComponent a0, String a1, String a2, String a3, Integer a4)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public boolean applicable(String a0, String a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void apply(String a0, String a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void backupForRestore(String a0, String a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void backupForRollback(String a0, String a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String checkConflict(String a0, OneOffEntry[] a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public boolean conflictDetectable(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String[] filesTouched(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getApplicableDesc(String a0, String a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getApplyDescription(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getBackupForRestoreDesc(String a0, String a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getBackupForRollbackDesc(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public int getBackupForRollbackFileNumber(String a0, String a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getChildPath()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getParentFilePath(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getRollbackDescription(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getRollbackScriptEntry(String a0, String a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getRollbackableDesc(String a0, String a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public boolean isNewFile(String a0, String a1, boolean a2)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public boolean restorable(String a0, String a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void restore(String a0, String a1, boolean a2, boolean a3, String a4)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void rollback(String a0, String a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public boolean rollbackable(String a0, String a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public boolean verify(String a0, String a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
