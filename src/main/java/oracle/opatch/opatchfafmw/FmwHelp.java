package oracle.opatch.opatchfafmw;

import oracle.opatch.OPatchSession;

public class FmwHelp extends OPatchSession
{

    public FmwHelp(String a0, boolean a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void process()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
