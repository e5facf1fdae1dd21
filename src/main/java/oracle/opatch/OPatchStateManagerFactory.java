package oracle.opatch;

public class OPatchStateManagerFactory
{

    public static OPatchStateManager getInstance()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void initializeSpecifiedSessionStateMangaer(String a0, String a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
