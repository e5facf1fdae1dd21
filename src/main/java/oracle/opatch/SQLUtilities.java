package oracle.opatch;

public class SQLUtilities
{

    public static void shutdownAllDB(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
