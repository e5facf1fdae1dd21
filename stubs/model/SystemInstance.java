/*
 * Stand-in for the system model (outside code): one system configuration, that is the entities
 * (hosts and homes) that oracle.osysmodel.driver.crs.CrsProductDriver found.
 */
package model;

import java.util.ArrayList;
import java.util.List;

import model.common.OracleHome;

public class SystemInstance
{
    private List<BaseClass> entities = new ArrayList<BaseClass>();

    public List<BaseClass> getEntities()
    {
        return entities;
    }

    public List<OracleHome> getAllHomes()
    {
        List<OracleHome> homes = new ArrayList<OracleHome>();
        for (BaseClass entity : entities)
        {
            if (entity instanceof OracleHome)
            {
                homes.add((OracleHome)entity);
            }
        }
        return homes;
    }
}
