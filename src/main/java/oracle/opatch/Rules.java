package oracle.opatch;

public class Rules
{

    public static boolean SystemWrite_continue()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
