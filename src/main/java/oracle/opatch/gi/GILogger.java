package oracle.opatch.gi;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.opatch.opatchlogger.OLogger;
import oracle.osysmodel.driver.crs.productdriver.OUIDriver;

public class GILogger
{
  private static BufferedWriter mainLogWriter;
  private static BufferedWriter stepsLogWriter;
  private static BufferedWriter debugLogWriter;
  private static BufferedWriter configLogWriter;

  static String mainLog;
  static String debugLog;
  static String stepsLog;
  static String configLog;

  /**
   * Create and initialize four log files - (a) Steps log [Log DEPLOY steps
   *performed by the GI PSU tool]
   * (b) Main log [Log all :info or :warning or :error message displayed
   *on the console]
   * (c) Debug log [All debug messages]
   * (d) Config log [System configuration information]
   *
   * Each of these files will have a unique identifier in the log file name
   *to prevent overwriting of Log files of
   * previous patching sessions.
   */
  public static void instantiateLogFiles(String oracleHomePath, String patchLoc) throws Exception
  {
    try
    {
      boolean ok = true;

      Timestamp ts = new Timestamp(new Date().getTime());
      // The timestamp goes into every file name, so logs from separate runs at different seconds
      // do not overwrite each other.
      String timeString = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format
                        (ts);
      String patchId     = new File(patchLoc).getName();
      // For example, an Oracle home of /u01/grid and a patchLoc of /stage/12345 give
      // /u01/grid/cfgtoollogs/opatchauto/12345.
      String logDir      = oracleHomePath + File.separator + "cfgtoollogs" + File.separator + "opatchauto" + File.separator + patchId;
      // The owner of oraInst.loc is passed on when the directory and files are created, so they
      // belong to that user.
      String crsOwner = OUIDriver.checkFileOwner(new File(oracleHomePath, "oraInst.loc"));

      File parentDir = new File(logDir);
      ok = GIPatchingHelper.mkdirs(logDir, crsOwner);
      if(!ok)
      {
        throw new Exception("Failed to create directory \"" + logDir + "\".");
      }

      File stepsLogFile = new File(parentDir, "opatch_gi_" + timeString +
                                   "_deploy.steps.log");
      ok = GIPatchingHelper.createNewFile(stepsLogFile.getAbsolutePath(), crsOwner);
      if(!ok)
      {
        throw new Exception("Failed to create steps log file \"" + stepsLogFile.getAbsolutePath() + "\".");
      }
      GILogger.setStepsLog(stepsLogFile.toString());
      // The file is created through the helper first, with its owner. This FileWriter then
      // truncates and reopens it.
      stepsLogWriter = new BufferedWriter(new
                                             FileWriter(stepsLogFile));

      stepsLogWriter.write("===============LIST of COMMANDS================\n\n");
      OLogger.printlnOnLog("If you want to check actual steps what opatchauto executed, please refer to the log file : "
      + stepsLogFile.getAbsolutePath() + "\n\n");

      File mainLogFile = new File(parentDir, "opatch_gi_" + timeString + "_deploy.log");
      ok = GIPatchingHelper.createNewFile(mainLogFile.getAbsolutePath(), crsOwner);
      if(!ok)
      {
        throw new Exception("Failed to create main log file \"" + mainLogFile.getAbsolutePath() + "\".");
      }
      GILogger.setMainLogFile(mainLogFile.toString());
      mainLogWriter = new BufferedWriter(new FileWriter(mainLogFile));
      mainLogWriter.write("===============START of log file================\n\n");
      OLogger.printlnOnLog("Main log file location of GI Patching : " +
                          mainLogFile.getAbsolutePath() + "\n\n");
      System.out.println("\nopatchauto log file: " +
                          mainLogFile.getAbsolutePath() + "\n");

      File debugLogFile = new File(parentDir, "opatch_gi_" + timeString +
                                   "_deploy.debug.log");
      ok = GIPatchingHelper.createNewFile(debugLogFile.getAbsolutePath(), crsOwner);
      if(!ok)
      {
        throw new Exception("Failed to create debug log file \"" + debugLogFile.getAbsolutePath() + "\".");
      }
      GILogger.setDebugLog(debugLogFile.toString());
      debugLogWriter = new BufferedWriter(new FileWriter(debugLogFile));
      debugLogWriter.write("===============START of debug log file================\n\n");
      OLogger.printlnOnLog("To debug opatchauto execution, please refer to the log file : " + debugLogFile.getAbsolutePath() + "\n\n");

      File configLogFile = new File(parentDir, "opatch_gi_" + timeString + "_deploy.cfg.log");
      ok = GIPatchingHelper.createNewFile(configLogFile.getAbsolutePath(), crsOwner);
      if(!ok)
      {
        throw new Exception("Failed to create config log file \"" + configLogFile.getAbsolutePath() + "\"");
      }
      GILogger.setConfigLog(configLogFile.toString());
      configLogWriter = new BufferedWriter(new FileWriter(configLogFile));
      configLogWriter.write("===============CONFIGURATION================\n\n");
      OLogger.printlnOnLog("For information of system configuration, please refer to the log file : " + configLogFile.getAbsolutePath() + "\n\n");
      LogFile.STEPS.logWriter = stepsLogWriter;
      LogFile.CONFIG.logWriter = configLogWriter;
      LogFile.MAIN.logWriter = mainLogWriter;
      LogFile.DEBUG.logWriter = debugLogWriter;

    } catch (Exception e) {
      System.out.println("Failed to create log files.\n");
      throw new IOException(e);
    }
  }

  private static void setMainLogFile(String mainLog)
  {
    GILogger.mainLog = mainLog;
  }
  private static void setDebugLog(String debugLog)
  {
    GILogger.debugLog = debugLog;
  }
  private static void setStepsLog(String stepsLog)
  {
    GILogger.stepsLog = stepsLog;
  }
  private static void setConfigLog(String configLog)
  {
    GILogger.configLog = configLog;
  }
  protected static String getMainLog()
  {
    return mainLog;
  }
  protected static String getDebugLog()
  {
    return debugLog;
  }
  protected static String getStepsLog()
  {
    return stepsLog;
  }
  protected static String getConfigLog()
  {
    return configLog;
  }

  /**
   * Close all the writers pointing to the opatchauto log files.
   */
  public static void closeLogFiles() throws IOException
  {
    // The null checks allow this to be called even if instantiateLogFiles failed or never ran.
    if (stepsLogWriter != null)    stepsLogWriter.close();
    if (mainLogWriter != null)     mainLogWriter.close();
    if (debugLogWriter != null)    debugLogWriter.close();
    if (configLogWriter != null)   configLogWriter.close();
  }

  //=============================== MAIN LOG OF GI PATCHING ===================================

  /**
   * Write the step without a time stamp to the steps log file
   */
  public static void steps(String step)
  {
      writeWithoutTimeStamp(stepsLogWriter, step);
  }

  public static void logOnly(String message)
  {
     writeWithTimeStamp(mainLogWriter, message);
  }

  public static void debug(String message)
  {
     writeWithTimeStamp(debugLogWriter, message);
  }

  public static void log(String message)
  {
    // Writes with a timestamp to both the main and the debug logs.
    logOnly(message);
    debug(message);
  }

  /**
   * Write the message without the time stamp to the main and debug log files
   */
  public static void print(String message)
  {
    writeWithoutTimeStamp(mainLogWriter, message);
    writeWithoutTimeStamp(debugLogWriter, message);
  }

  public static void config(String config)
  {
    writeWithoutTimeStamp(configLogWriter, config);
  }

  /**
   * Display the message on the console (System.out)
   * and log it without a time stamp on the main and debug log files.
   */
  public static void console(String message)
  {
    System.out.println(message);
    writeWithoutTimeStamp(mainLogWriter, message + "\n");
    writeWithoutTimeStamp(debugLogWriter, message + "\n");
  }

  /**
   * Display the message on the console (System.err)
   * and log it with a time stamp on the main and debug log files.
   */
  public static void error(String message)
  {
    System.err.println(message);
    writeWithTimeStamp(mainLogWriter, message + "\n");
    writeWithTimeStamp(debugLogWriter, message + "\n");
  }

  /**
   * Write messages with a time stamp on a given log file
   */
  public static void writeWithTimeStamp(BufferedWriter logWriter, String message)
  {
    try
    {
      Timestamp ts = new Timestamp(new Date().getTime());
      String timeString = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(ts);

      // Writes before instantiateLogFiles are dropped silently, because the writer is still null.
      if(logWriter != null)
      {
        logWriter.write(timeString + " :\n" + message + "\n");
        // Flushing after every write keeps the log complete if the process ends abruptly.
        logWriter.flush();
      }
    } catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Write messages witHOUT a time stamp on a given log file
   */
  public static void writeWithoutTimeStamp(BufferedWriter logWriter, String message)
  {
    try
    {
      if(logWriter != null)
      {
        logWriter.write(message + "\n");
        logWriter.flush();
      }
    } catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Print stack trace onto the text file
   */
  public static void printStackTrace(Throwable t)
  {
    // Only the stack frames are written; the exception message and its cause are not.
    StackTraceElement[] stackTrace = t.getStackTrace ();
    for (int i = 0; i < stackTrace.length; i++)
    {
      String trace = stackTrace[i].toString();
      writeWithoutTimeStamp(mainLogWriter, trace);
      writeWithoutTimeStamp(debugLogWriter, trace);
    }
  }


  /**
   * Enum to manage writing to different log files by passing the name of the file.
   */
  public enum LogFile
  {
    /**
     * Each constant takes the writer value present when the enum is first initialized, and
     * instantiateLogFiles gives it the new writer each time it runs. Writes before that are
     * dropped, as for the other writers.
     */
    STEPS(stepsLogWriter),
    CONFIG(configLogWriter),
    MAIN(mainLogWriter),
    DEBUG(debugLogWriter);

    private BufferedWriter logWriter;

    LogFile(BufferedWriter logWriter)
    {
      this.logWriter = logWriter;
    }

    public void write(String message)
    {
      try
      {
        if (logWriter != null)
        {
          logWriter.write(message + "\n");
          logWriter.flush();
        }
      }
      catch (IOException e)
      {
        throw new RuntimeException(e);
      }
    }
  }
}
