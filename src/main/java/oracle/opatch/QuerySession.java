/*
 * Reads the patch in a directory into a PatchObject and prints its details, taken mostly from the
 * patch's PatchInventory. The whole report is built in one StringBuffer and printed once through
 * OLogger, so a failure part way through prints none of it. A patch that cannot be read is logged
 * as OUI-67073 with the exception's message, and the same exception is rethrown to the caller.
 */
package oracle.opatch;

import oracle.opatch.opatchlogger.OLogger;

/**
 * opatch query: the details of the patch in a directory.
 */
public class QuerySession extends OPatchSession
{
    public QuerySession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    /** Main reports no failure of this session, so a patch that cannot be read is reported here. */
    public void process(String patchLoc)
    {
        PatchObject patch;
        try
        {
            patch = new PatchObject(patchLoc);
        }
        catch (RuntimeException e)
        {
            OLogger.error("OUI-67073", new Object[]{"QuerySession", e.getMessage()});
            throw e;
        }
        PatchInventory inv = patch.getPatchInventory();
        StringBuffer out = new StringBuffer();
        out.append("Patch ID            : ").append(patch.getPatchID()).append("\n");
        out.append("Unique Patch ID     : ").append(inv.getPSENumber()).append("\n");
        out.append("Description         : ").append(inv.getPatchDescription()).append("\n");
        out.append("Created on          : ").append(inv.getFormatCreationDate()).append("\n");
        out.append("Patch model         : ").append(inv.getPatchModel()).append("\n");
        out.append("Bugs fixed:\n");
        // Each bug adds one indented line with its ID and description, and an empty bugs array
        // leaves the heading alone.
        for (int i = 0; i < inv.bugs.length; i++)
        {
            out.append("     ").append(inv.bugs[i].getBugID()).append("  ").append(inv.bugs[i].getDesc()).append("\n");
        }
        out.append("Required components:\n");
        components(out, inv.required);
        out.append("Optional components:\n");
        components(out, inv.optional);
        out.append("Platforms:\n");
        for (int i = 0; i < inv.platforms.length; i++)
        {
            out.append("     ").append(inv.platforms[i].getID()).append("  ").append(inv.platforms[i].getDesc()).append("\n");
        }
        // This prints true whenever a shutdown message exists, even an empty one, but the text in
        // parentheses is added only when the message is non-empty.
        out.append("Need to shutdown instances: ").append(inv.instanceShutdownMessage != null);
        if (inv.instanceShutdownMessage != null && !inv.instanceShutdownMessage.equals(""))
        {
            out.append(" (").append(inv.instanceShutdownMessage).append(")");
        }
        // The leading newline ends the shutdown line, which is left open so the optional message
        // can follow it.
        out.append("\nSQL patch           : ").append(inv.sqlPatch).append("\n");
        OLogger.println(out.toString());
    }

    /**
     * Each component adds one indented line with its ID and version, and an empty array adds
     * nothing under its heading.
     */
    private static void components(StringBuffer out, PatchComponent[] comps)
    {
        for (int i = 0; i < comps.length; i++)
        {
            out.append("     ").append(comps[i].getID()).append("  ").append(comps[i].getVersion()).append("\n");
        }
    }

    public void displayHelp()
    {
        displayHelp("query_help.txt");
    }
}
