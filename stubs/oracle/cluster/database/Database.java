/*
 * Stand-in for the clusterware management library's database entry.
 */
package oracle.cluster.database;

public class Database
{
    private String oracleHome;
    private boolean clusterDatabase;

    public String getOracleHome()
    {
        return oracleHome;
    }

    public boolean isClusterDatabase()
    {
        return clusterDatabase;
    }
}
