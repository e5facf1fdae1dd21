package oracle.opatch;

public class PatchInventory
{

    public String instanceShutdownMessage;

    public String[] getCoreqOneOffs()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getFormatCreationDate()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getMinOPatchVersion()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String[] getOverLayOneOffs()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getPSENumber()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getPatchDescription()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getPatchLanguage()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getPatchModel()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String[] getPrereqBugList()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String[] getPrereqOneOffs()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public WLSPatch[] getWlsPrereqOneOffs()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public boolean isTranslatable()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
