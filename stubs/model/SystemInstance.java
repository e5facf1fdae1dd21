package model;

import java.util.List;
import model.common.OracleHome;

public class SystemInstance
{

    public List<model.common.OracleHome> getAllHomes()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public List<BaseClass> getEntities()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
