package oracle.opatch;

public class PatchingModel
{

    public static int returnModelCode(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
