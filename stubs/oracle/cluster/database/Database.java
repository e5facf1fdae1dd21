package oracle.cluster.database;

public class Database
{

    public String getOracleHome()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public boolean isClusterDatabase()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
