package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Runs commands and copies or deletes trees for the sessions. Commands never throw: a command
 * that cannot start returns code -1 with the reason on stderr.
 */
public class SystemCall
{

    /**
     * "chown -R user:group dir" (only "user" when the group is empty); true on success.
     */
    public static boolean chownRecurse(String dir, String user, String group)
    {
        // Example: user "u" with group "g" gives "u:g". With a null or empty group it gives just
        // "u".
        String owner = (group == null || group.equals("")) ? user : user + ":" + group;
        return run(new String[]{"chown", "-R", owner, dir}, null).isOK();
    }

    /**
     * Copy one file, creating the parent directories; RuntimeException on failure.
     */
    public static void copyFile(File src, File dest)
    {
        try
        {
            File parent = dest.getAbsoluteFile().getParentFile();
            // The absolute form gives even a bare name like "f" a parent, so the directories can
            // be created.
            if (parent != null)
                Files.createDirectories(parent.toPath());
            // An existing dest is replaced. Timestamps, and permissions where the file system
            // supports them, are kept.
            Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING,
                       StandardCopyOption.COPY_ATTRIBUTES);
        }
        catch (IOException e)
        {
            throw new RuntimeException("Failed to copy \"" + src + "\" to \"" + dest + "\": " + e.getMessage(), e);
        }
    }

    /**
     * Copy the tree src over dest (existing files are replaced). Returns true on FAILURE.
     * A missing src means nothing to copy and is no failure. No caller sets the last flag.
     */
    public static boolean copyRecurse(File src, File dest, boolean debug, boolean unused)
    {
        // A missing src counts as success, and the method returns false.
        if (!src.exists())
            return false;
        try
        {
            copyTree(src, dest);
            return false;
        }
        catch (IOException e)
        {
            return true;
        }
        catch (RuntimeException e)
        {
            return true;
        }
    }

    private static void copyTree(File src, File dest) throws IOException
    {
        if (src.isDirectory())
        {
            // Existing directories are reused. Files in dest that have no match in src stay in
            // place.
            Files.createDirectories(dest.toPath());
            // list() returns null for an unreadable directory. The NullPointerException that
            // follows is caught in copyRecurse.
            for (String name : src.list())
                copyTree(new File(src, name), new File(dest, name));
        }
        else
        {
            Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING,
                       StandardCopyOption.COPY_ATTRIBUTES);
        }
    }

    /**
     * Delete a file or tree (links are removed, not followed); RuntimeException when something stays.
     */
    public static void deleteRecurse(File f, boolean debug)
    {
        // A symbolic link is never entered, so deleting it cannot remove files outside the tree.
        File[] children = Files.isSymbolicLink(f.toPath()) ? null : f.listFiles();
        if (children != null)
        {
            for (File child : children)
                deleteRecurse(child, debug);
        }
        // A delete that fails on something already gone is not an error.
        if (!f.delete() && f.exists())
            throw new RuntimeException("Failed to delete \"" + f.getAbsolutePath() + "\"");
    }

    /**
     * Delete a tree of the run with storage id cooked in home oh.
     */
    public static void deleteRecurse(String oh, String cooked, File f, boolean debug)
    {
        deleteRecurse(f, debug);
    }

    /**
     * The clusterware stack is up on node: "<gridHome>/bin/crsctl check cluster -n <node>" exits 0.
     */
    public static boolean isClusterwareUp(String gridHome, String node)
    {
        String crsctl = gridHome + File.separator + "bin" + File.separator + "crsctl";
        return run(new String[]{crsctl, "check", "cluster", "-n", node}, null).isOK();
    }

    /**
     * A database of home runs on host (null: anywhere):
     * "<home>/bin/srvctl status home -o <home> [-n <host>]" exits 0.
     */
    public static boolean isDatabaseUp(String home, Object host)
    {
        String srvctl = home + File.separator + "bin" + File.separator + "srvctl";
        String[] cmd = (host == null)
            ? new String[]{srvctl, "status", "home", "-o", home}
            : new String[]{srvctl, "status", "home", "-o", home, "-n", host.toString()};
        return run(cmd, null).isOK();
    }

    /**
     * Run cmd through "sh -c" as the current user.
     */
    public static SystemCall.ExecReturn process(String cmd)
    {
        return run(new String[]{"sh", "-c", cmd}, null);
    }

    /**
     * Run cmd as user: directly when user is empty or the current user (or when not running as
     * root, which cannot switch), else through "su - user -c cmd".
     */
    public static SystemCall.ExecReturn process(String cmd, String user)
    {
        // The command runs directly when no switch is needed or possible. Without root it runs as
        // the current user, not as user.
        if (user == null || user.equals("") || user.equals(System.getProperty("user.name"))
            || !OUIReplacer.isRootAccess(null))
        {
            return process(cmd);
        }
        return run(new String[]{"su", "-", user, "-c", cmd}, null);
    }

    /**
     * Run a make command in dir, then hand the result to status.
     */
    public static SystemCall.ExecReturn runMake(StdoutStatus status, String cmd, String dir)
    {
        ExecReturn ret = run(new String[]{"sh", "-c", cmd}, new File(dir));
        status.printStdout(ret);
        return ret;
    }

    public static SystemCall.ExecReturn runPatchGen(String cmd)
    {
        return process(cmd);
    }

    /**
     * Run cmd without a shell, split on blanks.
     */
    public static SystemCall.ExecReturn runtimeExec(String cmd)
    {
        // Quotes are not honoured: an argument that contains blanks is split into several.
        return run(cmd.trim().split("\\s+"), null);
    }

    static ExecReturn run(String[] cmd, File dir)
    {
        try
        {
            ProcessBuilder pb = new ProcessBuilder(cmd);
            // A null dir keeps the current working directory.
            pb.directory(dir);
            final Process p = pb.start();
            // stdin is closed at once, so a command that waits for input sees end of file instead
            // of hanging.
            p.getOutputStream().close();
            final String[] err = new String[1];
            // stderr is drained on its own thread while stdout is read here. Reading one after the
            // other could block once the child fills the other pipe.
            Thread errReader = new Thread()
            {
                public void run()
                {
                    err[0] = read(p.getErrorStream());
                }
            };
            errReader.start();
            String out = read(p.getInputStream());
            int rc = p.waitFor();
            // The join comes before err[0] is read, so the stderr text is complete and visible to
            // this thread.
            errReader.join();
            return new ExecReturn(cmd, rc, out, err[0]);
        }
        catch (IOException e)
        {
            // String.valueOf turns a null message into "null", so stderr is never null.
            return new ExecReturn(cmd, -1, "", String.valueOf(e.getMessage()));
        }
        catch (InterruptedException e)
        {
            // An interrupt also gives code -1, with its message as stderr.
            return new ExecReturn(cmd, -1, "", String.valueOf(e.getMessage()));
        }
    }

    private static String read(InputStream in)
    {
        try
        {
            // The bytes are decoded with the platform's default charset.
            return new String(in.readAllBytes());
        }
        catch (IOException e)
        {
            // A read failure gives empty output instead of an exception.
            return "";
        }
    }

    /**
     * Result of a command: return code, stdout, stderr (never null).
     */
    public static class ExecReturn
    {
        private String command;
        private int returnCode;
        private String normalMessage;
        private String errorMessage;

        /**
         * A command not run yet (return code -1).
         */
        public ExecReturn(String[] cmd)
        {
            this(cmd, -1, "", "");
        }

        ExecReturn(String[] cmd, int returnCode, String normalMessage, String errorMessage)
        {
            // The arguments are joined with spaces, for display only.
            this.command = OPatchSessionHelper.join(" ", cmd);
            this.returnCode = returnCode;
            this.normalMessage = normalMessage;
            this.errorMessage = errorMessage;
        }

        public String getCommand()
        {
            return command;
        }

        public String getErrorMessage()
        {
            return errorMessage;
        }

        public String getNormalMessage()
        {
            return normalMessage;
        }

        public int getReturnCode()
        {
            return returnCode;
        }

        public boolean isOK()
        {
            // Only 0 counts as success. The code -1 also marks a command that never ran.
            return returnCode == 0;
        }

        public String toString()
        {
            return "Command: " + command + "\nReturn code: " + returnCode
                + "\nStdout:\n" + normalMessage + "\nStderr:\n" + errorMessage;
        }
    }
}
