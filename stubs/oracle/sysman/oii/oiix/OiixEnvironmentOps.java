package oracle.sysman.oii.oiix;

public class OiixEnvironmentOps
{

    public static String ssgetCurrentGroupOfUserux(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
