package oracle.osysmodel.driver.crs;

import java.util.ArrayList;
import model.SystemInstance;

public class CrsProductDriver
{

    public CrsProductDriver()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public SystemInstance buildConfigGraph(ArrayList<String> a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public SystemInstance buildConfigGraph(ArrayList<String> a0, boolean a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public SystemInstance constructConfigGraph()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
