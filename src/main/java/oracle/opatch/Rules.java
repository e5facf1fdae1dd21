package oracle.opatch;

/**
 * Rules that decide whether OPatch may change the system.
 */
public class Rules
{
    /** False in report-only mode: nothing may be written then. */
    public static boolean SystemWrite_continue()
    {
        // The result is simply the inverse of report mode; no other condition is checked.
        return !OPatchEnv.isReport();
    }
}
