package oracle.opatch.opatchfafmw;

import oracle.opatch.OPatchSession;

/**
 * The "fmw" command: prints the usage of patching a middleware (FMW) home. The help file is
 * resolved next to this class.
 */
public class FmwHelp extends OPatchSession
{

    public FmwHelp(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    /**
     * The command does nothing but print its help, whatever the home.
     */
    public void process()
    {
        displayHelp();
    }

    public void displayHelp()
    {
        displayHelp("fmw_help.txt");
    }
}
