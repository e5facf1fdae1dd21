package oracle.opatch;

public class OUIReplacer
{

    public static String getEnv(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getFileOwnerInfo(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static boolean isRootAccess(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void runEnvScript(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
