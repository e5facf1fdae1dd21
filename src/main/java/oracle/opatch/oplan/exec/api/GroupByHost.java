package oracle.opatch.oplan.exec.api;

import java.util.List;
import model.common.Host;

public class GroupByHost
{

    public List<GroupByHost.HostGroup> getHostGrouping()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static GroupByHost getInstance(ExecutionPhase a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static class HostGroup
    {

        public List<ExecutionStep> getExecSteps()
        {
            throw new UnsupportedOperationException("not yet written");
        }

        public Host getHost()
        {
            throw new UnsupportedOperationException("not yet written");
        }
    }
}
