/*
 * Checks in this JVM the rules that the read-only jobs rely on: how a base directory or base-list
 * file expands into system patch locations, how cluster nodes are ordered, how homes are sorted,
 * and how home locations are validated. Each test starts from the homes that TestHomes.grid lays
 * out under a fresh temporary folder, and publishes their locations as system properties. The
 * system properties and the static flags of GIPatchingPrereq are shared by the whole JVM. So setUp
 * rewrites them before every test, and parse resets the flags after each read.
 */
package oracle.opatch.gi;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import model.common.OracleHome;

import oracle.opatch.CmdLineParser;
import oracle.opatch.Crs;
import oracle.opatch.OPatchEnv;
import oracle.opatch.TestHomes;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules the read-only opatchauto jobs rest on, in this JVM on the homes of TestHomes.grid.
 */
public class GIRulesTest
{
    /**
     * Gives each test a new folder, which JUnit deletes afterwards, so homes and zips never carry
     * over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File t;

    @Before
    public void setUp() throws Exception
    {
        t = tmp.getRoot();
        // Publishes every key and value from TestHomes.grid as a system property, so code that
        // looks up its locations there finds the temporary homes.
        for (Map.Entry<String, String> e : TestHomes.grid(t).entrySet())
        {
            System.setProperty(e.getKey(), e.getValue());
        }
        // Moves the JVM temp directory into the test folder; the expanded zip asserted below
        // (opatch_unzip/b) is expected to land there.
        System.setProperty("java.io.tmpdir", t.getPath());
        System.setProperty("OPatch.AUTO", "true");
        OPatchEnv.setOracleHome(new File(t, "grid").getPath());
    }

    /**
     * Reads the locations gathered from the last phbasedir or phbasefile call, then calls both
     * unset methods, so each later call in a test is read on its own.
     */
    private String[] parse() throws Exception
    {
        Method m = GIPatchingPrereq.class.getDeclaredMethod("parseBaseDirListFile");
        // Needed because the method is looked up with getDeclaredMethod; without it a private
        // method would make invoke throw IllegalAccessException.
        m.setAccessible(true);
        // The null receiver works only because the method is static.
        String[] locs = (String[]) m.invoke(null);
        GIPatchingPrereq.unsetBaseDirProvided();
        GIPatchingPrereq.unsetPatchBaseFileProvided();
        return locs;
    }

    @Test
    public void baseDirAndBaseFileListTheSystemPatches() throws Exception
    {
        File d = new File(t, "base");
        File a = TestHomes.bundle(new File(d, "a"), "11:crs:oracle.crs:lib/a.txt");
        TestHomes.bundle(new File(t, "zipped/b"), "12:crs:oracle.crs:lib/b.txt");
        // Builds b.zip from the tree zipped/b with names relative to zipped, so every entry starts
        // with "b/"; the expected expanded folder opatch_unzip/b relies on that prefix.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(d, "b.zip"))))
        {
            for (File f : Files.walk(new File(t, "zipped/b").toPath()).map(p -> p.toFile()).toArray(File[]::new))
            {
                // A directory gets a trailing slash, the zip mark for a folder entry; the folder
                // zipped/b becomes the entry "b/".
                String name = new File(t, "zipped").toPath().relativize(f.toPath()) + (f.isDirectory() ? "/" : "");
                zip.putNextEntry(new ZipEntry(name));
                if (f.isFile())
                {
                    // Only files carry bytes; a directory entry stays empty.
                    zip.write(Files.readAllBytes(f.toPath()));
                }
            }
        }
        TestHomes.write(new File(d, "notes.txt"), "not a patch\n");

        // a directory: its sub-directories and expanded zips, in name order; plain files skipped
        GIPatchingPrereq.phbasedir(d.getPath());
        // a sorts before b, and the zip counts under its expanded name in the temp directory;
        // notes.txt does not appear.
        assertEquals(Arrays.asList(a.getPath(), new File(t, "opatch_unzip/b").getPath()), Arrays.asList(parse()));
        // a directory that is itself a system patch stands alone
        GIPatchingPrereq.phbasedir(a.getPath());
        assertEquals(Arrays.asList(a.getPath()), Arrays.asList(parse()));

        // a file: a system patch line once, a plain directory line as its sub-directories
        File list = new File(t, "list.txt");
        // Holds a, an empty line, a again, then the plain directory zipped; the expected result
        // has a once and then zipped/b, the only sub-directory of zipped.
        TestHomes.write(list, a + "\n\n" + a + "\n" + new File(t, "zipped") + "\n");
        GIPatchingPrereq.phbasefile(list.getPath());
        assertEquals(Arrays.asList(a.getPath(), new File(t, "zipped/b").getPath()), Arrays.asList(parse()));
        // a plain directory listed twice, or beside one of its own patches, adds each patch once
        TestHomes.write(list, new File(t, "zipped") + "\n" + new File(t, "zipped/b") + "\n" + new File(t, "zipped") + "\n");
        GIPatchingPrereq.phbasefile(list.getPath());
        assertEquals(Arrays.asList(new File(t, "zipped/b").getPath()), Arrays.asList(parse()));
    }

    @Test
    public void crsListsTheLocalNodeFirstThenTheOthersByName() throws Exception
    {
        // local_node N2 and nodes n3,N1,n2 differ in case. The expected n2, n1, n3 shows that
        // names are lowercased, the local node comes first and is not repeated, and the rest
        // follow in name order.
        TestHomes.write(new File(t, "etc/oracle/clusterware.properties"), "grid_home=" + new File(t, "grid")
                        + "\nmode=cluster\nlocal_node=N2\nnodes=n3,N1,n2\n");
        String grid = new File(t, "grid").getPath();
        assertEquals(Arrays.asList("n2", "n1", "n3"), Arrays.asList(Crs.getInstance(grid).getClusterNodeList(grid)));
    }

    @Test
    public void homeComparatorPutsTheGridHomeFirstThenSortsByPath()
    {
        // The crs home has the largest path (/u09/grid) yet must sort first; the two rac homes
        // then follow in path order, /u01 before /u02.
        List<OracleHome> homes = new ArrayList<OracleHome>();
        for (String h : new String[]{"rac:/u02/db", "crs:/u09/grid", "rac:/u01/db"})
        {
            OracleHome oh = new OracleHome();
            // Splits "type:path", so "rac:/u02/db" gives type rac and path /u02/db.
            oh.setHomeType(h.split(":")[0]);
            oh.setPath(h.split(":")[1]);
            homes.add(oh);
        }
        Collections.sort(homes, new GIPatchingPrereq.HomeComparator());
        assertEquals("/u09/grid /u01/db /u02/db",
                     homes.get(0).getPath() + " " + homes.get(1).getPath() + " " + homes.get(2).getPath());
    }

    /**
     * Parses the arguments into the static command-line state first, then builds a fresh apply
     * session for the grid home and returns the validator's verdict. Any reason is appended to the
     * caller's builder.
     */
    private boolean homesValid(StringBuilder message, String... args)
    {
        CmdLineParser.parse(args);
        GIPatchingSessionInfo info = new GIPatchingSessionInfo(new File(t, "grid").getPath(), GIPatching.GIPatchingOperation.APPLY);
        return GISessionValidator.checkHomeLocations(info, message);
    }

    @Test
    public void validatorWantsSrvctlInDatabaseHomesAndAGridOrDatabaseHomeWithOh() throws Exception
    {
        StringBuilder message = new StringBuilder();
        File db = new File(t, "db");
        // The db home passes while its bin/srvctl stub exists.
        assertTrue(homesValid(message, "apply", "-database", "orcl"));
        new File(db, "bin/srvctl").delete();
        assertFalse(homesValid(message, "apply", "-database", "orcl"));
        // The same builder collects text from every call; only the failing call is expected to add
        // the line naming db.
        assertTrue(message.toString(), message.toString().contains("This is not a valid Oracle Home - " + db));

        // Even with the grid's own srvctl removed, -oh grid is still accepted, while -oh naming db
        // (still without srvctl) is rejected.
        new File(t, "grid/bin/srvctl").delete();
        assertTrue(homesValid(message, "apply", "-oh", new File(t, "grid").getPath()));
        assertFalse(homesValid(message, "apply", "-oh", db.getPath()));
    }
}
