package oracle.opatch;

import java.util.Vector;

public class OUIInstallInventory
{

    public static boolean checkIfMiniPatchsetFunctional()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public Vector getHomes()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
