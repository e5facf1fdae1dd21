package oracle.opatch;

import java.util.Properties;

public class OPatchProperty
{

    public static Properties mergeProperties(Properties a0, Properties a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
