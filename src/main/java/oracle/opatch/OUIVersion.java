package oracle.opatch;

public class OUIVersion
{

    public static boolean isOUICompatible()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
