package model.common;

import java.util.List;

public class OUIComponent
{

    public OUIComponent()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getId()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getName()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public Object getVersion()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setDescription(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setId(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setInstalledLanguage(List<String> a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setName(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setVersion(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
