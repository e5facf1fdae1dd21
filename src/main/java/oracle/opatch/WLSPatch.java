package oracle.opatch;

public class WLSPatch
{

    public String getPatchID()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
