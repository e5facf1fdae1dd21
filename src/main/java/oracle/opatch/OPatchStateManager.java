package oracle.opatch;

import oracle.opatch.opatchlogger.OLogger;

/**
 * Keeps the state of the session in progress (in memory) and logs the error code of a failed step.
 */
public class OPatchStateManager
{
    /**
     * Every manager starts in this state, and returnToNonChangeState puts it back.
     */
    static final OPatchState NON_CHANGE = new OPatchState("NonChange", 0);

    private final String sessionName;
    private final String patchLoc;
    private OPatchState state = NON_CHANGE;

    OPatchStateManager(String sessionName, String patchLoc)
    {
        this.sessionName = sessionName;
        this.patchLoc = patchLoc;
    }

    private void setState(OPatchState newState)
    {
        state = newState;
        OLogger.debug("Session " + sessionName + " enters state " + state.getStateName());
    }

    /**
     * Only logs the code together with the session and patch location; the state is left
     * unchanged.
     */
    public void setErrorCode(int code)
    {
        OLogger.debug("Session " + sessionName + " (" + patchLoc + ") error code " + code);
    }

    public void returnToNonChangeState()
    {
        setState(NON_CHANGE);
    }
}
