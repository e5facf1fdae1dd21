/*
 * Stand-in for the clusterware management library's database entry.
 */
package oracle.cluster.database;

public class Database
{
    private String oracleHome;
    private boolean clusterDatabase;

    public Database(String oracleHome, boolean clusterDatabase)
    {
        this.oracleHome = oracleHome;
        this.clusterDatabase = clusterDatabase;
    }

    public String getOracleHome()
    {
        return oracleHome;
    }

    public boolean isClusterDatabase()
    {
        return clusterDatabase;
    }
}
