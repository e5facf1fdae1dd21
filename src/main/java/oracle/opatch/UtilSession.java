package oracle.opatch;

public class UtilSession extends OPatchSession
{

    public UtilSession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    public void displayHelp()
    {
        String option = OPatchEnv.getUtilOption().toLowerCase();
        if (option.equals("napply") || option.equals("nrollback"))
        {
            displayHelp(option + "_help.txt");
        }
        else
        {
            displayHelp("util_help.txt");
        }
    }

    public void process(String a0, String a1) throws PrereqFailedException, ExitOPatchException
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
