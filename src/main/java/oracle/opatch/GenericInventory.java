package oracle.opatch;

import model.common.OracleHome;

public class GenericInventory
{

    public static OracleHomeInventory createInstance(String a0, String a1, GIPatchingSession a2)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public InstalledComponent[] getInstalledComponents()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public OneOffEntry[] getInstalledPatches()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public oracle.opatch.OPatchSDK.OracleHome[] getOracleHomes()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
