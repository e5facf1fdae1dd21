package oracle.opatch;

public class Platform
{

    public Object getDesc()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public Object getID()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
