package oracle.opatch.opatchlogger;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;

import oracle.opatch.OPatchACL;
import oracle.opatch.OPatchEnv;

/**
 * Static logging facade of OPatch: console output, the run's log file (through OLoggerImpl), the
 * warning list and the message catalogue (messages.properties, keyed by OUI-xxxxx ids). Methods that
 * OPatchSession reaches by name through OLoggerACL are public static with one overload per arity.
 */
public class OLogger
{
    /**
     * Levels as java.util.logging ints (INFO is 800); Level.parse maps a number back, and an int
     * no level has becomes an unnamed level of that value.
     */
    public static final int FINEST = Level.FINEST.intValue();
    public static final int INFO = Level.INFO.intValue();
    public static final int SEVERE = Level.SEVERE.intValue();

    // this class's own instance, shown to the OPatchACL gate
    private static final OLogger SELF = new OLogger();

    /**
     * Created at class load; it writes no file until initJavaLogger opens one.
     */
    private static final OLoggerImpl impl = new OLoggerImpl();

    /**
     * Loaded once on first use; a failed load keeps an empty catalogue and is never retried.
     */
    private static Properties messages = null;

    private static ArrayList<String> warnings = new ArrayList<String>();

    // disableConsoleOutput/enableConsoleOutput nest, so this is a counter
    private static int consoleOffCount = 0;

    private static boolean cmdLineMode = false;

    private static synchronized Properties getMessages()
    {
        if (messages == null)
        {
            messages = new Properties();
            try
            {
                // The relative name resolves in this class's package; a missing resource makes
                // load fail, which the catch below absorbs.
                InputStream is = OLogger.class.getResourceAsStream("messages.properties");
                messages.load(is);
                is.close();
            }
            catch (Exception e)
            {
                // no catalogue: getString answers with the id itself
            }
        }
        return messages;
    }

    /** The raw catalogue text of the id. */
    public static String getString(String id)
    {
        // An unknown id, or no catalogue, answers with the id itself.
        return getMessages().getProperty(id, id);
    }

    /** The catalogue text of the id, formatted with the arguments. */
    public static String getString(String id, Object[] args)
    {
        // MessageFormat rules apply to the catalogue text: "{0}" takes args[0], and a literal
        // quote must be written twice.
        return MessageFormat.format(getString(id), args);
    }

    private static boolean consoleOn()
    {
        // Any outstanding disable wins over both SDK mode and command-line mode.
        if (consoleOffCount > 0)
        {
            return false;
        }
        // in SDK mode the console belongs to the SDK caller unless the command line asked for it
        return !OPatchEnv.isOPatchSDKMode() || cmdLineMode;
    }

    public static void println(String msg)
    {
        if (consoleOn())
        {
            impl.console(msg);
        }
        // Written to the log file whether or not the console showed it.
        impl.file(Level.INFO, msg);
    }

    public static void printlnOnLog(String msg)
    {
        impl.file(Level.INFO, msg);
    }

    public static void printlnOnLog(int level, String msg)
    {
        impl.file(Level.parse(String.valueOf(level)), msg);
    }

    public static void printlnOnError(String msg)
    {
        if (consoleOn())
        {
            // Errors go straight to standard error, not through the console handler.
            System.err.println(msg);
        }
        impl.file(Level.SEVERE, msg);
    }

    public static void log(int level, String msg)
    {
        // Only the console is filtered by consoleLevel here; the file handler applies its own
        // level.
        if (consoleOn() && level >= impl.getConsoleLevel())
        {
            impl.console(msg);
        }
        impl.file(Level.parse(String.valueOf(level)), msg);
    }

    public static void justlog(int level, String msg)
    {
        impl.file(Level.parse(String.valueOf(level)), msg);
    }

    public static void debug(CharSequence msg)
    {
        // File only, and then only when the file level is FINEST or lower.
        impl.file(Level.FINEST, msg.toString());
    }

    public static void logTime(StringBuffer buff)
    {
        // The current time goes after the caller's text.
        buff.append(new SimpleDateFormat("MMM d, yyyy h:mm:ss a").format(new Date()));
        impl.file(Level.INFO, buff.toString());
    }

    public static void printStackTrace(Throwable t)
    {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        // The whole trace goes to the file at INFO, never to the console.
        impl.file(Level.INFO, sw.toString());
    }

    public static void info(String id)
    {
        println(id + ": " + getString(id));
    }

    public static void onlyLogInfo(String id)
    {
        impl.file(Level.INFO, id + ": " + getString(id));
    }

    public static void onlyLogInfo(String id, Object[] args)
    {
        impl.file(Level.INFO, id + ": " + getString(id, args));
    }

    public static void warn(String id, Object[] args)
    {
        // The warning is kept for the end-of-run list even when the console is off.
        String msg = id + ": " + getString(id, args);
        warnings.add(msg);
        if (consoleOn())
        {
            impl.console(msg);
        }
        impl.file(Level.WARNING, msg);
    }

    public static void error(String id)
    {
        println(id + ": " + getString(id));
        setFailureCode(id);
    }

    public static void error(String id, Object[] args)
    {
        println(id + ": " + getString(id, args));
        setFailureCode(id);
    }

    public static void logError(String id, Object[] args)
    {
        impl.file(Level.SEVERE, id + ": " + getString(id, args));
        setFailureCode(id);
    }

    /**
     * A failure id sets the exit code when none is set yet: the digits after "OUI-67" (OUI-67073
     * gives 73), 1 for any other id. OUI-67008 (warnings only) and OUI-67015 (no log file) are no
     * failures.
     */
    private static void setFailureCode(String id)
    {
        // The first failure decides the exit code; later ids leave a non-zero code alone, and
        // OUI-67008 and OUI-67015 never set one.
        if (id.equals("OUI-67008") || id.equals("OUI-67015") || OPatchEnv.getOpatchExitCode() != 0)
        {
            return;
        }
        int code = 1;
        if (id.startsWith("OUI-67"))
        {
            // "OUI-67073" leaves "073", parsed as 73; a suffix that is not all digits throws
            // NumberFormatException.
            code = Integer.parseInt(id.substring("OUI-67".length()));
        }
        try
        {
            // SELF identifies this class to the gate; a refusal is only logged and the exit code
            // stays unset.
            OPatchACL.setOpatchExitCode(SELF, code);
        }
        catch (IllegalAccessException e)
        {
            debug("OLogger: cannot set the exit code: " + e.getMessage());
        }
    }

    public static void disableConsoleOutput()
    {
        // Disables nest: two disables need two enables before output returns.
        consoleOffCount++;
    }

    public static void enableConsoleOutput()
    {
        // Surplus enables are ignored, so the count never goes below zero.
        if (consoleOffCount > 0)
        {
            consoleOffCount--;
        }
    }

    public static void setOPatchCmdLineMode(boolean mode)
    {
        cmdLineMode = mode;
    }

    public static void initJavaLogger(String oracleHomePath, String consoleLevel, String fileLevel)
        throws Exception
    {
        impl.init(oracleHomePath);
    }

    public static void setLogLevel(int level)
    {
        // Console level only; the file keeps its own level.
        impl.setConsoleLevel(level);
    }

    public static void setLogFileLevel(int level)
    {
        // No effect until initJavaLogger has opened the log file.
        impl.setFileLevel(level);
    }

    public static Integer getWarningListLength()
    {
        return warnings.size();
    }

    public static void printWarningList()
    {
        println(listWarnings());
    }

    public static void printWarningListOnLog()
    {
        printlnOnLog(listWarnings());
    }

    private static String listWarnings()
    {
        // Numbered from 1; with no warnings only the header line is returned.
        StringBuffer buff = new StringBuffer("\nOPatch found the following warnings:");
        for (int i = 0; i < warnings.size(); i++)
        {
            buff.append("\n");
            buff.append(i + 1);
            buff.append(") ");
            buff.append(warnings.get(i));
        }
        return buff.toString();
    }
}
