package model.common;

public class Host
{

    public Object getDisplayName()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getHostName()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public Object getName()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getNodeName()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
