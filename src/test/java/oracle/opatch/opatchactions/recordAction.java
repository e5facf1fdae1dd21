/*
 * A plug-in action for tests: its restore records one entry in the static list calls, built from
 * the action's name, the home's lib/x.txt and whether bin/patchgen.log exists. The names "error"
 * and "runtime" make restore throw an Error or an IllegalStateException instead.
 */
package oracle.opatch.opatchactions;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import oracle.opatch.PatchAction;
import oracle.opatch.PatchComponent;
import oracle.opatch.Restorable;

/**
 * Test plug-in action (tag "record"): its restore notes "<name>:<content of lib/x.txt>:<whether
 * bin/patchgen.log exists>" in calls; the names "error" and "runtime" make it fail instead.
 */
public class recordAction extends PatchAction implements Restorable
{
    /**
     * Shared by every instance and never cleared here, so entries pile up until a caller clears
     * them.
     */
    public static List<String> calls = new ArrayList<String>();

    private String name;

    public recordAction(PatchComponent pc, ArrayList argNames, ArrayList argValues, Integer lineNumber)
    {
        super(pc, lineNumber.intValue());
        // argNames and argValues are parallel lists. Without a "name" argument, indexOf returns -1
        // and get throws IndexOutOfBoundsException.
        name = (String) argValues.get(argNames.indexOf("name"));
    }

    public void restore(String oh, String sessionCooked, boolean apply, boolean rollback, String patchCooked)
    {
        if (name.equals("error"))
        {
            throw new Error("restore error");
        }
        if (name.equals("runtime"))
        {
            throw new IllegalStateException("restore failure");
        }
        try
        {
            // trim drops the trailing newline. For name "a", a file holding "v1\n" and no log
            // gives "a:v1:false".
            calls.add(name + ":" + new String(Files.readAllBytes(new File(oh, "lib/x.txt").toPath())).trim() + ":"
                      + new File(oh, "bin/patchgen.log").exists());
        }
        catch (Exception e)
        {
            // Wraps the checked read failure, since restore declares no exceptions.
            throw new RuntimeException(e);
        }
    }

    /**
     * Nothing is saved; restore reads only the home's current state.
     */
    public void backupForRestore(String oh, String cooked)
    {
    }

    public String getBackupForRestoreDesc(String oh, String cooked)
    {
        return "";
    }
}
