package oracle.opatch;

public class OUIOracleHomeInfo
{

    public String getLocalNode()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getLocation()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
