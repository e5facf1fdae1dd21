package oracle.opatch.oplan.exec.api;

import java.util.List;

public class ExecutionPlan
{

    public List<ExecutionPhase> getExecutionPhase()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
