package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import com.sun.security.auth.module.UnixSystem;

/**
 * Environment and user facts of the running process.
 */
public class OUIReplacer
{
    // NAME=VALUE pairs printed by the env script; null until runEnvScript has run
    private static HashMap<String, String> envMap = null;

    /**
     * Value of name from the env script (or the process environment when the script did not
     * run); "" when unset, never null.
     */
    public static String getEnv(String name)
    {
        // Once the script has run, the process environment is no longer consulted, even for names
        // the script did not print.
        String value = (envMap != null) ? envMap.get(name) : System.getenv(name);
        return (value == null) ? "" : value;
    }

    /**
     * User name of the owner of path; "" when it cannot be read.
     */
    public static String getFileOwnerInfo(String path)
    {
        try
        {
            // Any I/O or runtime failure gives "" instead of throwing, such as a bad path or a
            // file system without owners.
            return Files.getOwner(Paths.get(path)).getName();
        }
        catch (IOException e)
        {
            return "";
        }
        catch (RuntimeException e)
        {
            return "";
        }
    }

    /**
     * The process runs as uid 0.
     */
    public static boolean isRootAccess(String oh)
    {
        return new UnixSystem().getUid() == 0;
    }

    /**
     * Write a script at path that prints the environment, run it and keep its NAME=VALUE pairs.
     * The caller deletes the script. When it cannot be written or run, getEnv keeps answering
     * from the process environment.
     */
    public static void runEnvScript(String path)
    {
        File script = new File(path);
        try
        {
            Files.writeString(script.toPath(), "#!/bin/sh\nenv\n");
        }
        catch (IOException e)
        {
            return;
        }
        // The result is ignored because the script is run through sh and need not be executable.
        script.setExecutable(true);
        SystemCall.ExecReturn ret = SystemCall.run(new String[]{"sh", path}, null);
        // On failure envMap keeps its earlier value, so getEnv goes on answering as before.
        if (!ret.isOK())
            return;
        HashMap<String, String> map = new HashMap<String, String>();
        for (String line : ret.getNormalMessage().split("\n"))
        {
            int eq = line.indexOf('=');
            // Only lines that start with a valid shell name and '=' are kept, so continuation
            // lines of multi-line values are dropped. A value keeps any later '=': "A=b=c" maps A
            // to "b=c".
            if (eq > 0 && line.substring(0, eq).matches("[A-Za-z_][A-Za-z0-9_]*"))
                map.put(line.substring(0, eq), line.substring(eq + 1));
        }
        // Assigned only after the whole output is parsed, so getEnv never sees a partly filled
        // map.
        envMap = map;
    }
}
