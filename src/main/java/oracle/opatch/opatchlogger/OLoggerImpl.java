package oracle.opatch.opatchlogger;

import java.io.File;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.opatch.OPatchACL;

/**
 * The java.util.logging side of OLogger: the console handler and, once initJavaLogger has run
 * for a home that exists, the run's log file. Levels come from OPatchEnv through the OPatchACL gate.
 */
public class OLoggerImpl
{
    private final Logger logger = Logger.getLogger("oracle.opatch");

    private final MyConsoleHandler consoleHandler = new MyConsoleHandler();

    private FileHandler fileHandler = null;

    private int consoleLevel = Level.INFO.intValue();

    OLoggerImpl()
    {
        // Without this, records would also reach the root logger's handlers and print a second
        // time.
        logger.setUseParentHandlers(false);
        // The logger passes everything, so the file handler's level alone filters the file.
        logger.setLevel(Level.ALL);
    }

    /** Opens the log file of the run under the home; a missing home keeps the console only. */
    void init(String oracleHomePath) throws Exception
    {
        // The console level is read even when no log file is opened.
        consoleLevel = OPatchACL.getConsoleLogLevel(this);
        // With no usable home fileHandler stays null, and file() drops every record.
        if (oracleHomePath == null || oracleHomePath.equals("") || !new File(oracleHomePath).isDirectory())
        {
            return;
        }
        File logFile = new File(OPatchACL.getLogFileForJavaLog(this, oracleHomePath));
        logFile.getParentFile().mkdirs();
        // append is true, so reruns extend the same file; the path is a FileHandler pattern, so
        // "%" sequences in it are expanded, and a ".lck" file sits beside it while open.
        fileHandler = new FileHandler(logFile.getPath(), true);
        fileHandler.setFormatter(new FileFormatter());
        fileHandler.setLevel(Level.parse(String.valueOf(OPatchACL.getFileLogLevel(this))));
        logger.addHandler(fileHandler);
    }

    void setConsoleLevel(int level)
    {
        consoleLevel = level;
    }

    int getConsoleLevel()
    {
        return consoleLevel;
    }

    void setFileLevel(int level)
    {
        if (fileHandler != null)
        {
            fileHandler.setLevel(Level.parse(String.valueOf(level)));
        }
    }

    void console(String msg)
    {
        // Console output bypasses the logger and its levels.
        consoleHandler.publish(new LogRecord(Level.INFO, msg));
    }

    void file(Level level, String msg)
    {
        // Without a log file, records are dropped, not kept for later.
        if (fileHandler != null)
        {
            logger.log(level, msg);
        }
    }
}
