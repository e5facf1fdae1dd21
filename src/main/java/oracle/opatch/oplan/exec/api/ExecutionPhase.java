package oracle.opatch.oplan.exec.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps of one phase of a plan, in the order they run.
 */
public class ExecutionPhase
{
    private List<ExecutionStep> steps = new ArrayList<ExecutionStep>();

    public List<ExecutionStep> getExecutionStep()
    {
        // The live list. Callers add steps to it directly.
        return steps;
    }
}
