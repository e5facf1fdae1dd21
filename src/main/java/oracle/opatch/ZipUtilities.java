package oracle.opatch;

public class ZipUtilities
{

    public static String unzip(String a0, String a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
