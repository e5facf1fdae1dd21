package oracle.opatch;

public class Bug
{

    public Bug(Object a0, Object a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public Object getBugID()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getDesc()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
