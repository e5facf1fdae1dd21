/*
 * Stand-in for the installer's file operations: mkdirs, then hand the new directories to
 * user:group when running as root.
 */
package oracle.sysman.oii.oiix;

import java.io.File;
import oracle.opatch.OUIReplacer;
import oracle.opatch.SystemCall;

public class OiixFileOps
{

    public static void mkdirs(String path, String user, String group)
    {
        File top = new File(path).getAbsoluteFile();
        while (top.getParentFile() != null && !top.getParentFile().exists())
            top = top.getParentFile();
        File dir = new File(path);
        if (!dir.mkdirs() && !dir.isDirectory())
            throw new RuntimeException("Failed to create directory \"" + path + "\"");
        if (OUIReplacer.isRootAccess(null) && user != null && !user.equals("")
            && !SystemCall.chownRecurse(top.getPath(), user, group))
        {
            throw new RuntimeException("Failed to change the owner of \"" + top + "\" to " + user + ":" + group);
        }
    }
}
