package oracle.opatch.opatchsdk;

import oracle.opatch.OPatchException;

public class OPatchContext
{

    public static void destroyContextReference() throws oracle.opatch.opatchsdk.OPatchException
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static OPatchContext getInstance(String a0, String a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setPrereqPatchesToTest(OPatchPatch[] a0, boolean a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
