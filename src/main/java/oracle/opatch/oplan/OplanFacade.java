package oracle.opatch.oplan;

import oracle.opatch.oplan.exec.api.ExecutionPlan;

public class OplanFacade
{

    public ExecutionPlan generateExecutionPlan()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
