package oracle.opatch.opatchlogger;

public class OLogger
{

    public static int FINEST;

    public static int INFO;

    public static int SEVERE;

    public static void debug(CharSequence a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void disableConsoleOutput()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void enableConsoleOutput()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void error(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void error(String a0, Object[] a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getString(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getString(String a0, Object[] a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void info(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void justlog(int a0, String a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void log(int a0, String a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void logError(String a0, Object[] a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void logTime(StringBuffer a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void onlyLogInfo(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void onlyLogInfo(String a0, Object[] a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void printStackTrace(Throwable a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void println(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void printlnOnError(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void printlnOnLog(int a0, String a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void printlnOnLog(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void setOPatchCmdLineMode(boolean a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void warn(String a0, Object[] a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
