package oracle.opatch;

public class CmdLineParser
{

    public static OPatchSession parse(String[] a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
