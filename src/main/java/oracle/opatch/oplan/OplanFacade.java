package oracle.opatch.oplan;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import model.BaseClass;
import model.common.Host;
import model.common.OracleHome;
import model.patchmodel.Bundle;
import model.patchmodel.GenericSingletonPatch;
import model.patchmodel.PatchPackage;
import oracle.opatch.oplan.exec.api.ExecutionPhase;
import oracle.opatch.oplan.exec.api.ExecutionPlan;
import oracle.opatch.oplan.exec.api.ExecutionStep;
import oracle.opatch.oplan.patch.ApplicabilityTarget.OPlanRecognizedApplicabilityTarget;
import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.Automation;

/**
 * Makes the plan of an operation: one phase per host (the local node first, then the others in
 * name order); in each phase, for each action of the bundle's automation file that belongs to the
 * operation, one step per "crs"/"rac" home of a matching target that runs on that host and has
 * sub-patches of its kind. A shared home gets its steps on the first of its hosts only. The file
 * format is described in README.md.
 */
public class OplanFacade
{
    private OplanAccess access;

    OplanFacade(OplanAccess access)
    {
        this.access = access;
    }

    public ExecutionPlan generateExecutionPlan() throws Exception
    {
        List<ActionType> actions = readAutomation().getActions();

        List<OracleHome> homes = new ArrayList<OracleHome>();
        // Sorts and removes duplicates after lowercasing. For example, hosts B, a and A give a, b.
        TreeSet<String> names = new TreeSet<String>();
        for (BaseClass entity : access.system.getEntities())
        {
            // Only crs and rac homes enter the plan, and only their hosts become phases.
            if (entity instanceof OracleHome && isPlanned(((OracleHome)entity).getHomeType()))
            {
                homes.add((OracleHome)entity);
                for (Host h : ((OracleHome)entity).getHosts())
                    names.add(h.getHostName().toLowerCase());
            }
        }
        List<String> hostOrder = new ArrayList<String>(names);
        String local = localNode();
        // The local node moves to the front only when a planned home runs on it. If it cannot be
        // found, name order stays.
        if (local != null && hostOrder.remove(local.toLowerCase()))
            hostOrder.add(0, local.toLowerCase());

        ExecutionPlan plan = new ExecutionPlan();
        for (String phaseHost : hostOrder)
        {
            ExecutionPhase phase = new ExecutionPhase();
            for (ActionType action : actions)
            {
                // An action whose operation list lacks this operation yields no steps.
                if (!action.getOperation().contains(access.operation))
                    continue;
                for (String target : action.getTarget())
                {
                    for (OracleHome home : homes)
                    {
                        Host host = hostOf(home, phaseHost, hostOrder);
                        if (host == null || !home.getHomeType().equalsIgnoreCase(target))
                            continue;
                        List<GenericSingletonPatch> subs = access.patches.getPatchesForTargetType(
                            OPlanRecognizedApplicabilityTarget.valueOf(home.getHomeType().toLowerCase()));
                        if (!subs.isEmpty())
                            phase.getExecutionStep().add(makeStep(action, home, host, subs));
                    }
                }
            }
            // A host with no steps gets no phase, so a plan can have fewer phases than hosts.
            if (!phase.getExecutionStep().isEmpty())
                plan.getExecutionPhase().add(phase);
        }
        return plan;
    }

    private static boolean isPlanned(String homeType)
    {
        return "crs".equalsIgnoreCase(homeType) || "rac".equalsIgnoreCase(homeType);
    }

    private static String localNode()
    {
        try
        {
            // Any failure to find the local node yields null.
            return oracle.ops.mgmt.cluster.Cluster.getLocalNode();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * The home's host named phaseHost, or null when the home does not run there; a shared home runs
     * on the first of its hosts in hostOrder only.
     */
    private static Host hostOf(OracleHome home, String phaseHost, List<String> hostOrder)
    {
        // hostOrder is lowercase and phaseHost comes from it, so equals is enough there. Host
        // names are matched ignoring case.
        for (String name : hostOrder)
        {
            for (Host h : home.getHosts())
            {
                if (!h.getHostName().equalsIgnoreCase(name))
                    continue;
                if (name.equals(phaseHost))
                    return h;
                // Example: for a shared home on b and c with order a, b, c, phase b gets the step
                // and phase c gets null.
                if (home.getIsShared())
                    return null;
            }
        }
        return null;
    }

    /**
     * Fills the placeholders of the action's command lines: %OH% the home, %NODE% the host,
     * %INVPTR% the home's oraInst.loc, %IDS% the ids of the sub-patches, and %PATCH% one line per
     * sub-patch directory.
     */
    private static ExecutionStep makeStep(ActionType action, OracleHome home, Host host, List<GenericSingletonPatch> subs)
    {
        String oh = home.getPath();
        StringBuffer ids = new StringBuffer();
        for (GenericSingletonPatch sub : subs)
            ids.append(ids.length() == 0 ? "" : ",").append(sub.getPatchId());

        // The step runs as root only when the action names root, and otherwise as the home's
        // owner.
        ExecutionStep step = new ExecutionStep(host, action, "root".equals(action.getUser()) ? "root" : home.getOwner(), home);
        for (String cmd : action.getCommand())
        {
            // %IDS% becomes the comma-joined ids, for example "1,2".
            String line = cmd.trim().replace("%OH%", oh).replace("%NODE%", host.getNodeName())
                .replace("%INVPTR%", new File(oh, "oraInst.loc").getPath()).replace("%IDS%", ids);
            // A line with %PATCH% becomes one command per sub-patch, so two sub-patches give two
            // commands.
            if (!line.contains("%PATCH%"))
                step.addCommand(line);
            else
                for (GenericSingletonPatch sub : subs)
                    step.addCommand(line.replace("%PATCH%", sub.getPatchLocation()));
        }
        return step;
    }

    /** The automation file of the bag's bundle, else the default one shipped beside this class. */
    private Automation readAutomation() throws Exception
    {
        Unmarshaller u = JAXBContext.newInstance(Automation.class).createUnmarshaller();
        // The first bundle holding an automation.xml wins. Other package kinds are skipped.
        for (PatchPackage pp : access.patches.getPatchPackages())
        {
            File file = new File(pp.getPatchLocation(), "automation.xml");
            if (pp instanceof Bundle && file.isFile())
                return (Automation)u.unmarshal(file);
        }
        // The resource is looked up in this class's package.
        InputStream is = OplanFacade.class.getResourceAsStream("automation.xml");
        try
        {
            return (Automation)u.unmarshal(is);
        }
        finally
        {
            // Closed whether or not unmarshalling succeeds.
            is.close();
        }
    }
}
