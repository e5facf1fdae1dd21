/*
 * Calls OPatchSession, PatchObject and PrereqAPI methods directly, without the launcher, on a home
 * built in a temporary folder. setUp points the static OPatchEnv at the new home and empties
 * OPatchSession's two static restore lists. Those lists outlive a single test, and restoreMake,
 * restorePatchgen and restoreOH read them. Tests fill the lists by hand, call a restore method,
 * and then check which records survive a failure and which are dropped. The prerequisite test
 * builds patches that overlap on purpose and reads the result status and message of each PrereqAPI
 * check.
 */
package oracle.opatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import oracle.opatch.opatchactions.recordAction;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqResult;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules apply, rollback, restore, napply and prereq rest on: runMake's rewriting of the make
 * file, restoreMake, restorePatchgen, restoreOH's order, the wrapping of plug-in restore
 * failures, the prerequisite checks.
 */
public class ApplyRulesTest
{
    /**
     * Same single component as the launcher tests, so the patches match the home.
     */
    static final String[] SERVER = ApplyCommandsTest.SERVER;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File home;

    @Before
    public void setUp() throws Exception
    {
        home = TestHomes.home(tmp.newFolder("H"), SERVER);
        // OPatchEnv holds the home statically, so it is set again for each new temporary home.
        OPatchEnv.setOracleHome(home.getPath());
        // Both lists are static and would still hold records from an earlier test.
        OPatchSession.backupMakeActionsForRestore.clear();
        OPatchSession.backupPatchGenPatchesForRestore.clear();
    }

    private String oh()
    {
        return home.getPath();
    }

    private PatchObject patch(String id, String[] components, String... files) throws Exception
    {
        // Folder p<id>, with no bug entries.
        return new PatchObject(TestHomes.patch(tmp.newFolder("p" + id), id, new String[0], components, files).getPath());
    }

    @Test
    public void runMakeRewritesEachLineAndCollectsEveryFailure() throws Exception
    {
        new File(home, "d").mkdirs();
        // Path of the manual make file for session 1_x under this home.
        String file = OPatchEnv.getManualMakeFile(oh(), "1_x");
        OPatchSession.runMake(oh(), "1_x");   // no make file: nothing to do
        // Five lines: the first and fourth succeed and each write a file, the second and fifth
        // exit nonzero, and the third has no command.
        TestHomes.write(new File(file), "cd $ORACLE_HOME/d;echo one > out1 ORACLE_HOME=$ORACLE_HOME\n"
                        + "cd $ORACLE_HOME/d;exit 3 $ORACLE_HOME\n"
                        + "a line without a command\n"
                        + "cd $ORACLE_HOME/d;echo two > out2 $ORACLE_HOME kept\n"
                        + "cd $ORACLE_HOME/d;false $ORACLE_HOME\n");
        try
        {
            // runMake keeps going past failing lines, then throws one Error that lists each failed
            // line as written, with $ORACLE_HOME unexpanded, together with the make file's path.
            OPatchSession.runMake(oh(), "1_x");
            fail();
        }
        catch (Error e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("cd $ORACLE_HOME/d;exit 3 $ORACLE_HOME\n"
                                                               + "cd $ORACLE_HOME/d;false $ORACLE_HOME\n"));
            assertTrue(e.getMessage(), e.getMessage().contains(file));
        }
        // $ORACLE_HOME is replaced by the home path before a line runs, so echo writes that path
        // into the file.
        assertEquals("one ORACLE_HOME=" + oh() + "\n", ApplyCommandsTest.read(new File(home, "d/out1")));
        // The fourth line ran after the second had failed, so a failure does not stop the
        // remaining lines.
        assertEquals("two " + oh() + " kept\n", ApplyCommandsTest.read(new File(home, "d/out2")));
    }

    @Test
    public void restoreMakeKeepsItsRecordOnFailureAndDropsItWithoutSystemWrites() throws Exception
    {
        // A make action whose makefile path no/x.mk is not in the home, so restoring it fails.
        OPatchSession.backupMakeActionsForRestore.add(new MakeAction(new PatchComponent("c", "1"), "no/x.mk", "all", 1));
        try
        {
            OPatchSession.restoreMake(oh(), "1_x");
            fail();
        }
        catch (Error e)
        {
            // The failure message names the manual make file for the session.
            assertTrue(e.getMessage(), e.getMessage().contains(OPatchEnv.getManualMakeFile(oh(), "1_x")));
        }
        // A failed restore leaves the record in the list.
        assertEquals(1, OPatchSession.backupMakeActionsForRestore.size());
        // With report mode on, restoreMake writes nothing to the system and still clears the list;
        // report mode is static, so it is switched off again right after.
        OPatchEnv.setReport(true);
        OPatchSession.restoreMake(oh(), "1_x");
        OPatchEnv.setReport(false);
        assertTrue(OPatchSession.backupMakeActionsForRestore.isEmpty());
    }

    @Test
    public void restorePatchgenUndoesWhatRan() throws Exception
    {
        // A patchgen tool inside the home logs its calls to bin/patchgen.log.
        File patchgen = TestHomes.tool(new File(home, "bin/patchgen"));
        PatchObject po = patch("100", SERVER);
        // A record is an Object[] of the patch and a Boolean; for this TRUE record in an NApply
        // session, the restore calls rollback -pi 100 and then drops the record.
        OPatchSession.backupPatchGenPatchesForRestore.add(new Object[]{po, Boolean.TRUE});
        OPatchSession.restorePatchgen(oh(), "NApply");
        assertTrue(ApplyCommandsTest.read(new File(patchgen + ".log")).endsWith(" rollback -pi 100\n"));
        assertTrue(OPatchSession.backupPatchGenPatchesForRestore.isEmpty());

        // A FALSE record with patchgen set to fail: the Error leaves the record in the list.
        OPatchSession.backupPatchGenPatchesForRestore.add(new Object[]{po, Boolean.FALSE});
        new File(patchgen + ".fail").createNewFile();
        try
        {
            OPatchSession.restorePatchgen(oh(), "rollback");
            fail();
        }
        catch (Error e)
        {
            assertEquals(1, OPatchSession.backupPatchGenPatchesForRestore.size());
        }
        try
        {
            // A session name restorePatchgen does not handle raises a RuntimeException that quotes
            // the name.
            OPatchSession.restorePatchgen(oh(), "lsinventory");
            fail();
        }
        catch (RuntimeException e)
        {
            assertTrue(e.getMessage().contains("\"lsinventory\" an unsupported session"));
        }
    }

    @Test
    public void restoreOHPutsBackFilesThenNormalActionsThenRelinkThenDelayedActions() throws Exception
    {
        TestHomes.tool(new File(home, "bin/patchgen"));
        // The home holds the patched text, while the backup and rollback folders for 100_t hold
        // the original.
        TestHomes.write(new File(home, "lib/x.txt"), "patched");
        TestHomes.write(new File(OPatchEnv.getBackupDirectoryPath(oh(), "100_t"), "lib/x.txt"), "orig");
        TestHomes.write(new File(OPatchEnv.getRollbackDirectoryPath(oh(), "100_t"), "lib/x.txt"), "orig");
        TestHomes.write(new File(OPatchEnv.getPatchFilemapInfoLoc(oh(), "100"), "patch.xml"), "<patch id=\"100\"/>");
        // The record inventory lists 50, and the interim inventory lists 50 and 100, so the
        // restore must remove 100.
        TestHomes.write(new File(OPatchEnv.getRecordInventoryFileLoc(oh())), "50\n");
        TestHomes.write(new File(OPatchEnv.getInterimInventoryFileLoc(oh())), "50\n100\n");
        File p = TestHomes.patch(tmp.newFolder("p100"), "100", new String[0], SERVER);
        // The delayed record comes first in the patch's actions.
        TestHomes.addActions(p, "<record name=\"delayed\" delayed=\"true\"/>", "<record name=\"normal\"/>");
        PatchObject po = new PatchObject(p.getPath());
        OPatchSession.setSessionPatchObject(po);
        OPatchSession.backupPatchGenPatchesForRestore.add(new Object[]{po, Boolean.TRUE});

        // The expected calls put the normal action before the delayed one, which is the reverse of
        // their order in the patch.
        OPatchSession.restoreOH(oh(), "100_t", "apply", false);
        assertEquals(Arrays.asList("normal:orig:false", "delayed:orig:true"), recordAction.calls);
        // The interim inventory goes back to matching the record inventory, and the filemap folder
        // and rollback folder of the patch are deleted.
        assertEquals("50\n", ApplyCommandsTest.read(new File(OPatchEnv.getInterimInventoryFileLoc(oh()))));
        assertFalse(new File(OPatchEnv.getPatchFilemapInfoLoc(oh(), "100")).exists());
        assertFalse(new File(OPatchEnv.getRollbackDirectoryPath(oh(), "100_t")).exists());
        try
        {
            // napply is not a session restoreOH accepts.
            OPatchSession.restoreOH(oh(), "100_t", "napply", false);
            fail();
        }
        catch (RuntimeException e)
        {
            assertTrue(e.getMessage().contains("unsupported session"));
        }
    }

    @Test
    public void restorePluginActionsWrapsErrorsAndExceptions() throws Exception
    {
        // The record actions named error and runtime make restore fail in different ways; each
        // comes out as a RuntimeException with the same fixed message, with the original failure
        // kept as the cause.
        for (String name : new String[]{"error", "runtime"})
        {
            File p = TestHomes.patch(tmp.newFolder(name), "100", new String[0], SERVER);
            TestHomes.addActions(p, "<record name=\"" + name + "\"/>");
            try
            {
                OPatchSession.restorePluginActions(oh(), "100_t", new PatchObject(p.getPath()), true, false, false);
                fail();
            }
            catch (RuntimeException e)
            {
                assertEquals("Restore of plugin actions failed for patch 100", e.getMessage());
                assertTrue(e.getCause() instanceof Error || e.getCause() instanceof IllegalStateException);
                assertTrue(e.getCause().getMessage().startsWith("restore"));
            }
        }
    }

    @Test
    public void prerequisiteChecksFindInstalledMissingAndSharedFiles() throws Exception
    {
        // An installed patch 100 owns lib/a.txt; p100 below is a separate patch object with the
        // same id that changes a different file.
        TestHomes.install(home, TestHomes.patch(tmp.newFolder("i100"), "100", new String[0], SERVER, "lib/a.txt"),
                          "2024-01-01 10:00:00");
        PatchObject p100 = patch("100", SERVER, "lib/q.txt");
        PatchObject p200 = patch("200", SERVER, "lib/b.txt", "lib/c.txt");
        PatchObject p300 = patch("300", SERVER, "lib/c.txt");
        PatchObject p400 = patch("400", SERVER, "lib/a.txt");
        PatchObject p500 = patch("500", new String[]{"oracle.server:11.2.0.4.0"}, "lib/e.txt");

        ArrayList<String> found = new ArrayList<String>();
        // checkIdenticalPatch matches on the id, so p100 is reported as already installed even
        // though its files differ, and 100 is the only id collected.
        PrereqResult r = PrereqAPI.checkIdenticalPatch(oh(), found, new OneOffEntry[]{p200.toOneOffEntry(oh()),
                                                                                    p100.toOneOffEntry(oh())});
        assertEquals(PrereqResult.ExecuteStatus.FAILED, r.getResult());
        assertEquals(Arrays.asList("100"), found);

        // 200 and 300 share lib/c.txt, and the message names the first such pair; without 300 the
        // list has no overlap and passes.
        r = PrereqAPI.checkConflictAmongPatches(oh(), new PatchObject[]{p200, p300, p400});
        assertEquals("Patches 200 and 300 both change: lib/c.txt.", r.getMessage());
        assertEquals(PrereqResult.ExecuteStatus.PASSED,
                     PrereqAPI.checkConflictAmongPatches(oh(), new PatchObject[]{p200, p400}).getResult());

        // Only 400 touches lib/a.txt, the file owned by the installed 100, so it is the one named.
        r = PrereqAPI.checkConflictAgainstOH(oh(), new PatchObject[]{p200, p400, p100});
        assertEquals("Patch 400 conflicts with the installed patch 100 on: lib/a.txt.", r.getMessage());

        // 500 needs oracle.server 11.2.0.4.0, while the home has 12.1.0.2.0.
        r = PrereqAPI.checkRequiredComponents(oh(), new PatchObject[]{p200, p500});
        assertEquals(PrereqResult.ExecuteStatus.FAILED, r.getResult());
        assertTrue(r.getMessage().startsWith("Patch 500 needs the component oracle.server 11.2.0.4.0"));
    }
}
