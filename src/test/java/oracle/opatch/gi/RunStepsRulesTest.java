/*
 * Checks how the steps of a plan are carried out for a bundle whose own automation.xml replaces
 * the default actions. Its opatch actions call the homes' srvctl stub instead of patching, so each
 * step leaves a line in a stub's log rather than changing the home. The tests read those logs, the
 * launcher's output and its exit codes. They cover root-script rewriting for cluster and
 * single-host modes, limiting steps to the local node, and skipping rollback ids a home lacks.
 */
package oracle.opatch.gi;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import oracle.opatch.Launch;
import oracle.opatch.TestHomes;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * How opatchauto runs the steps of a plan (RunExecutionSteps, GIPatching): a bundle whose own
 * automation.xml has the homes' tools record each step instead of patching.
 */
public class RunStepsRulesTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Map<String, String> props;
    private File t;
    private File grid;
    private File db;
    private File bundle;

    @Before
    public void setUp() throws Exception
    {
        t = tmp.getRoot();
        props = TestHomes.grid(t);
        props.put("OPatch.ORACLE_HOME", new File(t, "grid").getPath());
        grid = new File(t, "grid");
        db = new File(t, "db");
        // Sub-patches 910 and 911 target the grid home and 920 the db home, so grid receives two
        // ids per step and db receives one.
        bundle = TestHomes.bundle(new File(t, "900"), "910:crs:oracle.crs:lib/a.txt", "911:crs:oracle.crs:lib/b.txt",
                                  "920:rac:oracle.server:lib/c.txt");
        // Defines the plan: stop rac homes, unlock as root on crs, napply or nrollback through
        // srvctl on crs and rac homes, then patch as root. The placeholders %OH%, %NODE%, %PATCH%
        // and %IDS% are filled per step, as the logged arguments below show.
        TestHomes.write(new File(bundle, "automation.xml"), "<automation>\n"
            + "<lifecycleAction operation=\"apply rollback\" target=\"rac\" type=\"stop\">"
            + "<command>%OH%/bin/srvctl stop home -o %OH% -n %NODE% -s %OH%/state.txt</command></lifecycleAction>\n"
            + "<commandAction operation=\"apply rollback\" target=\"crs\" type=\"PrePostScript\" user=\"root\">"
            + "<command>%OH%/crs/install/rootcrs.pl -unlock</command></commandAction>\n"
            + "<opatchAction operation=\"apply\" target=\"crs rac\" type=\"apply\">"
            + "<command>%OH%/bin/srvctl napply -local %PATCH% -oh %OH%</command></opatchAction>\n"
            + "<opatchAction operation=\"rollback\" target=\"crs rac\" type=\"rollback\">"
            + "<command>%OH%/bin/srvctl nrollback -local -id %IDS% -oh %OH%</command></opatchAction>\n"
            + "<commandAction operation=\"apply rollback\" target=\"crs\" type=\"PrePostScript\" user=\"root\">"
            + "<command>%OH%/crs/install/rootcrs.pl -patch</command></commandAction>\n</automation>\n");
    }

    private static String log(File tool) throws Exception
    {
        // An empty string for a tool that never ran keeps the contains checks failing or passing
        // rather than throwing.
        return tool.exists() ? new String(Files.readAllBytes(tool.toPath())) : "";
    }

    @Test
    public void rootScriptStepsAreRewrittenForTheClusterwareKind() throws Exception
    {
        Launch.Result r = Launch.opatchauto(props, "apply", bundle.getPath(), "-nonrolling", "-norestart");
        assertEquals(r.toString(), 0, r.code);
        String root = log(new File(grid, "crs/install/rootcrs.pl.log"));
        // The file's -unlock and -patch are expected in the log as -prepatch and -postpatch, with
        // -norestart and -nonrolling appended, so the command is rewritten rather than run as
        // written.
        assertTrue(root, root.contains(" -prepatch -norestart -nonrolling\n") && root.contains(" -postpatch -norestart -nonrolling\n"));
        // With -norestart the db home is not expected to be stopped.
        assertFalse(r.out, log(new File(db, "bin/srvctl.log")).contains("stop home"));

        // single-host mode: the script of that mode, and the home lifecycle without a node
        TestHomes.write(new File(t, "etc/oracle/clusterware.properties"), "grid_home=" + grid + "\nmode=siha\nlocal_node=node1\n");
        TestHomes.tool(new File(grid, "crs/install/roothas.pl"));
        r = Launch.opatchauto(props, "apply", bundle.getPath(), "-oh", grid.getPath());
        assertEquals(r.toString(), 0, r.code);
        root = log(new File(grid, "crs/install/roothas.pl.log"));
        assertTrue(root, root.endsWith(" -prepatch\n" + new File("").getAbsolutePath() + " -postpatch\n"));
        r = Launch.opatchauto(props, "apply", bundle.getPath(), "-database", "orcl");
        assertEquals(r.toString(), 0, r.code);
        // In this mode -s follows the home path directly, so the stop command carries no -n node
        // part.
        assertTrue(log(new File(db, "bin/srvctl.log")).contains(" stop home -o " + db + " -s "));
    }

    @Test
    public void onlyTheLocalNodesStepsRun() throws Exception
    {
        File homes = new File(t, "oraInventory/homes.xml");
        // Replaces db's self-closing entry in homes.xml with one listing node1 and node2; only
        // node1 is the local node.
        TestHomes.write(homes, new String(Files.readAllBytes(homes.toPath())).replace("name=\"db\"/>",
                        "name=\"db\"><node name=\"node1\"/><node name=\"node2\"/></home>"));
        Launch.Result r = Launch.opatchauto(props, "apply", bundle.getPath());
        assertEquals(r.toString(), 0, r.code);
        String srvctl = log(new File(db, "bin/srvctl.log"));
        assertTrue(srvctl, srvctl.contains(" -n node1 ") && !srvctl.contains("node2"));
        // Splitting on "napply" yields one more piece than there are matches when text follows the
        // last one, so one napply gives two pieces.
        assertEquals(srvctl, 1, srvctl.split("napply").length - 1);
    }

    @Test
    public void rollbackSkipsTheIdsMissingFromAHome() throws Exception
    {
        // 910 goes into grid and 920 into db, but 911 is never installed, so grid's rollback must
        // skip 911.
        TestHomes.install(grid, new File(bundle, "910"), "2024-01-01 10:00:00");
        TestHomes.install(db, new File(bundle, "920"), "2024-01-01 10:00:00");
        Launch.Result r = Launch.opatchauto(props, "rollback", bundle.getPath());
        assertEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("Patch \"911\" are skipped rolling back from \"" + grid + "\"."));
        assertFalse(r.out, r.out.contains("are skipped rolling back from \"" + db + "\""));
        // The grid step names only the installed id, 910.
        assertTrue(log(new File(grid, "bin/srvctl.log")).contains(" nrollback -local -id 910 -oh " + grid + "\n"));
        assertTrue(r.out, r.out.contains("Rollback Summary:\nFollowing patch(es) are successfully rolled back:\nGI_HOME="
                                         + grid + ":910\nDB_HOME=" + db + ":920"));

        // a warning of one step that rolls back two ids counts for each of them
        TestHomes.install(grid, new File(bundle, "911"), "2024-01-01 10:01:00");
        // Replaces grid's srvctl with a script that only writes to stderr. The single step rolling
        // back 910 and 911 then ends in a warning, and no failure.
        TestHomes.write(new File(grid, "bin/srvctl"), "#!/bin/sh\necho warned >&2\n");
        r = Launch.opatchauto(props, "rollback", bundle.getPath());
        assertTrue(r.out, r.out.contains("details):\nGI_HOME=" + grid + ":910, 911\n") && !r.out.contains("failed to be"));

        // the check fails only when every home misses its patches: db holds 920, db2 (listed after it) does not
        TestHomes.home(new File(t, "db2"), new String[]{"oracle.server:12.1.0.2.0"});
        TestHomes.tool(new File(t, "db2/bin/srvctl"));
        new File(grid, "inventory/patches/910/patch.xml").delete();
        new File(grid, "inventory/patches/911/patch.xml").delete();
        r = Launch.opatchauto(props, "rollback", bundle.getPath());
        assertTrue(r.out, r.out.contains("Patch Validation: Success"));
    }
}
