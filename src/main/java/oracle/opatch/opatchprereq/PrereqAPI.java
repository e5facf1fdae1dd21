package oracle.opatch.opatchprereq;

import java.util.ArrayList;
import oracle.opatch.ExitOPatchException;
import oracle.opatch.OneOffEntry;

public class PrereqAPI
{

    public static PrereqResult checkIdenticalPatch(String a0, ArrayList<String> a1, OneOffEntry[] a2) throws ExitOPatchException
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static OneOffEntry[] getInstalledOneOff(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
