/*
 * Tests the jobs that turn a bundle into a plan of steps, printing the plan or running it, through
 * Launch.opatchauto. The bundle has sub-patch 910 for the grid home and 920 for the database home.
 * The tests check the printed apply and rollback steps and that -analyze leaves both homes
 * byte-for-byte unchanged. They also check that apply writes the sub-patches' files, calling the
 * root script and srvctl stubs, and that rollback removes those files. The last test covers a
 * failing root script stopping the run before any patch is applied.
 */
package oracle.opatch.gi;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Map;

import oracle.opatch.Launch;
import oracle.opatch.TestHomes;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The opatchauto jobs that plan a bundle's steps and run them, through the launcher's path, on
 * the homes of TestHomes.grid and a bundle with one sub-patch for each home.
 */
public class OPatchAutoPlanJobsTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Map<String, String> props;
    private File grid;
    private File db;
    private File bundle;

    @Before
    public void setUp() throws Exception
    {
        File t = tmp.getRoot();
        props = TestHomes.grid(t);
        // Gives a home to the runs below that pass no -oh.
        props.put("OPatch.ORACLE_HOME", new File(t, "grid").getPath());
        grid = new File(t, "grid");
        db = new File(t, "db");
        // As the apply test confirms, 910 writes lib/crs.txt into the grid home and 920 writes
        // lib/db.txt into the db home.
        bundle = TestHomes.bundle(new File(t, "stage/900"), "910:crs:oracle.crs:lib/crs.txt", "920:rac:oracle.server:lib/db.txt");
    }

    @Test
    public void generateStepsPrintsTheApplyAndRollbackSteps() throws Exception
    {
        Launch.Result r = Launch.opatchauto(props, "generateapplysteps", bundle.getPath(), "-oh", grid.getPath());
        assertEquals(r.toString(), 0, r.code);
        // Pins only the first two steps and the start of the third. Those are the root prepatch,
        // then napply of 910 on the grid home using the grid's own inventory pointer.
        assertTrue(r.out, r.out.contains("To apply the patch, Please do the following manual actions:\n\n"
            + "Step 1 As the user \"root\" on the host \"node1\":\n  Action 1.1 [root@node1]# \n  "
            + grid + "/crs/install/rootcrs.pl -prepatch\n\nStep 2 As the user \"root\" on the host \"node1\":\n"
            + "  Action 2.1 [root@node1]# \n  " + grid + "/OPatch/opatch napply -local " + bundle + "/910 -invPtrLoc "
            + grid + "/oraInst.loc -silent -oh " + grid + "\n\nStep 3 "));

        r = Launch.opatchauto(props, "generaterollbacksteps", bundle.getPath());
        assertEquals(r.toString(), 0, r.code);
        // The expected rollback order: stop the db home, prepatch, roll back 910 on grid, then 920
        // on db, postpatch, and start the db home.
        String[] steps = {"srvctl stop home -o " + db, "rootcrs.pl -prepatch", "opatch nrollback -local -id 910",
                          "opatch nrollback -local -id 920", "rootcrs.pl -postpatch", "srvctl start home -o " + db};
        assertTrue(r.out, r.out.contains("To roll back the patch"));
        int at = 0;
        for (String step : steps)
        {
            // Each step must start after the start of the previous one. A missing step gives -1,
            // and the first step cannot be at offset 0 because the header precedes it.
            assertTrue(r.out, r.out.indexOf(step, at) > at);
            // The next search starts at this step.
            at = r.out.indexOf(step, at);
        }

        // The temp root holds no patch, so the run exits with 1 and the reason goes to the error
        // stream.
        r = Launch.opatchauto(props, "generateapplysteps", tmp.getRoot().getPath());
        assertEquals(r.toString(), 1, r.code);
        assertTrue(r.err, r.err.contains("Patch Collection failed: Invalid patch location"));
    }

    @Test
    public void analyzeChecksEverythingAndChangesNothing() throws Exception
    {
        // snapshot maps each path relative to the home to the file's content, as the get calls in
        // the next test show.
        Map<String, String> gridBefore = TestHomes.snapshot(grid);
        Map<String, String> dbBefore = TestHomes.snapshot(db);
        Launch.Result r = Launch.opatchauto(props, "apply", bundle.getPath(), "-oh", grid.getPath(), "-analyze");
        assertEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("NOTE: opatchauto is running in ANALYZE mode."));
        assertTrue(r.out, r.out.contains("Parameter Validation: Success\n"));
        assertTrue(r.out, r.out.contains("Patch Validation: Success\n"));
        // With -oh grid, only 910 is named; 920 has no place in this run.
        assertTrue(r.out, r.out.contains("Apply Summary:\nFollowing patch(es) are successfully analyzed:\nGI_HOME=" + grid + ":910\n"));
        assertEquals(gridBefore, TestHomes.snapshot(grid));
        assertEquals(dbBefore, TestHomes.snapshot(db));
    }

    @Test
    public void applyRunsTheStepsAndRollbackUndoesThem() throws Exception
    {
        Map<String, String> dbBefore = TestHomes.snapshot(db);
        // Without -oh, both homes take part: 910 goes to grid and 920 to db.
        Launch.Result r = Launch.opatchauto(props, "apply", bundle.getPath());
        assertEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("Patch \"" + bundle + "/910\" successfully applied to \"" + grid + "\".\n"));
        assertTrue(r.out, r.out.contains("Apply Summary:\nFollowing patch(es) are successfully installed:\nGI_HOME="
                                         + grid + ":910\nDB_HOME=" + db + ":920\n"));
        // Each patched file holds its sub-patch id and its own path, for example "920:lib/db.txt"
        // and a newline.
        assertEquals("920:lib/db.txt\n", TestHomes.snapshot(db).get("lib/db.txt"));
        assertEquals("910:lib/crs.txt\n", TestHomes.snapshot(grid).get("lib/crs.txt"));
        String root = TestHomes.snapshot(grid).get("crs/install/rootcrs.pl.log");
        // The last two log lines must end in -prepatch, then the test JVM's working directory with
        // -postpatch, so the root script ran twice, in that order.
        assertTrue(root, root.endsWith(" -prepatch\n" + new File("").getAbsolutePath() + " -postpatch\n"));
        String srvctl = TestHomes.snapshot(db).get("bin/srvctl.log");
        // The stop call names the db home and node1, and a start call follows.
        assertTrue(srvctl, srvctl.contains(" stop home -o " + db + " -n node1 ") && srvctl.contains(" start home -o "));

        r = Launch.opatchauto(props, "rollback", bundle.getPath());
        assertEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("Rollback Summary:\nFollowing patch(es) are successfully rolled back:\nGI_HOME="
                                         + grid + ":910\nDB_HOME=" + db + ":920\n"));
        Map<String, String> dbAfter = TestHomes.snapshot(db);
        // The bin folder holds the stubs and the logs the runs add; everything else in db must
        // match its state before apply.
        dbAfter.keySet().removeIf(f -> f.startsWith("bin/"));
        dbBefore.keySet().removeIf(f -> f.startsWith("bin/"));
        assertEquals(dbBefore, dbAfter);
        assertNull(TestHomes.snapshot(grid).get("lib/crs.txt"));
    }

    @Test
    public void aFailingStepStopsTheRun() throws Exception
    {
        // An empty rootcrs.pl.fail file beside the stub makes prepatch fail. The run then exits
        // with 1, names the command, lists 910 as failed, and leaves lib/crs.txt unwritten because
        // the apply step never ran.
        TestHomes.write(new File(grid, "crs/install/rootcrs.pl.fail"), "");
        Launch.Result r = Launch.opatchauto(props, "apply", bundle.getPath(), "-oh", grid.getPath());
        assertEquals(r.toString(), 1, r.code);
        assertTrue(r.out, r.out.contains("Command \"" + grid + "/crs/install/rootcrs.pl -prepatch\" execution failed\n"));
        assertTrue(r.out, r.out.contains("Following patch(es) failed to be installed:\nGI_HOME=" + grid + ":910"));
        assertNull(TestHomes.snapshot(grid).get("lib/crs.txt"));
    }
}
