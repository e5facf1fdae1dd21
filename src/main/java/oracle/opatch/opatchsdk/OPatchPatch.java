package oracle.opatch.opatchsdk;

import oracle.opatch.PatchObject;

/**
 * A patch directory as the SDK's checks see it.
 */
public class OPatchPatch
{
    private PatchObject patch;

    public OPatchPatch(String loc)
    {
        patch = new PatchObject(loc);
    }

    /** The patch's id, as the summaries name it. */
    public String getPatchLanguageId()
    {
        return patch.getPatchID();
    }

    PatchObject getPatchObject()
    {
        return patch;
    }
}
