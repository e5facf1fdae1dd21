package oracle.opatch;

import oracle.opatch.opatchlogger.OLogger;

/**
 * "opatch apply -auto" in a middleware (BEA) home: the home is patched locally as by a plain
 * apply. The deployment step that would follow is not part of this build, so none is run.
 */
public class ApplyDeploySession extends ApplySession
{

    public ApplyDeploySession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    public void displayHelp()
    {
        displayHelp("apply_fmw_help.txt");
    }

    public void process(String patchLoc, String oracleHomePath) throws PrereqFailedException, ExitOPatchException
    {
        try
        {
            // Marks this session local before the plain apply runs, so it has to come before
            // super.process.
            OPatchACL.setLocal(this, true);
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException(e.getMessage());
        }
        super.process(patchLoc, oracleHomePath);
        // Also printed after a report-only run, which returns without changing the home.
        OLogger.println("No deployment step is run for the middleware home " + oracleHomePath + ".");
    }
}
