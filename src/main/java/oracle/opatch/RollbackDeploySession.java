package oracle.opatch;

import oracle.opatch.opatchlogger.OLogger;

/**
 * "opatch rollback -auto" in a middleware (BEA) home: the home is rolled back locally as by a
 * plain rollback. The undeployment step that would come first is not part of this build.
 */
public class RollbackDeploySession extends RollbackSession
{

    public RollbackDeploySession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    public void displayHelp()
    {
        displayHelp("rollback_fmw_help.txt");
    }

    public void process(String patchLoc, String patchID, String oracleHomePath) throws PrereqFailedException, ExitOPatchException
    {
        try
        {
            // This session is marked local before the rollback starts. The checked exception is
            // rethrown unchecked and keeps only its message.
            OPatchACL.setLocal(this, true);
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException(e.getMessage());
        }
        super.process(patchLoc, patchID, oracleHomePath);
        // Printed only when the rollback returns without throwing.
        OLogger.println("No undeployment step is run for the middleware home " + oracleHomePath + ".");
    }
}
