package oracle.opatch.opatchsdk;

import oracle.opatch.OPatchACL;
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

    /** The ids of the patches that this one is an overlay of. */
    String[] getOverlayIds()
    {
        try
        {
            // The ids come from the patch's own metadata through OPatchACL.
            return OPatchACL.getOverLayOneOffs(this, patch);
        }
        catch (IllegalAccessException e)
        {
            // The access failure becomes unchecked and keeps only its message.
            throw new RuntimeException(e.getMessage());
        }
    }

    PatchObject getPatchObject()
    {
        return patch;
    }
}
