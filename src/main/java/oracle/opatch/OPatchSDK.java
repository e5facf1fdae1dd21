package oracle.opatch;

import model.common.OracleHome;

public class OPatchSDK
{

    public static String getOUIVersion()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static class OracleHome
    {
    }
}
