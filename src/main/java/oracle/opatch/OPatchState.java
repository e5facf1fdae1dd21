package oracle.opatch;

public class OPatchState
{

    public String getStateName()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public int getStateOrder()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
