package oracle.opatch;

import java.util.ListIterator;

public class PatchObject
{

    public PatchObject(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public ListIterator getAllDelayedPluginActions()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public ListIterator getAllNormalPluginActions()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getCookedPatchID()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public PatchComponent[] getPatchComponents()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getPatchID()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public PatchInventory getPatchInventory()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public boolean isPortalPatch()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setInitReadMeAction(InitReadMeAction a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setInitScriptAction(InitScriptAction a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setPostReadMeAction(PostReadMeAction a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setPostScriptAction(PostScriptAction a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setPreReadMeAction(PreReadMeAction a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setPreScriptAction(PreScriptAction a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public OneOffEntry toOneOffEntry(String a0) throws ExitOPatchException
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
