package oracle.opatch;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SystemCallTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copyRecurseCopiesTreeAndReturnsTrueOnFailure() throws Exception
    {
        File src = tmp.newFolder("src");
        new File(src, "lib").mkdirs();
        Files.writeString(new File(src, "lib/x.txt").toPath(), "new");
        File dest = tmp.newFolder("dest");
        new File(dest, "lib").mkdirs();
        Files.writeString(new File(dest, "lib/x.txt").toPath(), "old");
        Files.writeString(new File(dest, "keep.txt").toPath(), "keep");

        assertFalse(SystemCall.copyRecurse(src, dest, false, false));
        assertEquals("new", Files.readString(new File(dest, "lib/x.txt").toPath()));
        assertTrue(new File(dest, "keep.txt").exists());

        // a directory cannot be copied over a plain file
        File file = tmp.newFile("plain");
        assertTrue(SystemCall.copyRecurse(src, file, false, false));
    }

    @Test
    public void processCapturesOutputsAndReturnCode()
    {
        SystemCall.ExecReturn ret = SystemCall.process("echo out; echo err >&2; exit 3");
        assertFalse(ret.isOK());
        assertEquals(3, ret.getReturnCode());
        assertEquals("out\n", ret.getNormalMessage());
        assertEquals("err\n", ret.getErrorMessage());

        ret = SystemCall.process("echo $((1+1))", System.getProperty("user.name"));
        assertTrue(ret.isOK());
        assertEquals("2\n", ret.getNormalMessage());

        ret = SystemCall.runtimeExec("no-such-command-here x");
        assertFalse(ret.isOK());
        assertNotNull(ret.getNormalMessage());
    }

    @Test
    public void runMakeRunsInDirectoryAndReports() throws Exception
    {
        File dir = tmp.newFolder("rdbms");
        final SystemCall.ExecReturn[] seen = new SystemCall.ExecReturn[1];
        OPatchSession.MakeStatus status = new OPatchSession.MakeStatus()
        {
            public void printStdout(SystemCall.ExecReturn ret)
            {
                seen[0] = ret;
            }
        };
        SystemCall.ExecReturn ret = SystemCall.runMake(status, "pwd -P", dir.getPath());
        assertTrue(ret.isOK());
        assertSame(ret, seen[0]);
        assertEquals(dir.getCanonicalPath(), ret.getNormalMessage().trim());
    }
}
