package oracle.opatch.opatchsdk;

public class OPatchPatch
{

    public OPatchPatch(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getPatchLanguageId()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
