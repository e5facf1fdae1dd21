package oracle.opatch;

public class PrereqSession extends OPatchSession
{

    public PrereqSession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    public void displayHelp()
    {
        displayHelp("prereq_help.txt");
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
