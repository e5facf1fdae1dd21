package oracle.opatch;

import oracle.opatch.opatchlogger.OLogger;

/**
 * The start of OPatch and opatchauto: runs OPatchSession.main and ends the process with the exit
 * code that the session stored (1 when main throws and no code was stored).
 */
public class OPatch
{
    public static void main(String[] args)
    {
        int code;
        try
        {
            OPatchSession.main(args);
            // A normal return still exits with the stored code, which may be non-zero.
            code = OPatchEnv.getOpatchExitCode();
        }
        catch (Throwable t)
        {
            OLogger.printStackTrace(t);
            // A code stored before the failure takes precedence over the exception.
            code = OPatchEnv.getOpatchExitCode();
            if (code == 0)
            {
                // nothing reported this failure yet
                OLogger.println(t.toString());
                code = 1;
            }
        }
        // The launcher's OPatch.AUTO property picks the tool name in the final message.
        String tool = OPatchEnv.calledByOPatchauto() ? "OPatchauto" : "OPatch";
        if (code == 0)
        {
            OLogger.println("\n" + tool + " succeeded.");
        }
        else
        {
            OLogger.println("\n" + tool + " failed with error code " + code);
        }
        // Ends the JVM even when other non-daemon threads are still running.
        System.exit(code);
    }

    /**
     * Redoes the per-home part of main's setup for a caller that switches the home: the process
     * environment and properties stay, the home's inventory settings are read again.
     */
    public static void setupEnvironment(String oracleHomePath)
    {
        InventorySessionManager.updateOPatchEnvironment(oracleHomePath);
    }
}
