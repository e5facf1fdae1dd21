package model.common;

import java.util.List;

public class OracleHome
{

    public OracleHome()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getHomeType()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public List<Host> getHosts()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public boolean getIsShared()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getOracleBaseLocation()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getOwner()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getPath()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public List getTopLevelOUI()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setInventoryLocation(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setPatchingModel(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setPath(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
