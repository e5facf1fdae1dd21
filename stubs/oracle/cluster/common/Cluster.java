package oracle.cluster.common;

import java.util.HashMap;
import java.util.List;
import oracle.cluster.database.Database;
import oracle.cluster.util.NotExistsException;

public class Cluster
{

    public List<Database> fetchDatabases() throws NotExistsException, ManageableEntityException
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public HashMap<String,String> getPatchLevel() throws ClusterException, ManageableEntityException
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
