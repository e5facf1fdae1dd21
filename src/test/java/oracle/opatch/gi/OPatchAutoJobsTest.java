/*
 * Runs the read-only jobs version, lspatches, prereq checkapplicable and checkstackstatus through
 * Launch.opatchauto. That method takes a property map and arguments and returns an exit code with
 * the printed text. Each test starts from the map of TestHomes.grid for a new temporary folder,
 * with java.io.tmpdir moved into it. It then asserts exact lines and exit codes.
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
 * The read-only opatchauto jobs through the launcher's path, on the homes of TestHomes.grid.
 */
public class OPatchAutoJobsTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A fresh map per test; keys a test adds, as checkstackstatus does, reach only that test's
     * launches.
     */
    private Map<String, String> props;
    private String grid;

    @Before
    public void setUp() throws Exception
    {
        props = TestHomes.grid(tmp.getRoot());
        props.put("java.io.tmpdir", tmp.getRoot().getPath());
        grid = new File(tmp.getRoot(), "grid").getPath();
    }

    @Test
    public void versionPrintsTheToolPlanAndModelVersions() throws Exception
    {
        Launch.Result r = Launch.opatchauto(props, "version", "-oh", grid);
        // Passing r.toString() as the message shows the whole result when the code differs.
        assertEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.startsWith("OPatchauto  version: 12.2.0.1.0\nOPlan       version: "));
        // No version line may fall back to n/a, so each one must find a real value.
        assertFalse(r.out, r.out.contains("n/a"));
        assertTrue(r.out, r.out.contains("\nOsysModel build: "));
    }

    @Test
    public void lspatchesListsThePatchesOfTheHome() throws Exception
    {
        // Patch 300 has one fix and one component. Installing it records it in the grid home, so
        // lspatches has exactly that patch to list.
        File p = TestHomes.patch(tmp.newFolder("p"), "300", new String[]{"300:FIX"}, new String[]{"oracle.crs:12.1.0.2.0"});
        TestHomes.install(new File(grid), p, "2024-01-01 10:00:00");
        Launch.Result r = Launch.opatchauto(props, "lspatches", "-oh", grid);
        assertEquals(r.toString(), 0, r.code);
        // The first line is the id, a semicolon, then the text shown for the patch.
        assertTrue(r.out, r.out.startsWith("300;Patch 300\n"));
    }

    @Test
    public void checkapplicableReportsEachSubPatchAndFailsOnAConflict() throws Exception
    {
        File base = tmp.newFolder("base");
        // The sub-patch ok (910) touches only lib/a.txt. The sub-patch bad (810) touches
        // lib/shared.txt, the same file as installed patch 700, so only 810 should clash.
        TestHomes.bundle(new File(base, "ok"), "910:crs:oracle.crs:lib/a.txt");
        File bad = TestHomes.bundle(new File(base, "bad"), "810:crs:oracle.crs:lib/shared.txt");
        File installed = TestHomes.patch(tmp.newFolder("700"), "700", new String[]{"700:FIX"},
                                         new String[]{"oracle.crs:12.1.0.2.0"}, "lib/shared.txt");
        TestHomes.install(new File(grid), installed, "2024-01-01 10:00:00");

        Launch.Result r = Launch.opatchauto(props, "prereq", "checkapplicable", "-phBaseDir", base.getPath(), "-oh", grid);
        // One failing sub-patch is enough for exit code 1, while the others are still checked and
        // reported.
        assertEquals(r.toString(), 1, r.code);
        assertTrue(r.out, r.out.contains("for \"" + grid + "\" with sub patch \"" + bad + "/810\" failed.\n"
                                         + "Patch 810 conflicts with the installed patch 700 on: lib/shared.txt.\n"));
        assertTrue(r.out, r.out.contains("with sub patch \"" + base + "/ok/910\" passed.\n"));
        assertTrue(r.out, r.out.contains("Prereq Summary:\nFollowing patch(es) are applicable: \nGI_HOME=" + grid
                                         + ": 910\n\nFollowing patch(es) are not applicable: \nGI_HOME=" + grid + ": 810\n"));

        // a grid home takes a sub-patch that conflicts only with the patch it overlays
        File xml = new File(bad, "810/etc/config/patch.xml");
        // Inserts an overlayPatch element naming 700 just before 810's closing tag. After that,
        // both sub-patches pass and are listed in id order, 810 then 910.
        TestHomes.write(xml, new String(java.nio.file.Files.readAllBytes(xml.toPath())).replace("</patch>",
                        "<overlayPatch id=\"700\"/></patch>"));
        r = Launch.opatchauto(props, "prereq", "checkapplicable", "-phBaseDir", base.getPath(), "-oh", grid);
        assertEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("GI_HOME=" + grid + ": 810, 910\n"));

        // prereq with no check name exits with 2 and asks for one.
        r = Launch.opatchauto(props, "prereq", "-oh", grid);
        assertEquals(r.toString(), 2, r.code);
        assertTrue(r.out, r.out.contains("Please specify the prereq to be executed."));
    }

    @Test
    public void checkstackstatusPrintsEachNode() throws Exception
    {
        // No -oh is given here, so the home comes from this property.
        props.put("OPatch.ORACLE_HOME", grid);
        Launch.Result r = Launch.opatchauto(props, "checkstackstatus", "-remote_nodes", "node1,node2");
        assertTrue(r.toString(), r.out.contains("Clusterware stack status are:node1:UP;node2:UP\n"));
        // A state file saying stack=down in the temp root makes the next run report the node DOWN.
        TestHomes.write(new File(tmp.getRoot(), "state"), "stack=down\n");
        r = Launch.opatchauto(props, "checkstackstatus", "-remote_nodes", "node1");
        assertTrue(r.toString(), r.out.contains("Clusterware stack status are:node1:DOWN\n"));
    }
}
