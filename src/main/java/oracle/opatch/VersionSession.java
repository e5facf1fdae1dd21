/*
 * Handles the version command: process writes the home path to the debug log and prints the
 * version, and displayHelp shows version_help.txt.
 */
package oracle.opatch;

import oracle.opatch.opatchlogger.OLogger;

public class VersionSession extends OPatchSession
{

    public VersionSession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    // Prints the version read from the bundled version.txt
    public void process(String oracleHomePath)
    {
        OLogger.debug(new StringBuffer("VersionSession::process() for " + oracleHomePath));
        OLogger.println("OPatch Version: " + getVersion());
    }

    public void displayHelp()
    {
        displayHelp("version_help.txt");
    }
}
