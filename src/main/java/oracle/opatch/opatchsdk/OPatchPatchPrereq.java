package oracle.opatch.opatchsdk;

public enum OPatchPatchPrereq
{
    CHECK_PATCH_APPLICABLE;
}
