/*
 * Checks the inventory rules against homes built on disk. home() builds a fixture home through
 * TestHomes and replaces its components.xml with the given XML fragment. It also makes that home
 * the process-wide OPatchEnv home, so the most recently built home is the current one. load()
 * reads a home through GenericInventory. The tests cover which version counts as highest, how
 * entries sharing an id are merged and sorted, how InventoryInstance translates patches and
 * components, and how compare sorts bugs.
 */
package oracle.opatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import model.common.FlexibleDataType;
import model.common.OUIComponent;
import model.common.Patch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules the inventory jobs rest on: InstalledComponent's version choice, merging and order,
 * InventoryInstance's translation, compare's categorisation.
 */
public class InventoryRulesTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * TestHomes.home gets no components, so the fragment passed here becomes the whole component
     * list. Any patches are still installed, in the order given.
     */
    private File home(String dir, String components, File... patches) throws Exception
    {
        File h = TestHomes.home(tmp.newFolder(dir), new String[0], patches);
        TestHomes.write(new File(h, "inventory/components.xml"), "<components>" + components + "</components>");
        OPatchEnv.setOracleHome(h.getPath());
        return h;
    }

    private static InstalledComponent[] load(File h)
    {
        // load() has to run before getInstalledComponents. The array comes back already in sorted
        // order, which the merge test depends on.
        OracleHomeInventory inv = GenericInventory.createInstance(h.getPath(), "", null);
        inv.load();
        return inv.getInstalledComponents();
    }

    @Test
    public void versionComesFromTheInstallIdUnlessMiniPatchsetsAreOn() throws Exception
    {
        // In the first load oui.properties holds only the version. The highest version then equals
        // the installed one even when a highest attribute is present, so a gives 1.0, not 1.5.
        File h = home("H", "<component id=\"a\" version=\"1.0\" highest=\"1.5\"/>"
                           + "<component id=\"b\" version=\"2.0\" highest=\"2.5\" patchset=\"ps\"/>");
        InstalledComponent[] c = load(h);
        assertEquals("1.0", c[0].getHighestVersion());
        assertEquals("2.0", c[1].getHighestVersion());

        // Once mini_patchset=true, a takes its highest attribute (1.5). b stays at its installed
        // 2.0 because of its patchset attribute, and getVersion keeps the installed version.
        TestHomes.write(new File(h, "oui/oui.properties"), "version=12.1\nmini_patchset=true\n");
        c = load(h);
        assertEquals("1.5", c[0].getHighestVersion());
        assertEquals("2.0", c[1].getHighestVersion());
        assertEquals("1.0", c[0].getVersion());
    }

    @Test
    public void sameIdIsMergedWithTheHighestEntrysDataAndComponentsSortByNameThenVersion() throws Exception
    {
        // The two a entries (2.0 and 1.0) merge into one component. Its versions are listed
        // ascending, while its name, highest version and languages come from the 2.0 entry; langs
        // "de" becomes Locale.GERMAN.
        File h = home("H", "<component id=\"a\" version=\"2.0\" langs=\"de\"><name>A new</name></component>"
                           + "<component id=\"a\" version=\"1.0\" langs=\"en\"><name>A old</name></component>"
                           + "<component id=\"b\" version=\"1.0\"><name>b</name></component>");
        InstalledComponent[] c = load(h);
        assertEquals(2, c.length);
        assertArrayEquals(new String[]{"1.0", "2.0"}, c[0].getVersions());
        assertEquals("A new", c[0].getName());
        assertEquals("2.0", c[0].getHighestVersion());
        assertEquals(Arrays.asList(Locale.GERMAN), c[0].getLanguages());

        // For names "X", "x" and "a", the expected order is a, then x 10.0, then X 9.0. A plain
        // case-sensitive name order would put "X" before "a", so the comparison is not that.
        InstalledComponent x9 = new InstalledComponent("X", new String[]{"9.0"}, true);
        InstalledComponent x10 = new InstalledComponent("x", new String[]{"10.0"}, true);
        InstalledComponent a = new InstalledComponent("a", new String[]{"1.0"}, true);
        InstalledComponent[] sorted = {x9, x10, a};
        Arrays.sort(sorted);
        assertArrayEquals(new InstalledComponent[]{a, x10, x9}, sorted);
    }

    @Test
    public void inventoryInstanceTranslatesPatchesComponentsAndPatchsets() throws Exception
    {
        // Patch 100 fixes bugs 100 and 101, requires a:1.0 and carries one file, lib/x.txt.
        File p = TestHomes.patch(tmp.newFolder("p100"), "100", new String[]{"100:FIRST", "101:SECOND"},
                                 new String[]{"a:1.0"}, "lib/x.txt");
        // Type 4 marks ps as a patchset, so it appears in getPatchSetsListInOrder. It still counts
        // among the two components.
        File h = home("H", "<component id=\"a\" version=\"1.0\" langs=\"en_US\"/>"
                           + "<component id=\"ps\" version=\"1.0.5\" type=\"4\"><name>Set 5</name></component>", p);
        InventoryInstance ii = new InventoryInstance(h.getPath());

        // The fixture registers each home in an oraInventory folder beside the home's directory,
        // which here is the temporary root.
        assertEquals(new File(tmp.getRoot(), "oraInventory").getAbsolutePath(), ii.oracleHome.getInventoryLocation());
        assertEquals("oneoff", ii.oracleHome.getPatchingModel());
        assertEquals(2, ii.getComponentsList().size());
        // The en_US entry in langs is reported as language "en" only.
        assertEquals(Arrays.asList("en"), ((OUIComponent) ii.getComponentsList().get(0)).getInstalledLanguage());
        List sets = ii.getPatchSetsListInOrder();
        assertEquals(1, sets.size());
        assertEquals("Set 5", ((OUIComponent) sets.get(0)).getName());

        // Patches are keyed by patch id. The unique id is "9" plus the id, as the fixture writes
        // it, and the applied date is read from the applied.properties the fixture wrote.
        Patch patch = (Patch) ii.getPatchesHashMap().get("100");
        assertEquals("9100", patch.getUniquePatchID());
        assertEquals("2024-01-01 10:00:00", patch.getAppliedDate());
        assertEquals(Arrays.asList("lib/x.txt"), patch.getFile());
        // Bugs keep their order from patch.xml, so index 1 is the second bug, 101.
        FlexibleDataType bug = patch.getBug().get(1);
        assertEquals("101", bug.getId());
        assertEquals("SECOND", bug.getDescription());
        assertEquals("a", patch.getRequiredComponent().get(0).getId());
    }

    @Test
    public void compareSplitsBugsByHomeAndRefusesDifferentPatchsets() throws Exception
    {
        // Both homes share this patchset component. calculateDiff refuses homes whose patchsets
        // differ, as the end of this test shows.
        String set = "<component id=\"ps\" version=\"1.0.5\" type=\"4\"/>";
        String[] comps = {"a:1.0"};
        // The source patch fixes bugs 100 and 101, and the destination patch fixes 100 and 200.
        File src = home("S", set, TestHomes.patch(tmp.newFolder("p100"), "100",
                                                  new String[]{"100:x", "101:y"}, comps));
        File dest = home("D", set, TestHomes.patch(tmp.newFolder("p200"), "200",
                                                   new String[]{"100:x", "200:z"}, comps));
        CompareInventorySession compare = new CompareInventorySession("compare", true);
        CompareInventorySession.CompareOutput out = compare.calculateDiff(new InventoryInstance(src.getPath()),
                                                                          new InventoryInstance(dest.getPath()));
        // 101 is only in the source, 200 only in the destination, and 100 in both; each list holds
        // exactly one bug.
        assertEquals("101", out.getBugsInSrcNotDest().get(0).getBugID());
        assertEquals("200", out.getBugsInDestNotSrc().get(0).getBugID());
        assertEquals("100", out.getBugsInSrcAndDest().get(0).getBugID());
        // The bug map lists, for each bug, the ids of the patches that fix it, so bug 100 maps to
        // patches 100 and 200.
        assertEquals(Arrays.asList("100", "200"), out.getBugMap().get("100"));
        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(out.getBugsInSrcNotDest().size(),
                     out.getBugsInDestNotSrc().size(), out.getBugsInSrcAndDest().size()));

        // This home's patchset version is 1.0.6 against 1.0.5, so the diff must throw.
        File other = home("O", "<component id=\"ps\" version=\"1.0.6\" type=\"4\"><name>other</name></component>");
        try
        {
            compare.calculateDiff(new InventoryInstance(src.getPath()), new InventoryInstance(other.getPath()));
            fail();
        }
        catch (RuntimeException e)
        {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Patchsets of source and destination OH do not match"));
        }
    }
}
