/*
 * Each test starts from a fresh home with the SERVER components, a makefile, a patchgen tool and a
 * fake make placed first on PATH. It also gets patches 200 and 300 in D, where only 300 has a make
 * action. Commands run in child JVMs through Launch. lspatches output is searched for "id;"
 * entries, and TestHomes.snapshot compares the home's files with storage and logs left out.
 */
package oracle.opatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * napply, nrollback, util and prereq through the launcher, in the forms the opatchauto plan runs.
 */
public class UtilCommandsTest
{
    /**
     * Shares ApplyCommandsTest's component list, so each patch's required components match the
     * home.
     */
    static final String[] SERVER = ApplyCommandsTest.SERVER;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File home;
    private File make;
    private File dir;

    @Before
    public void setUp() throws Exception
    {
        home = TestHomes.home(tmp.newFolder("H"), SERVER);
        TestHomes.write(new File(home, "rdbms/lib/x.mk"), "all:\n");
        TestHomes.tool(new File(home, "bin/patchgen"));
        // The fake make logs every call and exits 1 once if make.fail exists.
        make = TestHomes.tool(new File(tmp.newFolder("tools"), "make"));
        // The tools folder goes first so this make is found before any real one. Launch.env is
        // static, so the setting stays for later runs in this JVM.
        Launch.env.put("PATH", make.getParent() + File.pathSeparator + System.getenv("PATH"));
        // Resets the static input so answers left by another test are not replayed.
        Launch.stdin = "";
        dir = tmp.newFolder("D");
        TestHomes.patch(new File(dir, "p200"), "200", new String[0], SERVER, "lib/y.txt");
        File p300 = TestHomes.patch(new File(dir, "p300"), "300", new String[0], SERVER, "lib/z.txt");
        TestHomes.addActions(p300, ApplyCommandsTest.MAKE);
    }

    private Launch.Result opatch(String... args) throws Exception
    {
        return Launch.opatch(null, args);
    }

    private String lspatches() throws Exception
    {
        return opatch("lspatches", "-oh", home.getPath()).out;
    }

    @Test
    public void napplyAppliesEveryPatchAndNrollbackRemovesThem() throws Exception
    {
        Map<String, String> before = TestHomes.snapshot(home);
        String inv = new File(home, "oraInst.loc").getPath();
        Launch.Result r = opatch("napply", "-local", dir.getPath(), "-invPtrLoc", inv, "-silent", "-oh", home.getPath());
        assertEquals(r.toString(), 0, r.code);
        assertFalse(r.toString(), r.out.contains("failed"));
        assertTrue(lspatches().contains("200;") && lspatches().contains("300;"));
        Map<String, String> applied = TestHomes.snapshot(home);
        // With -report nothing changes: the home must still match its state after napply.
        assertEquals(0, opatch("nrollback", "-id", "200,300", "-report", "-silent", "-oh", home.getPath()).code);
        assertEquals(applied, TestHomes.snapshot(home));

        // Patch 999 is not installed, so the command exits 21 and refuses the whole rollback; 200
        // stays.
        r = opatch("nrollback", "-local", "-id", "200,999", "-invPtrLoc", inv, "-silent", "-oh", home.getPath());
        assertEquals(r.toString(), 21, r.code);
        assertTrue(lspatches().contains("200;"));

        r = opatch("nrollback", "-local", "-id", "200,300", "-invPtrLoc", inv, "-silent", "-oh", home.getPath());
        assertEquals(r.toString(), 0, r.code);
        assertFalse(lspatches().contains("200;") || lspatches().contains("300;"));
        // patchgen appends a line on every run, so its log is the only file expected to differ
        // from the start. Its current content is copied into the baseline.
        before.put("bin/patchgen.log", TestHomes.snapshot(home).get("bin/patchgen.log"));
        assertEquals(before, TestHomes.snapshot(home));
    }

    @Test
    public void napplyRestoresTheFailingPatchAndKeepsThoseBefore() throws Exception
    {
        // The marker makes the first make call fail. Only patch 300 runs make, so 200 applies and
        // 300 fails.
        new File(make + ".fail").createNewFile();
        Launch.Result r = opatch("util", "napply", dir.getPath(), "-silent", "-oh", home.getPath());
        assertNotEquals(r.toString(), 0, r.code);
        assertTrue(r.toString(), r.out.contains("Patches applied before the failure: [200]"));
        assertTrue(lspatches().contains("200;"));
        assertFalse(lspatches().contains("300;"));
        assertTrue(new File(home, "lib/y.txt").exists());
        assertFalse(new File(home, "lib/z.txt").exists());
        // the restore of 300 leaves the patch level of 200 alone
        assertEquals(1, ApplyCommandsTest.read(new File(home, "bin/patchgen.log")).split("\n").length);
    }

    @Test
    public void utilRefusesAnUnknownOption() throws Exception
    {
        Launch.Result r = opatch("util", "nosuchoption", "-oh", home.getPath());
        assertNotEquals(r.toString(), 0, r.code);
        assertTrue(r.toString(), r.out.contains("Unknown util option \"nosuchoption\""));
    }

    @Test
    public void prereqRunsOneCheckOfApplyByName() throws Exception
    {
        // The check name is matched regardless of its first letter's case and reported in
        // lower-camel form.
        Launch.Result r = opatch("prereq", "CheckConflictAmongPatches", "-ph", dir.getPath(), "-oh", home.getPath());
        assertEquals(r.toString(), 0, r.code);
        assertTrue(r.toString(), r.out.contains("Prereq \"checkConflictAmongPatches\" passed."));

        // Patch 400 also changes lib/y.txt, which patch 200 changes too, so the check reports a
        // conflict and exits 2.
        TestHomes.patch(new File(dir, "p400"), "400", new String[0], SERVER, "lib/y.txt");
        r = opatch("prereq", "checkConflictAmongPatches", "-ph", dir.getPath(), "-oh", home.getPath());
        assertEquals(r.toString(), 2, r.code);
        assertTrue(r.toString(), r.out.contains("Patches 200 and 400 both change: lib/y.txt."));

        // An unknown check name also exits 2.
        r = opatch("prereq", "checkNothing", "-ph", dir.getPath(), "-oh", home.getPath());
        assertEquals(r.toString(), 2, r.code);
        assertTrue(r.toString(), r.out.contains("Unknown prereq check \"checkNothing\""));
    }
}
