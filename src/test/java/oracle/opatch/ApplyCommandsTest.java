/*
 * Runs the opatch launcher end to end against a throwaway Oracle home built in a temporary folder.
 * The home has a make tool from TestHomes.tool placed first on PATH and a patchgen tool in its bin
 * folder, and both write their calls to a log file beside themselves. Each test builds patches
 * with TestHomes, runs apply or rollback through Launch.opatch, and then checks the exit code, the
 * output text, the files in the home and the tool logs. Launch.env and Launch.stdin are static and
 * shared, so setUp resets them before each test. Snapshots taken with state() before and after a
 * run show that a refused, failed or rolled-back operation leaves the home as it was.
 */
package oracle.opatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * apply and rollback through the launcher, on a home with a fake make on PATH and a fake
 * bin/patchgen (TestHomes.tool).
 */
public class ApplyCommandsTest
{
    /**
     * A single name:version component. It is given both to the home and to each test patch, so the
     * patches match the home.
     */
    static final String[] SERVER = {"oracle.server:12.1.0.2.0"};
    /**
     * A make action whose makefile sits in rdbms/lib; the make log assertions expect it to run in
     * that folder with -f x.mk all and ORACLE_HOME set.
     */
    static final String MAKE = "<make makefile=\"rdbms/lib/x.mk\" target=\"all\"/>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File home;
    private File make;
    private File patchgen;

    @Before
    public void setUp() throws Exception
    {
        // lib/x.txt gets known text so apply and rollback results can be compared, and
        // rdbms/lib/x.mk is created so that MAKE's makefile exists.
        home = TestHomes.home(tmp.newFolder("H"), SERVER);
        TestHomes.write(new File(home, "lib/x.txt"), "original\n");
        TestHomes.write(new File(home, "rdbms/lib/x.mk"), "all:\n");
        patchgen = TestHomes.tool(new File(home, "bin/patchgen"));
        // make gets its own folder, which is put in front of PATH below, so the launcher's make
        // calls reach this tool and not a system make.
        make = TestHomes.tool(new File(tmp.newFolder("tools"), "make"));
        Launch.env.put("PATH", make.getParent() + File.pathSeparator + System.getenv("PATH"));
        // Stdin is empty by default; a test that must answer prompts sets its own answers.
        Launch.stdin = "";
    }

    private File patch(String id, String[] components, String... files) throws Exception
    {
        // Creates patch folder p<id> with a single bug given as "<id>:FIX <id>"; files lists the
        // home paths the patch replaces, and each one is written with the text <id>:<path>.
        return TestHomes.patch(tmp.newFolder("p" + id), id, new String[]{id + ":FIX " + id}, components, files);
    }

    private Launch.Result opatch(String... args) throws Exception
    {
        // Runs the launcher with the given command line and returns its exit code and captured
        // output.
        return Launch.opatch(null, args);
    }

    /** The home's files, the patchgen log left out. */
    private Map<String, String> state() throws Exception
    {
        // The patchgen tool appends to bin/patchgen.log inside the home, so that file is dropped;
        // otherwise every before/after comparison would differ by the log.
        Map<String, String> s = TestHomes.snapshot(home);
        s.remove("bin/patchgen.log");
        return s;
    }

    static String read(File f) throws Exception
    {
        // Decoded with the platform default charset.
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void applyChangesTheHomeAndRelinksAndRollbackPutsItBack() throws Exception
    {
        // The snapshot is taken before any patch, so rollback must also remove lib/new.txt, which
        // the patch adds.
        Map<String, String> before = state();
        File p = patch("100", SERVER, "lib/x.txt", "lib/new.txt");
        // Two make actions, one whose makefile is in rdbms/lib and one at the top of the home; the
        // log check below depends on both running in this order.
        TestHomes.addActions(p, MAKE, "<make makefile=\"top.mk\" target=\"all\"/>");

        Launch.Result r = opatch("apply", p.getPath(), "-oh", home.getPath(), "-silent");
        assertEquals(r.toString(), 0, r.code);
        assertFalse(r.toString(), r.out.contains("failed"));
        // Patch files hold <id>:<path>, which shows which patch wrote each one.
        assertEquals("100:lib/x.txt\n", read(new File(home, "lib/x.txt")));
        assertEquals("100:lib/new.txt\n", read(new File(home, "lib/new.txt")));
        // Each make call writes one log line: the makefile's folder, then -f with the file name,
        // the target and ORACLE_HOME=<home>. Example: x.mk in rdbms/lib gives "<home>/rdbms/lib -f
        // x.mk all ORACLE_HOME=<home>".
        assertEquals(home + "/rdbms/lib -f x.mk all ORACLE_HOME=" + home + "\n" + home + " -f top.mk all ORACLE_HOME="
                     + home + "\n", read(new File(make + ".log")));
        // After a successful apply, patchgen is called last with commit -pi and the patch id.
        assertTrue(read(new File(patchgen + ".log")).endsWith(" commit -pi 100\n"));
        // lspatches prints each installed patch as "<id>;" at the start of its line.
        assertTrue(opatch("lspatches", "-oh", home.getPath()).out.contains("100;"));

        r = opatch("rollback", "-id", "100", "-oh", home.getPath(), "-silent");
        assertEquals(r.toString(), 0, r.code);
        // The whole snapshot must match after rollback, not only lib/x.txt.
        assertEquals(before, state());
        assertTrue(read(new File(patchgen + ".log")).endsWith(" rollback -pi 100\n"));
        assertFalse(opatch("lspatches", "-oh", home.getPath()).out.contains("100;"));
    }

    @Test
    public void prerequisitesRefuseWithTheHomeUnchanged() throws Exception
    {
        // Install 100, which owns lib/x.txt, and keep the patched state for the comparisons below.
        File p100 = patch("100", SERVER, "lib/x.txt");
        assertEquals(0, opatch("apply", p100.getPath(), "-oh", home.getPath(), "-silent").code);
        Map<String, String> applied = state();
        // 300 also changes lib/x.txt, so the conflict check refuses it with exit code 74 and names
        // the shared file.
        File p300 = patch("300", SERVER, "lib/z.txt", "lib/x.txt");
        Launch.Result r = opatch("apply", p300.getPath(), "-oh", home.getPath(), "-silent");
        assertEquals(r.toString(), 74, r.code);
        assertTrue(r.toString(), r.out.contains("Patch 300 conflicts with the installed patch 100 on: lib/x.txt."));
        // The refusal comes before any file in the home is touched.
        assertEquals(applied, state());

        // Rolling back an id that is not installed exits with code 21.
        r = opatch("rollback", "-id", "999", "-oh", home.getPath(), "-silent");
        assertEquals(r.toString(), 21, r.code);
        assertTrue(r.toString(), r.out.contains("999 is not installed"));

        // no local node, a remote node given: a connect-string node that is neither is refused
        File p400 = patch("400", SERVER, "lib/y.txt");
        r = opatch("apply", p400.getPath(), "-oh", home.getPath(), "-silent", "-run_sql", "-sql_script",
                   tmp.newFile("s.sql").getPath(), "-connectString", "db:u:p:n1", "-remote_nodes", "n2");
        // This node check exits with code 73, and the home keeps the state it had after 100 was
        // applied.
        assertTrue(r.toString(), r.code == 73 && r.out.contains("neither the local node nor the remote node"));
        assertEquals(applied, state());
    }

    @Test
    public void failedMakeAnsweredNoRestoresTheHome() throws Exception
    {
        Map<String, String> before = state();
        File p = patch("100", SERVER, "lib/x.txt", "lib/new.txt");
        // Only the rdbms/lib make action is added, so the line count of the make log below is
        // exact.
        TestHomes.addActions(p, MAKE);
        // A .fail file beside the make tool makes its next call fail.
        new File(make + ".fail").createNewFile();
        // Without -silent the launcher prompts twice; the answers are y and then n, and after the
        // failed make the home must end up as it was before the apply.
        Launch.stdin = "y\nn\n";

        Launch.Result r = opatch("apply", p.getPath(), "-oh", home.getPath());
        assertNotEquals(r.toString(), 0, r.code);
        // OUI-67037 is the message code the output must contain.
        assertTrue(r.toString(), r.out.contains("OUI-67037"));
        assertEquals(before, state());
        // the failed make, then the restore's make
        assertEquals(2, read(new File(make + ".log")).split("\n").length);
    }

    @Test
    public void sharedLibraryActionUpdatesTheJarAndRollbackRestoresIt() throws Exception
    {
        // A jar whose two entries each hold "old <name>", so a replaced class can be told apart
        // from one left alone.
        File jar = new File(home, "modules/a.jar");
        jar.getParentFile().mkdirs();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(jar)))
        {
            for (String e : new String[]{"p/A.class", "p/B.class"})
            {
                z.putNextEntry(new ZipEntry(e));
                z.write(("old " + e).getBytes());
            }
        }
        // The raw bytes are kept so rollback can be checked for a byte-identical jar, not just for
        // matching entries.
        byte[] original = Files.readAllBytes(jar.toPath());
        File p = patch("100", SERVER);
        // The new class goes under files/modules/a.jar/ followed by its entry name, p/A.class.
        TestHomes.write(new File(p, "files/modules/a.jar/p/A.class"), "new A");
        // %ORACLE_HOME% in path stands for the home, so the action points at modules/a.jar, with
        // p/A.class as the entry to replace.
        TestHomes.addActions(p, "<sharedlibrary name=\"lib1\" path=\"%ORACLE_HOME%/modules\" jarName=\"a.jar\""
                                + " className=\"p/A.class\"/>");

        Launch.Result r = opatch("apply", p.getPath(), "-oh", home.getPath(), "-silent");
        assertEquals(r.toString(), 0, r.code);
        try (ZipFile z = new ZipFile(jar))
        {
            assertEquals("new A", new String(z.getInputStream(z.getEntry("p/A.class")).readAllBytes()));
            // B keeps its old bytes because only the class named by the action is replaced.
            assertEquals("old p/B.class", new String(z.getInputStream(z.getEntry("p/B.class")).readAllBytes()));
        }

        r = opatch("rollback", "-id", "100", "-oh", home.getPath(), "-silent");
        assertEquals(r.toString(), 0, r.code);
        assertArrayEquals(original, Files.readAllBytes(jar.toPath()));

        // the core jar action of an installed patch conflicts with a patch on the same jar
        File p101 = patch("101", SERVER);
        TestHomes.write(new File(p101, "files/modules/a.jar/p/A.class"), "new A");
        TestHomes.addActions(p101, "<jar jarName=\"a.jar\" path=\"%ORACLE_HOME%/modules\" className=\"p/A.class\"/>");
        // Once installed with a jar action, 101 owns modules/a.jar, so applying 100 again on the
        // same jar is refused with code 74.
        assertEquals(0, opatch("apply", p101.getPath(), "-oh", home.getPath(), "-silent").code);
        r = opatch("apply", p.getPath(), "-oh", home.getPath(), "-silent");
        assertTrue(r.toString(), r.code == 74 && r.out.contains("conflicts with the installed patch 101 on: modules/a.jar."));
    }

    /**
     * Builds patch <id> whose files folder holds app<id>.oar, a zip in which each given entry
     * contains the id. It also adds a dbpkg action for the PKG_X body from rdbms/admin and an oar
     * action on that archive for application app, version 1.
     */
    private File oarPatch(String id, String... entries) throws Exception
    {
        File p = patch(id, SERVER);
        new File(p, "files").mkdirs();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(p, "files/app" + id + ".oar"))))
        {
            for (String e : entries)
            {
                z.putNextEntry(new ZipEntry(e));
                z.write(id.getBytes());
            }
        }
        // Every patch built here carries the same dbpkg action, so any two of them clash on
        // PKG_X:BODY as well as on their archive entries.
        TestHomes.addActions(p, "<dbpkg name=\"PKG_X\" file=\"x.plb\" type=\"BODY\" file_path=\"rdbms/admin\"/>",
                             "<oar file=\"app" + id + ".oar\" application=\"app\" version=\"1\" compatible=\"true\"/>");
        return p;
    }

    @Test
    public void dbpkgAndOarActionsDetectConflictsWithInstalledPatches() throws Exception
    {
        // 100's archive holds a/one.xml; 200's holds a/one.xml and a/two.xml. Both also contain
        // META-INF/MANIFEST.MF.
        File p100 = oarPatch("100", "META-INF/MANIFEST.MF", "a/one.xml");
        assertEquals(0, opatch("apply", p100.getPath(), "-oh", home.getPath(), "-silent").code);
        File p200 = oarPatch("200", "META-INF/MANIFEST.MF", "a/one.xml", "a/two.xml");

        Launch.Result r = opatch("apply", p200.getPath(), "-oh", home.getPath(), "-silent");
        assertEquals(r.toString(), 74, r.code);
        // The package shows as name:type. The archive entries listed are 200's entries other than
        // META-INF/MANIFEST.MF, and they include a/two.xml even though 100 lacks it.
        assertTrue(r.toString(), r.out.contains("Patch 200 conflicts with the installed patch 100 on: PKG_X:BODY, a/one.xml,a/two.xml."));

        File p300 = patch("300", SERVER);
        // An oar action with no file attribute makes the apply fail with a message about a null
        // OAR file name.
        TestHomes.addActions(p300, "<oar application=\"app\" version=\"1\" compatible=\"true\"/>");
        r = opatch("apply", p300.getPath(), "-oh", home.getPath(), "-silent");
        assertTrue(r.toString(), r.code != 0 && r.out.contains("The OAR file name value is null"));
    }

    @Test
    public void autoInAMiddlewareHomeAppliesAndRollsBackLocally() throws Exception
    {
        // bea_home=true in inventory/home.properties makes this a middleware home; there, -auto
        // reports No deployment step and still patches and restores the files locally.
        TestHomes.write(new File(home, "inventory/home.properties"), "bea_home=true\n");
        File p = patch("100", SERVER, "lib/x.txt");
        Launch.Result r = opatch("apply", p.getPath(), "-oh", home.getPath(), "-silent", "-auto");
        assertEquals(r.toString(), 0, r.code);
        assertTrue(r.toString(), r.out.contains("No deployment step"));
        assertEquals("100:lib/x.txt\n", read(new File(home, "lib/x.txt")));
        r = opatch("rollback", "-id", "100", "-oh", home.getPath(), "-silent", "-auto");
        assertEquals(r.toString(), 0, r.code);
        assertEquals("original\n", read(new File(home, "lib/x.txt")));
    }
}
