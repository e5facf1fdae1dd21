package oracle.opatch;

public class PatchObjectUtil
{

    public static String getPlatformDependentPath(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
