package oracle.opatch;

public class OPatchSessionHelper
{

    public static MakeAction[] getIncludedMakeActions(String a0, PatchObject[] a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getPatchgenCommand(String a0, String a1, boolean a2, boolean a3) throws NoSuchMethodException
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void loadCRSRelatedLibFiles(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void loadExternalLibFile(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void loadRACRelatedLibFile()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void restoreProductXML(String a0, String a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void runSqlScript(String a0, boolean a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
