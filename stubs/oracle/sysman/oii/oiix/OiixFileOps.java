package oracle.sysman.oii.oiix;

public class OiixFileOps
{

    public static void mkdirs(String a0, String a1, String a2)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
