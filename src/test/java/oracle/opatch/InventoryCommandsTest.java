/*
 * Runs the read-only commands through the launcher against homes built in a temporary folder. One
 * home has two products and patches 100 and 200 installed, and a second home is empty. The tests
 * check exit codes, printed text and column layout, the file lsinventory saves, and the report
 * compare makes from two inventory XML files built by inventory().
 */
package oracle.opatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The read-only commands through the launcher: version, lsinventory, lspatches, query, compare.
 */
public class InventoryCommandsTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File p100;
    private File home;
    private File empty;

    @Before
    public void setUp() throws Exception
    {
        // Each patch carries two bugs in id:description form; 100 changes lib/a.txt and 200
        // changes lib/b.txt.
        String[] comps = {"oracle.server:12.1.0.2.0"};
        p100 = TestHomes.patch(tmp.newFolder("p100"), "100", new String[]{"100:FIRST FIX", "101:SECOND FIX"},
                               comps, "lib/a.txt");
        File p200 = TestHomes.patch(tmp.newFolder("p200"), "200", new String[]{"200:THIRD FIX", "201:FOURTH FIX"},
                                    comps, "lib/b.txt");
        // Both patches are installed into a home with two components; the empty home has no
        // components and no patches.
        home = TestHomes.home(tmp.newFolder("H"), new String[]{"oracle.server:12.1.0.2.0", "oracle.client:12.1.0.2.0"},
                              p100, p200);
        empty = TestHomes.home(tmp.newFolder("E"), new String[0]);
    }

    private Launch.Result opatch(String... args) throws Exception
    {
        return Launch.opatch(null, args);
    }

    @Test
    public void versionChecksTheInstallerVersion() throws Exception
    {
        assertEquals(0, opatch("version", "-oh", home.getPath()).code);
        TestHomes.write(new File(home, "oui/oui.properties"), "version=10.1.0.5\n");
        Launch.Result r = opatch("version", "-oh", home.getPath());
        assertNotEquals(r.toString(), 0, r.code);
        assertTrue(r.toString(), r.out.contains("installer version 10.2 or later") && r.out.contains("10.1.0.5"));
    }

    @Test
    public void lsinventoryListsProductsAndPatchesAndWritesThemToItsFile() throws Exception
    {
        Launch.Result r = opatch("lsinventory", "-oh", home.getPath());
        assertEquals(r.toString(), 0, r.code);
        String[] expected = {"oracle.server", "oracle.client", "Patch  100", "Patch  200", "100  FIRST FIX",
                             "201  FOURTH FIX", "There are 2 products"};
        // lsinventory leaves exactly one file in cfgtoollogs/opatch/lsinv, and each expected
        // string must appear both in that file and in the printed output.
        File[] files = new File(home, "cfgtoollogs/opatch/lsinv").listFiles();
        assertEquals(1, files.length);
        String saved = new String(Files.readAllBytes(files[0].toPath()));
        for (String s : expected)
        {
            assertTrue(s + "\n" + r, r.out.contains(s) && saved.contains(s));
        }
        // 200 is listed before 100.
        assertTrue(r.out.indexOf("Patch  200") < r.out.indexOf("Patch  100"));

        r = opatch("lsinventory", "-oh", empty.getPath());
        assertEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("There are no Interim patches installed"));

        // entries of one component merge; the highest version is taken as numbers, not as text
        File twice = TestHomes.home(tmp.newFolder("D"), new String[]{"oracle.db:10.2.0.1.0", "oracle.db:9.2.0.1.0",
                                                                       "oracle.db:9.5.0.1.0"});
        r = opatch("lsinventory", "-oh", twice.getPath());
        // The three oracle.db entries count as one product, and 10.2.0.1.0 is reported: compared
        // as numbers 10 beats 9, whereas as text "9" would sort after "1".
        assertTrue(r.out, r.out.contains("There are 1 products") && r.out.contains("10.2.0.1.0"));
    }

    @Test
    public void lspatchesListsPatchesAndChecksTheOnesAskedFor() throws Exception
    {
        Launch.Result r = opatch("lspatches", "-oh", home.getPath());
        assertEquals(r.toString(), 0, r.code);
        // Each line reads "<id>;Patch <id>", in the same order as lsinventory, 200 first.
        assertTrue(r.out, r.out.startsWith("200;Patch 200\n100;Patch 100\n"));

        r = opatch("lspatches", "-oh", empty.getPath());
        assertTrue(r.out, r.code == 0 && r.out.contains("There are no Interim patches installed"));

        // Asking for 100 and 300 exits with 1 and names 300 as the one not installed.
        r = opatch("lspatches", "-oh", home.getPath(), "-id", "100,300");
        assertEquals(r.toString(), 1, r.code);
        assertTrue(r.out, r.out.contains("not installed") && r.out.contains(": 300"));

        // -ph compares the patch's files with the home. Matching files give 0, while a changed
        // lib/a.txt gives 3 and the output names the file.
        assertEquals(0, opatch("lspatches", "-oh", home.getPath(), "-ph", p100.getPath()).code);
        TestHomes.write(new File(home, "lib/a.txt"), "changed\n");
        r = opatch("lspatches", "-oh", home.getPath(), "-ph", p100.getPath());
        assertEquals(r.toString(), 3, r.code);
        assertTrue(r.out, r.out.contains("lib/a.txt"));
    }

    @Test
    public void queryPrintsThePatchOrFails() throws Exception
    {
        Launch.Result r = opatch("query", p100.getPath(), "-oh", home.getPath());
        assertEquals(r.toString(), 0, r.code);
        for (String s : new String[]{"Patch ID            : 100", "Patch 100", "101  SECOND FIX",
                                     "oracle.server  12.1.0.2.0"})
        {
            assertTrue(s + "\n" + r, r.out.contains(s));
        }

        // The temporary root holds no patch, so query fails.
        r = opatch("query", tmp.getRoot().getPath(), "-oh", home.getPath());
        assertNotEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("QuerySession failed: No patch found"));
    }

    /**
     * Builds an inventory XML from arguments of the form patchId:bug:bug..., where each bug gets
     * the description "bug <id>", and closes with one patchset carrying the given id. Example:
     * "100:100:101" gives patch 100 with bugs 100 and 101.
     */
    private static String inventory(String patchset, String... patches)
    {
        StringBuffer xml = new StringBuffer("<InventoryInstance xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                                            + "<patches>");
        for (String p : patches)
        {
            String[] f = p.split(":");
            xml.append("<patch xsi:type=\"patch\"><patchID>").append(f[0]).append("</patchID>");
            for (int i = 1; i < f.length; i++)
            {
                xml.append("<bug><id>").append(f[i]).append("</id><description>bug ").append(f[i]);
                xml.append("</description></bug>");
            }
            xml.append("</patch>");
        }
        xml.append("</patches><patchsets><patchset xsi:type=\"ouiComponent\"><id>").append(patchset);
        return xml.append("</id><name>set</name></patchset></patchsets></InventoryInstance>").toString();
    }

    @Test
    public void compareReportsBugsPatchsetMismatchAndBadFiles() throws Exception
    {
        File src = tmp.newFile("src.xml");
        File dest = tmp.newFile("dest.xml");
        TestHomes.write(src, inventory("ps.db", "100:100:101"));
        TestHomes.write(dest, inventory("ps.db", "200:100:200"));
        Launch.Result r = opatch("compare", "-oh", home.getPath(), "-source", src.getPath(), "-dest", dest.getPath());
        assertEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("Bug Present In      Bug ID"));
        // The columns are where the bug is found, its id, its description and the patches that
        // hold it; bug 100 is in both files, so it lists patches 100,200.
        assertTrue(r.out, r.out.contains("ONLY_IN_SOURCE      101         bug 101                  100"));
        assertTrue(r.out, r.out.contains("ONLY_IN_DEST        200         bug 200                  200"));
        assertTrue(r.out, r.out.contains("SOURCE_AND_DEST     100         bug 100                  100,200"));

        // Only the patchset id differs; compare still exits with 0 but warns that the patchset
        // versions differ and names ps.other.
        TestHomes.write(dest, inventory("ps.other", "200:100:200"));
        r = opatch("compare", "-oh", home.getPath(), "-source", src.getPath(), "-dest", dest.getPath());
        assertEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("does not have the same patchset version") && r.out.contains("ps.other"));

        // An unterminated XML file makes compare exit with 5.
        TestHomes.write(dest, "<InventoryInstance><patches>");
        r = opatch("compare", "-oh", home.getPath(), "-source", src.getPath(), "-dest", dest.getPath());
        assertEquals(r.toString(), 5, r.code);
        assertTrue(r.out, r.out.contains("The inventory files to compare cannot be read."));
    }

    @Test
    public void lsinventorySavesCompareInput() throws Exception
    {
        File h = tmp.newFile("h.xml");
        File e = tmp.newFile("e.xml");
        // Adds prereqPatch, prereqBug and platform elements to patch 100's patch.xml in the home.
        File xml = new File(home, "inventory/patches/100/patch.xml");
        TestHomes.write(xml, new String(Files.readAllBytes(xml.toPath())).replace("</patch>",
                        "<prereqPatch id=\"50\"/><prereqBug id=\"1234\"/><platform id=\"226\" desc=\"Linux x86-64\"/></patch>"));
        assertEquals(0, opatch("lsinventory", "-oh", home.getPath(), "-xml", h.getPath()).code);
        String saved = new String(Files.readAllBytes(h.toPath()));
        // The prereq bug is saved as element text, and the platform's desc attribute becomes a
        // description element.
        assertTrue(saved, saved.contains("<prereqBug>1234</prereqBug>") && saved.contains("<description>Linux x86-64</description>"));
        assertEquals(0, opatch("lsinventory", "-oh", empty.getPath(), "-xml", e.getPath()).code);
        // Files saved by lsinventory -xml work as compare input: comparing the patched home with
        // the empty one shows bug 201, from patch 200, only in the source.
        Launch.Result r = opatch("compare", "-oh", home.getPath(), "-source", h.getPath(), "-dest", e.getPath());
        assertEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("ONLY_IN_SOURCE      201         FOURTH FIX               200"));
    }
}
