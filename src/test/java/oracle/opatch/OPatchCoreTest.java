/*
 * Runs OPatch through Launch in child JVMs and checks the usage text, syntax errors, exit codes
 * and the log files under the home's cfgtoollogs/opatch. onlyLog requires exactly one .log file,
 * so every test that reads a log uses a fresh home folder. The last test calls OPatchACL in this
 * JVM instead, changing its static silent state.
 */
package oracle.opatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The start, the command line, help, version and the log of a run, through the launcher path.
 */
public class OPatchCoreTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String read(File f) throws Exception
    {
        return new String(Files.readAllBytes(f.toPath()));
    }

    private File onlyLog(File home)
    {
        // If the log directory is missing, listFiles returns null and the test fails with an
        // exception instead of an assertion.
        File[] logs = new File(home, "cfgtoollogs/opatch").listFiles((d, n) -> n.endsWith(".log"));
        assertEquals(1, logs.length);
        return logs[0];
    }

    @Test
    public void noCommandPrintsTheErrorAndTheUsage() throws Exception
    {
        // No arguments, no properties and no -oh are passed.
        Launch.Result r = Launch.opatch(null);
        assertTrue(r.toString(), r.out.contains("OUI-67014: Syntax error: No command specified."));
        assertTrue(r.out.contains("Usage: opatch <command>"));
        assertNotEquals(0, r.code);
    }

    @Test
    public void eachCommandPrintsItsOwnHelp() throws Exception
    {
        assertTrue(Launch.opatch(null, "apply", "-help").out.contains("Usage: opatch apply"));
        // The same help request under opatchauto (OPatch.AUTO=true) names opatchauto in the usage
        // line.
        assertTrue(Launch.opatchauto(null, "apply", "-help").out.contains("Usage: opatchauto apply"));
    }

    @Test
    public void versionOnAStandAloneHomeLogsTheRun() throws Exception
    {
        File home = tmp.newFolder("home");
        // An empty folder serves as the home; it has no inventory at all.
        Launch.Result r = Launch.opatch(null, "version", "-oh", home.getPath());
        assertEquals(r.toString(), 0, r.code);
        assertTrue(r.out.contains("Oracle Home       : " + home.getPath()));
        assertTrue(r.out.contains("OPatch Version: " + OPatchSession.getVersion()));
        File log = onlyLog(home);
        // The history file records the path of the log this run wrote.
        String history = read(new File(home, "cfgtoollogs/opatch/opatch_history.txt"));
        assertTrue(history.contains("Log File    : " + log.getPath()));
    }

    @Test
    public void aMisspeltCommandOrAnUnknownOptionIsASyntaxError() throws Exception
    {
        File home = tmp.newFolder("home");
        Launch.Result r = Launch.opatch(null, "lsinventry", "-oh", home.getPath());
        assertTrue(r.toString(), r.out.contains("Syntax error: Unknown command \"lsinventry\""));
        assertTrue(r.out.contains("-help' to get correct syntax"));
        assertNotEquals(0, r.code);
        // Because the unknown option comes after a valid command, the hint names that command's
        // own help.
        r = Launch.opatch(null, "version", "-oh", home.getPath(), "-nosuch");
        assertTrue(r.toString(), r.out.contains("Syntax error: Unknown option \"-nosuch\""));
        assertTrue(r.out.contains("'opatch version -help'"));
        assertNotEquals(0, r.code);
    }

    @Test
    public void theLoggedInvocationMasksTheConnectStringAndDropsScriptBlocks() throws Exception
    {
        File home = tmp.newFolder("home");
        // The -post ... -opatch_post_end and -init ... -opatch_init_end blocks are left out of the
        // logged invocation. The connect string value is replaced by ***** (note the trailing
        // space before the closing quote).
        Launch.Result r = Launch.opatch(null, "version", "-post", "x", "-opatch_post_end", "-oh", home.getPath(),
                                        "-connectString", "db:scott:secret:n1", "-init", "y", "-opatch_init_end",
                                        "-report");
        assertEquals(r.toString(), 0, r.code);
        String log = read(onlyLog(home));
        assertTrue(log, log.contains("OPatch invoked as follows: 'version -oh " + home.getPath()
                                     + " -connectString ***** -report '"));
        assertFalse(log.contains("secret"));
    }

    @Test
    public void debugPropertyLogsTheFinestMessages() throws Exception
    {
        File plain = tmp.newFolder("plain");
        // Without OPatch.DEBUG the finest-level marker does not reach the log.
        Launch.opatch(null, "version", "-oh", plain.getPath());
        assertFalse(read(onlyLog(plain)).contains("OPatchSession::main()"));
        File debug = tmp.newFolder("debug");
        Launch.opatch(Collections.singletonMap("OPatch.DEBUG", "TRUE"), "version", "-oh", debug.getPath());
        assertTrue(read(onlyLog(debug)).contains("OPatchSession::main()"));
    }

    @Test
    public void theGateAdmitsOnlyItsListedCallers() throws Exception
    {
        // NRollback is a listed caller, so this call switches silent mode on in this JVM.
        OPatchACL.setSilent(new oracle.opatch.opatchutil.NRollback(), true);
        assertTrue(OPatchEnv.isSilent());
        try
        {
            // An unlisted caller gets IllegalAccessException and leaves the silent flag as it was.
            OPatchACL.setSilent(new Object(), false);
            throw new AssertionError("a caller that is not listed was let in");
        }
        catch (IllegalAccessException e)
        {
            assertTrue(OPatchEnv.isSilent());
        }
        try
        {
            // Launch.Result lives in package oracle.opatch, so it is admitted. java.util.ArrayList
            // below is refused.
            OPatchACL.invokeOLogger(new Launch.Result(), "getWarningListLength", null);
        }
        catch (IllegalAccessException e)
        {
            throw new AssertionError("a caller of package oracle.opatch was refused");
        }
        try
        {
            OPatchACL.invokeOLogger(new java.util.ArrayList(), "getWarningListLength", null);
            throw new AssertionError("a caller outside oracle.opatch was let in");
        }
        catch (IllegalAccessException e)
        {
        }
    }
}
