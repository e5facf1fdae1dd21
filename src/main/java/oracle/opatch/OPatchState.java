package oracle.opatch;

/**
 * A state of the running session: its name and its order in the session's progress.
 */
public class OPatchState
{
    private final String stateName;
    private final int stateOrder;

    /**
     * Package-private, so states are made only in this package, such as NonChange with order 0.
     */
    OPatchState(String stateName, int stateOrder)
    {
        this.stateName = stateName;
        this.stateOrder = stateOrder;
    }

    public String getStateName()
    {
        return stateName;
    }

    public int getStateOrder()
    {
        return stateOrder;
    }
}
