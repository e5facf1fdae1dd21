/*
 * Runs oracle.opatch.OPatch in a child JVM that uses the current java binary and class path. It
 * turns each -oh value into the OPatch.ORACLE_HOME property, and for opatchauto adds
 * OPatch.AUTO=true. The static env and stdin apply to every later run until a test changes them,
 * so tests set or reset them before use. Each run blocks until the child exits and returns its
 * exit code with the captured stdout and stderr.
 */
package oracle.opatch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helper: runs oracle.opatch.OPatch in a fresh JVM, passing the home and the opatchauto flag
 * as the launcher scripts do.
 */
public class Launch
{
    /** Extra environment variables of the next runs (e.g. PATH with a fake make). */
    public static Map<String, String> env = new HashMap<String, String>();

    /** Text fed to the standard input of the next runs (answers to prompts). */
    public static String stdin = "";

    /**
     * Holds the outcome of one run. toString is used as the assertion message, so a failing test
     * shows everything the child printed.
     */
    public static class Result
    {
        public int code;
        public String out;
        public String err;

        public String toString()
        {
            return "exit " + code + "\n--- stdout\n" + out + "--- stderr\n" + err;
        }
    }

    public static Result opatch(Map<String, String> props, String... args) throws Exception
    {
        return run(false, props, args);
    }

    public static Result opatchauto(Map<String, String> props, String... args) throws Exception
    {
        return run(true, props, args);
    }

    private static Result run(boolean auto, Map<String, String> props, String... args) throws Exception
    {
        List<String> cmd = new ArrayList<String>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        Map<String, String> all = new HashMap<String, String>();
        if (props != null)
        {
            all.putAll(props);
        }
        // The i + 1 < args.length bound ignores a trailing -oh that has no value. If -oh appears
        // twice, the later value overwrites the earlier. The arguments still reach main unchanged.
        for (int i = 0; i + 1 < args.length; i++)
        {
            if (args[i].equals("-oh"))
            {
                all.put("OPatch.ORACLE_HOME", args[i + 1]);
            }
        }
        // This is set after props are copied, so it overrides any OPatch.AUTO passed in props; -oh
        // likewise overrides OPatch.ORACLE_HOME.
        if (auto)
        {
            all.put("OPatch.AUTO", "true");
        }
        // The map comes from a HashMap, so the -D options appear in no fixed order, but each key
        // appears only once.
        for (Map.Entry<String, String> e : all.entrySet())
        {
            cmd.add("-D" + e.getKey() + "=" + e.getValue());
        }
        cmd.add("oracle.opatch.OPatch");
        for (String a : args)
        {
            cmd.add(a);
        }
        ProcessBuilder pb = new ProcessBuilder(cmd);
        // The extra variables are laid over the inherited environment, so a PATH entry here
        // replaces the inherited PATH.
        pb.environment().putAll(env);
        Process p = pb.start();
        OutputStream in = p.getOutputStream();
        // The answers are written and the pipe is closed before any output is read. A prompt then
        // meets end of input rather than waiting forever.
        in.write(stdin.getBytes());
        in.close();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // stderr is drained on its own thread while this thread reads stdout. Otherwise either
        // full pipe could block the child.
        Thread t = copyInBackground(p.getErrorStream(), err);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.getInputStream().transferTo(out);
        Result r = new Result();
        r.code = p.waitFor();
        // Joining after waitFor makes sure the stderr copy is complete before it is turned into
        // text.
        t.join();
        r.out = out.toString();
        r.err = err.toString();
        return r;
    }

    /**
     * Any read error silently ends the copy, and whatever was already copied is kept.
     */
    private static Thread copyInBackground(final InputStream from, final OutputStream to)
    {
        Thread t = new Thread()
        {
            public void run()
            {
                try
                {
                    from.transferTo(to);
                }
                catch (Exception e)
                {
                }
            }
        };
        t.start();
        return t;
    }
}
