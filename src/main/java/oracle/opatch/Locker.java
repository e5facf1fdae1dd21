package oracle.opatch;

public class Locker
{

    public static void releaseOUILock(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
