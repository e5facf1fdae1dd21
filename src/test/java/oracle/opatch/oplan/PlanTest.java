/*
 * Builds execution plans in-process and checks their steps. Each test writes a bundle.xml and
 * empty sub-patch folders, reads them into a PatchPackagesBag, and describes homes on hosts in a
 * SystemInstance. It then asks OplanAccess for an in-place, rolling, manual plan. The steps helper
 * flattens each phase into strings of user, action type, home and host, and commands, so order and
 * content can be compared in one assertion.
 */
package oracle.opatch.oplan;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.SystemInstance;
import model.common.Host;
import model.common.OracleHome;
import model.patchmodel.Bundle;
import model.patchmodel.EngineeredSystemPatch;
import model.patchmodel.GenericSingletonPatch;
import oracle.opatch.oplan.exec.api.ExecutionPhase;
import oracle.opatch.oplan.exec.api.ExecutionPlan;
import oracle.opatch.oplan.exec.api.ExecutionStep;
import oracle.opatch.oplan.exec.api.GroupByHost;
import oracle.opatch.oplan.patch.ApplicabilityTarget.OPlanRecognizedApplicabilityTarget;
import oracle.opatch.oplan.patch.PatchPackageFactory;
import oracle.opatch.oplan.patch.PatchPackagesBag;
import oracle.opatch.system.automation.jaxb.DeploymentSubType;
import oracle.opatch.system.automation.jaxb.DeploymentType;
import oracle.opatch.system.automation.jaxb.OpatchAction;
import oracle.opatch.system.automation.jaxb.Operation;
import oracle.opatch.system.automation.jaxb.Strategy;
import oracle.osysmodel.patchsdk.PatchPackageException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlanTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String path, String text) throws Exception
    {
        // Creates any missing parent folders, then writes the text as UTF-8.
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    /** The sample bundle: 910 for crs and rac, 920 for crs. */
    private PatchPackagesBag bundle() throws Exception
    {
        // Sub-patch 910 targets crs and rac, and 920 targets crs only; both folders are created
        // because locations resolve to real paths.
        write("stage/900/bundle.xml", "<bundle id=\"900\" system=\"true\">"
            + "<subpatch id=\"910\" location=\"910\"><target type=\"crs\"/><target type=\"rac\"/></subpatch>"
            + "<subpatch id=\"920\" location=\"920\"><target type=\"crs\"/></subpatch></bundle>");
        new File(tmp.getRoot(), "stage/900/910").mkdirs();
        new File(tmp.getRoot(), "stage/900/920").mkdirs();
        PatchPackagesBag bag = PatchPackageFactory.getInstance().getPatchPackageBagInstance();
        bag.add(PatchPackageFactory.getInstance().getPatchPackageFromDir(new File(tmp.getRoot(), "stage/900")));
        return bag;
    }

    private static List<String> ids(List<GenericSingletonPatch> patches)
    {
        List<String> ids = new ArrayList<String>();
        for (GenericSingletonPatch p : patches)
            ids.add(p.getPatchId());
        return ids;
    }

    /**
     * Adds the home to the system instance, so the plan sees exactly the homes added here. Several
     * entries may share a path on different hosts, which is how one home spread over nodes is
     * modelled.
     */
    private static OracleHome home(SystemInstance si, String path, String type, String owner, boolean shared, String... hosts)
    {
        OracleHome oh = new OracleHome();
        oh.setPath(path);
        oh.setHomeType(type);
        oh.setOwner(owner);
        oh.setIsShared(shared);
        for (String h : hosts)
            oh.getHosts().add(new Host(h));
        si.getEntities().add(oh);
        return oh;
    }

    private static ExecutionPlan plan(SystemInstance si, Operation op, PatchPackagesBag bag) throws Exception
    {
        // The bag must be set before generateExecutionPlan is called.
        OplanAccess access = new OplanAccess(si, DeploymentType.IN_PLACE, DeploymentSubType.ROLLING_UPGRADE, op,
                                             Strategy.MANUAL, ExecutionMode.OPATCH);
        access.setPatches(bag);
        return access.getOplanFacade().generateExecutionPlan();
    }

    /** "user type home@host: commands" per step. */
    private static List<String> steps(ExecutionPhase phase)
    {
        List<String> out = new ArrayList<String>();
        for (ExecutionStep s : phase.getExecutionStep())
        {
            // Gives, for example, "oracle stop /d@nodeB: [cmd]", with one bracket per command.
            StringBuffer b = new StringBuffer(s.getUser().getValue() + " " + s.getAutomationAction().getType() + " "
                + s.getRunsOnOracleHome().getPath() + "@" + s.getHost().getHostName() + ":");
            for (ExecutionStep.Command c : s.getCommand())
                b.append(" [").append(c.getValue()).append("]");
            out.add(b.toString());
        }
        return out;
    }

    @Test
    public void bundleReaderSplitsSubPatchesPerTarget() throws Exception
    {
        PatchPackagesBag bag = bundle();
        Bundle b = (Bundle)bag.getPatchPackages().get(0);
        assertTrue(b instanceof EngineeredSystemPatch);
        // A relative location in bundle.xml is expected to resolve to the absolute path under the
        // bundle folder.
        assertEquals(new File(tmp.getRoot(), "stage/900/910").getAbsolutePath(), b.getSubPatches().get(0).getPatchLocation());
        // Splitting by target: crs receives both 910 and 920, rac only 910.
        assertEquals(Arrays.asList("910", "920"), ids(bag.getPatchesForTargetType(OPlanRecognizedApplicabilityTarget.valueOf("crs"))));
        assertEquals(Arrays.asList("910"), ids(bag.getPatchesForTargetType(OPlanRecognizedApplicabilityTarget.valueOf("rac"))));

        // A folder with etc/config/patch.xml and no bundle.xml reads as a single patch, not a
        // Bundle.
        write("single/etc/config/patch.xml", "<patch id=\"100\"/>");
        assertFalse(PatchPackageFactory.getInstance().getPatchPackageFromDir(new File(tmp.getRoot(), "single")) instanceof Bundle);
        try
        {
            PatchPackageFactory.getInstance().getPatchPackageFromDir(tmp.newFolder("empty"));
            fail("a folder without bundle.xml or patch is no package");
        }
        catch (PatchPackageException e)
        {
        }
    }

    @Test
    public void applyPlanKeepsStepsPerHostInOrder() throws Exception
    {
        PatchPackagesBag bag = bundle();
        String s = new File(tmp.getRoot(), "stage/900").getAbsolutePath();
        SystemInstance si = new SystemInstance();
        // The grid home /g appears once per node (C, A, B). /d is one shared entry on A and B. /x
        // has type other, for which no step is expected.
        home(si, "/g", "crs", "grid", false, "nodeC");
        OracleHome gA = home(si, "/g", "crs", "grid", false, "nodeA");
        OracleHome gB = home(si, "/g", "crs", "grid", false, "nodeB");
        OracleHome d = home(si, "/d", "rac", "oracle", true, "nodeA", "nodeB");
        home(si, "/x", "other", "oracle", false, "nodeA");

        // the local node comes first, then the others in name order
        System.setProperty("OPatch.CRS_LOC_DIR", write("crs/clusterware.properties", "local_node=nodeB\n").getParent());
        List<ExecutionPhase> phases;
        try
        {
            phases = plan(si, Operation.APPLY, bag).getExecutionPhase();
        }
        finally
        {
            System.clearProperty("OPatch.CRS_LOC_DIR");
        }
        // One phase per node: nodeB first as the local node, then nodeA, then nodeC in name order.
        assertEquals(3, phases.size());
        assertEquals("nodeC", phases.get(2).getExecutionStep().get(0).getHost().getHostName());
        // %s takes the sub-patch id, so the grid step carries two napply commands, 910 then 920.
        String napply = " [/g/OPatch/opatch napply -local " + s + "/%s -invPtrLoc /g/oraInst.loc -silent -oh /g]";
        // On the local node, stopping the shared db home comes first and starting it comes last.
        // db takes only 910, its rac sub-patch.
        assertEquals(Arrays.asList(
            "oracle stop /d@nodeB: [/d/bin/srvctl stop home -o /d -n nodeB -s /d/srvm_state.txt]",
            "root PrePostScript /g@nodeB: [/g/crs/install/rootcrs.pl -unlock]",
            "grid apply /g@nodeB:" + String.format(napply, "910") + String.format(napply, "920"),
            "oracle apply /d@nodeB: [/d/OPatch/opatch napply -local " + s + "/910 -invPtrLoc /d/oraInst.loc -silent -oh /d]",
            "root PrePostScript /g@nodeB: [/g/crs/install/rootcrs.pl -patch]",
            "oracle start /d@nodeB: [/d/bin/srvctl start home -o /d -n nodeB -s /d/srvm_state.txt]"),
            steps(phases.get(0)));
        // the shared home is patched once, on its first host
        assertEquals(Arrays.asList(
            "root PrePostScript /g@nodeA: [/g/crs/install/rootcrs.pl -unlock]",
            "grid apply /g@nodeA:" + String.format(napply, "910") + String.format(napply, "920"),
            "root PrePostScript /g@nodeA: [/g/crs/install/rootcrs.pl -patch]"),
            steps(phases.get(1)));

        // Steps are expected to refer to the very OracleHome objects passed in. The root step acts
        // on gB, the nodeB entry, rather than the nodeA or nodeC entry of the same path.
        assertSame(d, phases.get(0).getExecutionStep().get(0).getRunsOnOracleHome());
        assertSame(gB, phases.get(0).getExecutionStep().get(1).getActsOnTarget());
        assertSame(gA, phases.get(1).getExecutionStep().get(0).getRunsOnOracleHome());
        // All three steps of the nodeA phase fall into a single host group.
        List<GroupByHost.HostGroup> groups = GroupByHost.getInstance(phases.get(1)).getHostGrouping();
        assertEquals(1, groups.size());
        assertEquals("nodeA", groups.get(0).getHost().getHostName());
        assertEquals(3, groups.get(0).getExecSteps().size());
    }

    @Test
    public void rollbackPlanNamesTheIdsOfEachHome() throws Exception
    {
        PatchPackagesBag bag = bundle();
        SystemInstance si = new SystemInstance();
        home(si, "/g", "crs", "grid", false, "node1");
        home(si, "/d", "rac", "oracle", false, "node1");

        // Six steps, matching the apply layout, with rollback in place of apply. Grid names both
        // its ids joined by a comma, 910,920, and db names only 910.
        List<String> steps = steps(plan(si, Operation.ROLLBACK, bag).getExecutionPhase().get(0));
        assertEquals(6, steps.size());
        assertEquals("grid rollback /g@node1: [/g/OPatch/opatch nrollback -local -id 910,920 -invPtrLoc /g/oraInst.loc -silent -oh /g]", steps.get(2));
        assertEquals("oracle rollback /d@node1: [/d/OPatch/opatch nrollback -local -id 910 -invPtrLoc /d/oraInst.loc -silent -oh /d]", steps.get(3));
    }

    @Test
    public void bundleAutomationFileReplacesTheDefault() throws Exception
    {
        PatchPackagesBag bag = bundle();
        // Written after the bag is built, so the file is expected to be read when the plan is
        // generated. It then replaces the default actions entirely: apply yields only this one
        // prereq step.
        write("stage/900/automation.xml", "<automation>"
            + "<opatchAction operation=\"apply\" target=\"rac\" type=\"prereq\"><parameter name=\"PrereqName\">x</parameter>"
            + "<command>%OH%/OPatch/opatch prereq x -ph %PATCH%</command></opatchAction>"
            + "<manualAction operation=\"rollback\" target=\"rac\"><command>check %OH%</command></manualAction></automation>");
        SystemInstance si = new SystemInstance();
        home(si, "/d", "rac", "oracle", false, "node1");

        ExecutionPhase phase = plan(si, Operation.APPLY, bag).getExecutionPhase().get(0);
        assertEquals(1, phase.getExecutionStep().size());
        ExecutionStep step = phase.getExecutionStep().get(0);
        OpatchAction.Parameter p = ((OpatchAction)step.getAutomationAction()).getParameter().get(0);
        assertEquals("PrereqName=x", p.getName() + "=" + p.getValue());
        // The opatch command runs at a shell prompt. The manual action in the rollback plan below
        // does not, and its %OH% is filled as /d.
        assertFalse(step.getCommand().get(0).getType().isNonShellPrompt());

        step = plan(si, Operation.ROLLBACK, bag).getExecutionPhase().get(0).getExecutionStep().get(0);
        assertEquals("check /d", step.getCommand().get(0).getValue());
        assertTrue(step.getCommand().get(0).getType().isNonShellPrompt());
    }
}
