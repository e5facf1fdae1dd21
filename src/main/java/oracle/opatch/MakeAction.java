package oracle.opatch;

public class MakeAction
{

    public void apply(String a0, String a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getMakeTarget()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setApplyFailed()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
