package oracle.opatch.oplan.exec.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The phases of a plan, in the order they run.
 */
public class ExecutionPlan
{
    private List<ExecutionPhase> phases = new ArrayList<ExecutionPhase>();

    public List<ExecutionPhase> getExecutionPhase()
    {
        // The live list. Callers add phases to it directly.
        return phases;
    }
}
