/*
 * copyRecurse lays src over dest, overwriting files with the same path and keeping the others. It
 * returns false when the copy succeeds and true when it fails, for example when a directory is
 * copied onto a plain file.
 */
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

        // false means success here: lib/x.txt is replaced and keep.txt survives.
        assertFalse(SystemCall.copyRecurse(src, dest, false, false));
        assertEquals("new", Files.readString(new File(dest, "lib/x.txt").toPath()));
        assertTrue(new File(dest, "keep.txt").exists());

        // a directory cannot be copied over a plain file
        File file = tmp.newFile("plain");
        assertTrue(SystemCall.copyRecurse(src, file, false, false));
    }
}
