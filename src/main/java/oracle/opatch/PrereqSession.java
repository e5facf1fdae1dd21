package oracle.opatch;

public class PrereqSession extends OPatchSession
{

    public PrereqSession(String a0, boolean a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void endGenericInventorySession(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static GenericInventory getGenericInventory(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void process(String a0, String a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
