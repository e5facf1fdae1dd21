/*
 * Built only through getInstance, which walks the phase once; each group keeps its steps in phase
 * order.
 */
package oracle.opatch.oplan.exec.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import model.common.Host;

/**
 * The steps of a phase grouped by the host they run on (host names compared ignoring case), in the
 * order the hosts first appear.
 */
public class GroupByHost
{
    private List<GroupByHost.HostGroup> groups;

    private GroupByHost(List<GroupByHost.HostGroup> groups)
    {
        this.groups = groups;
    }

    public List<GroupByHost.HostGroup> getHostGrouping()
    {
        return groups;
    }

    public static GroupByHost getInstance(ExecutionPhase phase)
    {
        Map<String, HostGroup> byName = new LinkedHashMap<String, HostGroup>();
        for (ExecutionStep step : phase.getExecutionStep())
        {
            String name = step.getHost().getHostName().toLowerCase();
            // The first step seen for a name supplies the group's Host object; later steps whose
            // name differs only in case reuse it.
            if (!byName.containsKey(name))
                byName.put(name, new HostGroup(step.getHost()));
            byName.get(name).steps.add(step);
        }
        // Example: steps on NodeA, nodeb, nodea give two groups: NodeA's with two steps, then
        // nodeb's.
        return new GroupByHost(new ArrayList<HostGroup>(byName.values()));
    }

    public static class HostGroup
    {
        private Host host;
        private List<ExecutionStep> steps = new ArrayList<ExecutionStep>();

        private HostGroup(Host host)
        {
            this.host = host;
        }

        public List<ExecutionStep> getExecSteps()
        {
            return steps;
        }

        public Host getHost()
        {
            return host;
        }
    }
}
