package oracle.opatch;

public class OneOffEntry
{

    public Object getAppliedDate()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public Bug[] getBugsFixed()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public Object getConstituentActiveField()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String[] getCoreqPatchIDs()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public Object getCreationDate()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String[] getExecutables()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String[][] getFilesTouched()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getID()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public boolean getIsComposite()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public Object getMinOPatchVersion()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public PatchComponent[] getOptionalComponents()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String[] getOverLayPatchIDs()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public Object getPSENumber()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public PatchAction[] getPatchActions()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public Object getPatchDesc()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public Object getPatchLanguage()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public Object getPatchType()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String[] getPrereqPatchIDs()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public PatchComponent[] getRequiredComponents()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public Object getSqlPatchDatabaseStartupMode()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public Platform[] getSupportedPlatforms()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public WLSPatch[] getWlsPrereqPatchIDs()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public Object isRollbackable()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public boolean isSqlPatch()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
