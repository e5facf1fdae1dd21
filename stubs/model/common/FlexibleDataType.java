package model.common;

public class FlexibleDataType
{

    public FlexibleDataType()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public Object getDescription()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public Object getId()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setDescription(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setId(Object a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setVersion(Object a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
