package oracle.opatch;

/**
 * A WebLogic patch that must be installed before a patch.
 */
public class WLSPatch
{
    private String patchID;

    /**
     * Only the id is held, as given; nothing checks its form.
     */
    public WLSPatch(String patchID)
    {
        this.patchID = patchID;
    }

    public String getPatchID()
    {
        return patchID;
    }
}
