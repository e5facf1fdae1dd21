package oracle.opatch.opatchsdk;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqResult;

/**
 * The home of a context, on which the SDK runs the prerequisite checks of "opatch apply" for the
 * context's patches.
 */
public class OPatchTarget
{
    private OPatchContext context;

    public OPatchTarget(OPatchContext context)
    {
        this.context = context;
    }

    /**
     * The outcome of each check that apply runs, in that order (the flag, false at the call sites,
     * selects nothing more). CHECK_PATCH_APPLICABLE is the conflict check against the installed
     * patches; a patch whose conflicts are all with patches it overlays is named on a line
     * "Patch <id>:" of the failure text.
     */
    public HashMap runAllApplyPrereqs(boolean flag)
    {
        String oh = context.getOracleHome();
        OPatchPatch[] patches = context.getPrereqPatchesToTest();
        PatchObject[] pos = new PatchObject[patches.length];
        for (int i = 0; i < patches.length; i++)
        {
            pos[i] = patches[i].getPatchObject();
        }
        // A LinkedHashMap, so the result iterates in the order the checks ran, even though it is
        // typed as HashMap.
        HashMap<OPatchPatchPrereq, StatusCheck> checks = new LinkedHashMap<OPatchPatchPrereq, StatusCheck>();
        checks.put(OPatchPatchPrereq.CHECK_IDENTICAL_PATCH, new StatusCheck(PrereqAPI.checkIdenticalPatch(oh, pos), ""));
        checks.put(OPatchPatchPrereq.CHECK_REQUIRED_COMPONENTS,
                   new StatusCheck(PrereqAPI.checkRequiredComponents(oh, pos), ""));
        // Kept in a variable because overlays() reads this same result to build its extra text.
        PrereqResult conflicts = PrereqAPI.checkConflictAgainstOH(oh, pos);
        checks.put(OPatchPatchPrereq.CHECK_PATCH_APPLICABLE, new StatusCheck(conflicts, overlays(patches, conflicts)));
        return checks;
    }

    /** "\nPatch <id>:\n" and its bases for each failing patch that conflicts only with its overlay bases. */
    private static String overlays(OPatchPatch[] patches, PrereqResult conflicts)
    {
        StringBuffer text = new StringBuffer();
        // A passing conflict check gets no overlay text at all.
        for (int i = 0; i < patches.length && conflicts.getResult() == PrereqResult.ExecuteStatus.FAILED; i++)
        {
            // Example: for id 123, the line "Patch 123 conflicts with the installed patch 45
            // (files)" yields 45, which is then compared with the bases.
            String mine = "Patch " + patches[i].getPatchLanguageId() + " conflicts with the installed patch ";
            List<String> bases = Arrays.asList(patches[i].getOverlayIds());
            boolean found = false;
            // Starts true, so a single conflict with a non-base turns it off. found keeps out a
            // patch with no conflict lines.
            boolean overlayOnly = true;
            for (String line : conflicts.getMessage().split("\n"))
            {
                if (line.startsWith(mine))
                {
                    found = true;
                    // The first space-separated word after the prefix is the installed id. With
                    // bases [45], a second line naming 67 makes the patch not overlay-only.
                    overlayOnly &= bases.contains(line.substring(mine.length()).split(" ")[0]);
                }
            }
            if (found && overlayOnly)
            {
                text.append("\nPatch ").append(patches[i].getPatchLanguageId()).append(":\n  overlays the installed patch(es) ")
                    .append(OPatchSessionHelper.join(",", bases.toArray())).append("\n");
            }
        }
        return text.toString();
    }

    /** The outcome of one check: status 0 passed, 1 failed, and its text. */
    public static class StatusCheck
    {
        private int statusCode;
        private String result;

        StatusCheck(PrereqResult r, String more)
        {
            // Any status but FAILED counts as passed.
            statusCode = r.getResult() == PrereqResult.ExecuteStatus.FAILED ? 1 : 0;
            // The overlay text is appended straight after the check's message and begins with its
            // own newline.
            result = r.getMessage() + more;
        }

        public String getResult()
        {
            return result;
        }

        public int getStatusCode()
        {
            return statusCode;
        }
    }
}
