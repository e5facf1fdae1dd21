package oracle.opatch;

import java.util.HashSet;

public class ApplySession extends OPatchSession
{

    public ApplySession(String a0, boolean a1)
    {
        throw new UnsupportedOperationException("not yet written");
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
