package oracle.opatch.oplan.exec.api;

import java.util.List;

public class ExecutionPhase
{

    public List<ExecutionStep> getExecutionStep()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
