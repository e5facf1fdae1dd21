package oracle.opatch;

/**
 * Hands out the state manager of the session in progress; there is always one.
 */
public class OPatchStateManagerFactory
{
    /**
     * Starts with a manager whose names are empty, so getInstance never returns null.
     */
    private static OPatchStateManager instance = new OPatchStateManager("", "");

    public static OPatchStateManager getInstance()
    {
        return instance;
    }

    public static void initializeSpecifiedSessionStateMangaer(String sessionName, String patchLoc)
    {
        // Replaces the manager; code still holding the previous instance keeps using the old one.
        instance = new OPatchStateManager(sessionName, patchLoc);
    }
}
