package oracle.opatch;

public class OPatch
{

    public static void setupEnvironment(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
