package oracle.sysman.oii.oiii;

import java.util.Vector;

public class OiiiInstallCompInvEntry
{

    public OiiiInstallCompInvEntry clone()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public OiiiCompInstallID getCompInstallID()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getDescription()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public OiiiVersion getHighestCompVersion()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public Vector getLanguages()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getName()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public Object getPatchInvEntry()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public boolean isTopLevel()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
