package oracle.opatch;

public class OPatchStateManager
{

    public void returnToNonChangeState()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setErrorCode(int a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
