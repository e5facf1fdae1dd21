package oracle.opatch;

import java.util.HashSet;

public class ApplySession extends OPatchSession
{

    public ApplySession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    public void displayHelp()
    {
        displayHelp("apply_help.txt");
    }

    public void process(String a0, String a1) throws PrereqFailedException, ExitOPatchException
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void process(String a0, String a1, PatchObject a2, HashSet a3)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
