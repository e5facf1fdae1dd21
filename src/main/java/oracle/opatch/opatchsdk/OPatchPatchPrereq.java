package oracle.opatch.opatchsdk;

/**
 * The prerequisite checks of the SDK; CHECK_PATCH_APPLICABLE is the conflict check against the
 * home's installed patches.
 */
public enum OPatchPatchPrereq
{
    /**
     * Also the keys of runAllApplyPrereqs, whose map iterates in this order.
     */
    CHECK_IDENTICAL_PATCH, CHECK_REQUIRED_COMPONENTS, CHECK_PATCH_APPLICABLE;
}
