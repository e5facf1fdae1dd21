/*
 * Runs one command-line invocation of the patching tool, and holds the shared helpers that relink,
 * rerun patchgen and roll a home back. main pre-scans the arguments to set up the logger, parses
 * them into one of the static session singletons, then prepares patch storage, environment values
 * and merged properties. It then calls process on the matching constant and, in that branch's
 * finally, prints warnings, releases the lock and re-enables console output. Static lists record
 * each make action and patchgen run as it happens, so restoreOH can replay them after an Error.
 */
package oracle.opatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.opatch.opatchfafmw.FmwHelp;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.ConflictHandler;

/**
 * Every command is a named instance of this type or a subtype, with a read-only flag. The base
 * class itself serves as the generic help session through the HELP constant, and main tells the
 * parsed session apart with instanceof tests.
 */
public class OPatchSession implements Help
{

    /**
     * Status printer handed to every SystemCall.runMake call in the manual-make path. MakeStatus
     * has no fields, so this one shared instance serves every line of the make file.
     */
    static MakeStatus makeStatus = new MakeStatus();

    /**
     * Set in main when a patch_locked file already exists in patch storage before the session
     * runs. While it is true, each finally block skips Locker.releaseOUILock, so this run leaves
     * that lock in place.
     */
    static boolean orphanedLock = false;

    /**
     * Becomes true only through setOracleHomeHasBeenModified with an apply or rollback kind of
     * caller. Nothing in this class sets it back to false.
     */
    static boolean oracleHomeHasBeenModified = false;

    // Used for restore makes
    static ArrayList backupMakeActionsForRestore = new ArrayList();

    // Used for restore patchgen
    static ArrayList backupPatchGenPatchesForRestore = new ArrayList();

    /**
     * Patch whose plugin actions restoreOH undoes. It must be stored through setSessionPatchObject
     * before restoreOH runs, because restoreOH reads it here and passes it straight to
     * restorePluginActions.
     */
    private static PatchObject sessionPatchObject = null;

    /**
     * Patches pulled in alongside the session patch. restoreOH undoes their plugin actions only
     * when the session is an apply, and a null or empty array skips that step.
     */
    private static PatchObject[] triggeredPatchObjects = null;

    public static final ConflictHandler conflictHandler = new ConflictHandler();

    /**
     * Filled by every OPatchSession constructor from version.txt. It must stay declared above the
     * session constants: static initializers run in textual order, so an explicit null initializer
     * placed after them would wipe the value they read.
     */
    private static String version = null;
    
    /**
     * Command singletons built during class initialization; the second constructor argument is the
     * read-only flag. Apply, rollback, util and the two deploy variants are the only read-write
     * ones. main matches the parsed session against these with instanceof and then calls process
     * on the constant, not on the parsed object.
     */
    public static final LsPatchesSession LSPATCHES=new LsPatchesSession("lspatches",true);

    public static final CompareInventorySession COMPARE = 
      new CompareInventorySession("compare",true);
    public static final LsInventorySession LSINVENTORY = 
      new LsInventorySession("lsinventory",true);
    public static final oracle.opatch.opatchfafmw.FmwHelp FMW = 
      new oracle.opatch.opatchfafmw.FmwHelp("fmw",true);
    public static final ApplySession APPLY = 
      new ApplySession("apply",false);
    public static final RollbackSession ROLLBACK = 
      new RollbackSession("rollback",false);
    public static final QuerySession QUERY = 
      new QuerySession("query",true);
    public static final OPatchSession HELP = 
      new OPatchSession("help",true);
    public static final UtilSession UTIL = 
      new UtilSession("util",false);
    public static final PrereqSession PREREQ = 
      new PrereqSession("prereq",true);
    public static final GIPatchingSession OPATCHAUTO = 
      new GIPatchingSession("opatchauto",true);
    /**
     * Shares the name "apply" with APPLY, so toString and getSessionName return the same text for
     * both. main runs this one instead of APPLY only when OPatchEnv.getisAuto() and
     * OPatchEnv.isBeaHome() both hold.
     */
    public static final ApplyDeploySession APPLYDEPLOY = 
      new ApplyDeploySession("apply",false);
    /**
     * Shares the name "rollback" with ROLLBACK. main chooses it under the same
     * getisAuto-and-isBeaHome condition as APPLYDEPLOY.
     */
    public static final RollbackDeploySession ROLLBACKDEPLOY = 
      new RollbackDeploySession("rollback",false);
    public static final VersionSession VERSION = 
      new VersionSession("version",true);
    
    /**
     * Command word returned by toString and getSessionName. It stays null for instances made with
     * the no-argument constructor, so their toString returns null.
     */
    private String name;

    /**
     * Defaults to false, which is also what the no-argument constructor leaves in place.
     * isReadOnly returns this flag and isReadWrite returns its negation.
     */
    boolean readOnly = false;

    /**
     * Used by every session constant. Besides storing the name and the flag, it re-reads
     * version.txt, which overwrites the shared static version each time an instance is built.
     */
    protected OPatchSession(String name, boolean readOnly)
    {
        this.name = name;
        this.readOnly = readOnly;
        // getResourceAsStream resolves the relative name version.txt against the package of the
        // runtime class. A subclass in another package therefore looks up its own copy, next to
        // that class.
        version = initVersion();
    }

    protected void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;    
    }

    
    /**
     * Leaves name null and readOnly false, but still refreshes the static version from the
     * resource.
     */
    protected OPatchSession()
    {        
        version = initVersion();
    }
    

    static boolean isOracleHomeHasBeenModified()
    {
        return oracleHomeHasBeenModified;

    }

    /**
     * Only the four apply and rollback session kinds can raise the flag. Any other caller,
     * including null (instanceof is false for null), leaves it unchanged.
     */
    static void setOracleHomeHasBeenModified(OPatchSession caller)
    {
        if ((caller instanceof ApplySession) ||
            (caller instanceof RollbackSession) ||
            (caller instanceof ApplyDeploySession) ||
            (caller instanceof RollbackDeploySession))
        {
            oracleHomeHasBeenModified = true;
        }
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    public boolean isReadWrite()
    {
        return !readOnly;
    }

    public String toString()
    {
        return name;
    }

    public String getSessionName()
    {
        return name;
    }
    
    /**
     * The base session always reports help as available. main and displaySessionHelp check this
     * before calling displayHelp.
     */
    public boolean helpPresent()
    {
        return true;
    }
    
    /**
     * Reads the named resource line by line, relative to this object's class, and collects every
     * line not starting with '/' into one block that begins with a newline. A missing resource
     * yields a null stream, building the reader from it throws, and the catch prints a formatted
     * message naming the file instead.
     */
    public void displayHelp(String helpFileName)
    {
        StringBuffer helpM = new StringBuffer("\n");
        try
        {
            InputStream is =
                this.getClass().getResourceAsStream(helpFileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String thisLine;
            while ((thisLine = br.readLine()) != null) 
            {
                if(thisLine.startsWith("/"))
                {
                  continue;
                } 
                helpM.append(thisLine);
                helpM.append("\n");
            }
            // Printing happens only after the whole resource has been read, so a read failure
            // partway through prints only the error message and no partial help.
            OLogger.println(helpM.toString());
            br.close();
            is.close();
        } 
        catch(Exception e)
        {
            String msg = OLogger.getString("OUI-67108", new Object[]{helpFileName});
            OLogger.println(msg);                
        } 
    }

    /**
     * Generic help comes from opatch_help.txt, looked up relative to the runtime class of this
     * instance.
     */
    public void displayHelp()
    {
        displayHelp("opatch_help.txt");
    }

    /**
     * Returns whatever the most recently constructed session stored. It is "n/a" when version.txt
     * was missing, unreadable or had no value.
     */
    protected static String getVersion()
    {
        return version;
    }

    // Reads OPATCH_VERSION from the bundled version.txt resource
    protected String initVersion()
    {
        // Takes the first line starting with OPATCH_VERSION and returns its second ':'-separated
        // token, trimmed. For example, 'OPATCH_VERSION: 1.2.3' yields '1.2.3' and
        // 'OPATCH_VERSION:1:2' yields '1'. A matching line with nothing after the colon is passed
        // over and the scan continues.
        String fileName = "version.txt";
        // Default returned when the resource is absent, throws while being read, or has no usable
        // OPATCH_VERSION entry.
        String ver = "n/a";
        try
        {
            InputStream is = this.getClass().getResourceAsStream(fileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String entry = null;
                        
            while ((entry = br.readLine()) != null)
            {                
                // expected format: OPATCH_VERSION:<version>
                if (entry.startsWith("OPATCH_VERSION"))
                {
                    StringTokenizer st = new StringTokenizer(entry,":");
                    if (st.hasMoreTokens())
                    {
                       st.nextToken();
                       if (st.hasMoreTokens())
                       {
                           ver = st.nextToken();
                           ver = ver.trim();
                           break;                           
                       }
                    }
                    
                }
            }
            br.close();
            return ver;
        }
        catch(Throwable t)
        {
           StringBuffer buff = new StringBuffer("OPatchEnv::getOPatchVersion() " + 
                                "cannot read embed version file " + fileName);
           // Any failure, including a missing resource, is logged only at debug level, and the
           // method falls through to return the default.
           OLogger.debug(buff); 
        }
        return ver;
    }

    // Runs the user-supplied custom sql script if requested
    public static void runCustomScript() throws RuntimeException
    {          
          // Does nothing unless both the sql-script option and the run-sql option are on. If
          // either one is off, the method returns at once without checking the path.
          if (!OPatchEnv.isSqlScript() || (!OPatchEnv.isRunSql()))
          {
              return;
          }
          String sqlFilePath = OPatchEnv.getSqlScriptFilePath();
          // With both flags on, a null or empty path is rejected with a RuntimeException before
          // any file access. The message quotes the path, which shows as "null" for a null value.
          if ( (sqlFilePath == null) || sqlFilePath.equals("") )
          {
              throw 
                new RuntimeException("Invalid custom sql script file path is given as input \"" + sqlFilePath + "\"");    
          }
          File file = new File(sqlFilePath);
          // Existence and readability are checked up front, so the failure names the given path
          // instead of coming from inside the script runner.
          if (!file.exists() || !file.canRead())
          {
               throw 
                new RuntimeException("The given custom sql script \"" + sqlFilePath + "\" does not exist (or) is not readable");    
          }
          String runMsg = OLogger.getString("OUI-67265", new Object[]{sqlFilePath});
          OLogger.println(runMsg);
          try
          {
              // The runner is called with false as its second argument. Any RuntimeException it
              // throws reaches the caller unchanged.
              OPatchSessionHelper.runSqlScript(sqlFilePath, false);
          }
          catch(RuntimeException e)
          {
              throw e;
          }
    }

    //
    // Runs the make commands listed in the manual make file.
    //
    public static void runMake(String oracleHomePath, String cookedPatchID)
                         throws Error
    {
        // Collects every make-file line whose command returned a non-OK result, separated by
        // newlines. One Error at the end can then report all of them, rather than stopping at the
        // first failure.
        StringBuffer someMakeFail = null;
        StringBuffer buff;
        buff = new StringBuffer("runMake():");
        OLogger.debug(buff);
        // If there is no manual make file for this home and patch, or the path names a file that
        // does not exist, there is nothing to run and the method returns quietly.
        String makeFile = OPatchEnv.getManualMakeFile(oracleHomePath, cookedPatchID);
        if (makeFile == null)
        {
            return;
        }
        File file = new File(makeFile);
        if (!file.exists())
        {
            return;
        }

        BufferedReader bReader = null;
        try
        {
            FileReader reader = new FileReader(file);
            bReader = new BufferedReader(reader);
            String line = "";

            // Each line is read as '<dir>;<command>'. Empty lines give no tokens, lines without
            // ';' give no command, and anything after a second ';' is ignored. StringTokenizer
            // merges adjacent delimiters, so 'a;;b' reads as dir 'a' and command 'b'.
            while((line = bReader.readLine()) != null)
            {
                StringTokenizer t = new StringTokenizer(line, ";");
                String dir = null;
                String cmd = null;
                if (t.hasMoreTokens())
                {
                    dir = t.nextToken();
                    if (t.hasMoreTokens())
                    {
                        cmd = t.nextToken();
                    }

                    //remove "cd " from beginning of dir/path
                    if (dir.startsWith("cd"))
                    {
                        // Removes the two letters plus the one character after them. For example,
                        // 'cd $ORACLE_HOME/rdbms/lib' becomes '$ORACLE_HOME/rdbms/lib'.
                        int len = "cd".length()+1;
                        dir = dir.substring(len, dir.length());
                    }

                }

                // Lines missing either the directory or the command never reach SystemCall, and
                // they count as neither run nor failed.
                if ((dir != null) && (cmd != null))
                {
                    // do the swap on $ORACLE_HOME
                    StringBuffer tmp = new StringBuffer(
                      "OPatchSession::runMake(), prior to ORACLE_HOME replacement: ");
                    tmp.append("makeCmd=\"");
                    tmp.append(cmd);
                    tmp.append("\", dir=\"");
                    tmp.append(dir);
                    tmp.append("\"");                    
                    OLogger.debug(tmp);
                    
                    // The leading backslash escapes '$', so the regex matches the literal text
                    // '$ORACLE_HOME' instead of treating '$' as an end-of-input anchor.
                    StringBuffer ohPattern = new StringBuffer("\\");
                    ohPattern.append("$ORACLE_HOME");
                    Pattern pattern = Pattern.compile(ohPattern.toString());
                    tmp = new StringBuffer("  try to pattern-match for command.");
                    OLogger.debug(tmp);
                    // Every "$ORACLE_HOME" in the command and in the dir becomes the home path,
                    // e.g. "$ORACLE_HOME/rdbms/lib" with home "/u01/oh" becomes "/u01/oh/rdbms/lib".
                    String ohPath = Matcher.quoteReplacement(oracleHomePath);
                    // The replacement is the quoted home path, so a '$' or backslash in that path
                    // is inserted literally instead of being read as a group reference by
                    // replaceAll.
                    cmd = pattern.matcher(cmd).replaceAll(ohPath);
                    tmp = new StringBuffer("  cmd becomes \"");
                    tmp.append(cmd);
                    tmp.append("\"");
                    OLogger.debug(tmp);
                    
                    tmp = new StringBuffer("  try to pattern-match for dir.");                    
                    OLogger.debug(tmp);
                    // The same substitution is applied to the directory, so the token may appear
                    // in either part of the line.
                    dir = pattern.matcher(dir).replaceAll(ohPath);
                    tmp = new StringBuffer("  dir becomes \"");
                    tmp.append(dir);
                    tmp.append("\"");
                    OLogger.debug(tmp);
                    
                    tmp = new StringBuffer("OPatchSession::runMake() " +
                      "after ORACLE_HOME replacement, calling SystemCall.runMake() with ");
                    tmp.append("makeCmd=\"");
                    tmp.append(cmd);
                    tmp.append("\", dir=\"");
                    tmp.append(dir);
                    tmp.append("\"");                    
                    OLogger.debug(tmp);
                    
                    // Runs the command in the resolved directory, with the shared makeStatus
                    // printer. A non-OK result is recorded and the loop moves on to the next line.
                    SystemCall.ExecReturn ret = SystemCall.runMake(makeStatus, cmd, dir);
                    if (!ret.isOK())
                    {
                        if (someMakeFail == null)
                        {
                            // Stores the raw line as read, before token replacement, so the final
                            // report shows exactly what the make file said.
                            someMakeFail = new StringBuffer(line);
                        }
                        else
                        {
                            someMakeFail.append("\n");
                            someMakeFail.append(line);
                        }
                    }
                    else
                    {
                        // Successful results are only written at debug level.
                        tmp = new StringBuffer(ret.toString());
                        OLogger.debug(tmp);
                    }
                }
            }
            bReader.close();
            reader.close();
        }
        catch(Throwable t)
        {
            // Any throwable while reading or running, such as an I/O error or a runtime exception
            // from SystemCall, sets error code 113 and ends the method with an Error. If some
            // commands had already failed, their lines are reported instead of the exception text.
            OPatchStateManagerFactory.getInstance().setErrorCode(113);
            if (someMakeFail != null)
            {
                String msg = OLogger.getString("OUI-67112",
                                               new Object[]{someMakeFail.toString(), makeFile});
                OLogger.println(msg);
                throw new Error(msg);
            }
            else
            {
                String msg = OLogger.getString("OUI-67112",
                                               new Object[]{t.toString(), makeFile});
                OLogger.println(msg);
                throw new Error(msg);
            }

        }
        finally
        {
            try
            {
                // The reader may already be closed on the normal path; closing it again has no
                // effect. Close errors in this finally block are ignored.
                if (bReader != null)
                {
                    bReader.close();
                }
            }
            catch (IOException e)
            {
            }
        }
        // Reached only after the loop ran to the end. Non-OK commands are reported here without
        // setting error code 113, unlike the exception path above.
        if (someMakeFail != null)
        {
            String msg = OLogger.getString("OUI-67112",
                                           new Object[]{someMakeFail.toString(), 
                                           makeFile});
            OLogger.println(msg);
            throw new Error(msg);            
        }                
    }

    //
    // re-link Oracle binaries.
    //
    protected static void runMake(String sessionName, 
                                  String oracleHomePath, 
                                  PatchObject [] patchObjects)
                         throws Error
    {
        // Set once any make action throws. Failures do not stop the loop, so every included action
        // gets its turn.
        boolean errorFlag = false;
        // collects the failure messages of the make actions
        StringBuffer consolidateBuff = new StringBuffer();
        StringBuffer buff = new StringBuffer(sessionName);                                   
        buff.append(": re-link Oracle binaries.");
        OLogger.debug(buff);                
        // The no-link flag only chooses which message is logged for each target below. Whether the
        // actions actually run depends only on systemWrite.
        boolean noRelink = OPatchEnv.isNolink();
        String patchLoc = "";
        MakeAction [] makes = OPatchSessionHelper.getIncludedMakeActions(oracleHomePath, 
                                                                     patchObjects);
        buff = new StringBuffer("There are ");
        buff.append(makes.length);
        buff.append(" make actions.");
        OLogger.debug(buff);
        // Read once before the loop. When it is false, nothing is applied or recorded for restore,
        // and only the per-target messages are logged.
        boolean systemWrite = Rules.SystemWrite_continue();
        for (int i = 0; i < makes.length; i++)
        {
            MakeAction ma = makes[i];
            buff = new StringBuffer(ma.getMakeTarget());
            if (noRelink)
            {
                OLogger.onlyLogInfo("OUI-67056",
                                    new Object[]{buff.toString()});
                                    
            }
            else
            {
                OLogger.onlyLogInfo("OUI-67050",
                                    new Object[]{buff.toString()});                                    
            }
            
            if (systemWrite)
            {
               String target = ma.getMakeTarget();
               buff = new StringBuffer("Invoking make on target \"");
               buff.append(target);
               buff.append("\"");
               OLogger.debug(buff);
               try
               {
                   // Save the make action so we will know what to
                   // restore.
                   backupMakeActionsForRestore.add(ma);
                   // The action was added to the restore list just before this call, so
                   // restoreMake re-runs it even when this attempt throws. patchLoc is always the
                   // empty string here.
                   ma.apply(oracleHomePath, patchLoc);
               }
               catch(RuntimeException e)
               {
                   // A null target gives empty quotes in the message, e.g. 'Re-link fails on
                   // target "".'
                   buff = new StringBuffer("Re-link fails on target \"");
                   if (target != null)
                   {
                       buff.append(target);
                   }
                   buff.append("\".");
                   consolidateBuff.append(buff.toString());
                   consolidateBuff.append("\n");
                   OLogger.debug(buff);
                   OLogger.printStackTrace(e);
                   errorFlag = true;
                   // Besides being added to the consolidated message, the failed action is marked
                   // on the action itself.
                   ma.setApplyFailed();
               }

            }

        }

        // After any failure, the user is asked whether to continue, with no as the default.
        // Declining turns all collected messages into one Error rather than a RuntimeException,
        // and main's apply and rollback branches restore the home only for an Error.
        if (errorFlag)
        {
            // report the failed make actions and ask whether to continue
            OLogger.println("\nThe following make actions have failed :\n");
            OLogger.warn("OUI-67124", new Object[]{consolidateBuff.toString()});
            
            // The empty buffer only satisfies the method's parameter; its content is not read
            // afterward.
            StringBuffer dummyBuff = new StringBuffer("");
            if (!OPatchEnv.proceedWithOperationDefaultNo(dummyBuff))
            {
                throw new Error(consolidateBuff.toString());
            }
        }
    }

    /**
     * Re-applies every make action recorded by the relinking runMake, in the order they were
     * recorded, with an empty patch location. A failing target is logged and the loop continues.
     * Any failure ends in an Error naming the manual make file for this home and patch.
     */
    public static void restoreMake(String oracleHomePath,String cookedPatchID)
    {
        StringBuffer buff = new StringBuffer("OPatchSession::restoreMake()");
        OLogger.debug(buff);
        boolean systemWrite = Rules.SystemWrite_continue();
        String patchLoc = "";
        boolean allSucceed = true;
        if (systemWrite)
        {
            for (int i = 0; i < backupMakeActionsForRestore.size(); i++)
            {
               MakeAction ma = (MakeAction)backupMakeActionsForRestore.get(i);
               String target = ma.getMakeTarget();
               try
               {
                   buff = new StringBuffer("Running make for target \"");
                   buff.append(target);
                   buff.append("\"");
                   // Per-target progress is written to the log, not to the console.
                   OLogger.printlnOnLog(buff.toString());
                   ma.apply(oracleHomePath, patchLoc);
               }
               catch(RuntimeException e)
               {
                   buff = new StringBuffer("Re-link fails on target \"");
                   if (target != null)
                   {
                       buff.append(target);
                   }
                   buff.append("\".");
                   OLogger.printlnOnLog(buff.toString());
                   allSucceed = false;
               }
            }

            if (!allSucceed)
            {
                String msg = OLogger.getString("OUI-67113",
                                  new Object[]{OPatchEnv.getManualMakeFile(oracleHomePath,
                                  cookedPatchID)});
                OLogger.println(msg);
                throw new Error(msg);
            }

        }
        // Replaces the list with a new empty one, including when systemWrite is off and nothing
        // ran. After a failed restore the Error above skips this line, so the recorded actions
        // remain.
        backupMakeActionsForRestore = new ArrayList();
    }

    //
    // Runs the patchgen command for the given patch.
    //
    public static void runPatchgen(String oracleHomePath, 
                                  PatchObject incomingPatch, 
                                  boolean apply, 
                                  boolean restore)
    {

        // Runs the patchgen command that OPatchSessionHelper builds from the home, the patch ID
        // and the apply and restore flags. A forward run is recorded so restorePatchgen can repeat
        // it. Nothing runs in a standalone home, when the command comes back empty, when
        // systemWrite is off, or when the no-patchgen option is set.
        StringBuffer buff = new StringBuffer("OPatchSession::runPatchgen() call");
        OLogger.debug(buff);
        
        // patchgen does not exist in StandAlone Home
        if (OPatchEnv.isStandAloneHome())
        {
            buff = new StringBuffer("Command patchgen does not exist in StandAlone Home");    
            OLogger.debug(buff);    
            return;        
        }
        
        String patchgen = "";
        try
        {
            
            // A NoSuchMethodException from the helper is rethrown as a RuntimeException that keeps
            // its message and stack trace, so callers only deal with unchecked failures.
            patchgen = OPatchSessionHelper.getPatchgenCommand(oracleHomePath, 
                                                       incomingPatch.getPatchID(), 
                                                       apply, 
                                                       restore);
        }
        catch(NoSuchMethodException e)
        {
            buff = new StringBuffer("Command patchgen is missing in desired oracle home.");
            OLogger.debug(buff);            
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        
        // for older version of oracle home, there is no command "patchgen"
        // in this case, no need to run this command
        if (!patchgen.equals(""))
        {
        
            boolean ok = true;
            String msg = "";
            SystemCall.ExecReturn ret = null;

            // check whether report only
            boolean systemWrite = Rules.SystemWrite_continue();

    
            // check whether no patchgen
            boolean noPatchgen = OPatchEnv.isNoPatchgen();    
    
            if (systemWrite && !noPatchgen)
            {
                buff = new StringBuffer("Start invoking 'patchgen' at ");
                OLogger.logTime(buff);            
                OLogger.printlnOnLog("Command call is : " + patchgen);
                try
                {
                    // A runtime exception from the call itself propagates unchanged. Only a
                    // completed call with a non-OK result is turned into a RuntimeException,
                    // carrying the error text from that result.
                    ret = SystemCall.runPatchGen(patchgen);
                    buff = new StringBuffer(ret.toString());
                    OLogger.debug(buff);
                }
                catch(RuntimeException e)
                {
                    ok = false;
                    throw e;
                }

                ok = ret.isOK();
                msg = ret.getErrorMessage();    
                if (!ok)
                {
                    OLogger.printlnOnLog(msg);
                    throw new RuntimeException(msg);
                }

                // print return normal message
                OLogger.printlnOnLog(ret.getNormalMessage());               
                // Only non-restore runs are recorded, with the boolean boxed next to the patch in
                // a two-element array. restorePatchgen calls back with restore set to true while
                // it indexes this list, so recording those calls would grow the list under its own
                // loop.
                if (!restore)
                    backupPatchGenPatchesForRestore.add(new Object[]{incomingPatch, apply});                        
    
                buff = new StringBuffer("Finish invoking 'patchgen' at ");
                OLogger.logTime(buff);
            }
            else
            {
                buff = new StringBuffer("OPatchSession::runPatchgen() skips running command \"");
                buff.append(patchgen);
                buff.append("\"");
                OLogger.debug(buff);                
            }

        }
        else
        {
            buff = new StringBuffer("Oracle Home \"" + oracleHomePath +"\" version is less than "    +
                                    "12.1.0.0.0"   +
                                    " so that command \"patchgen\" is not there"
            );
            OLogger.debug(buff.toString());
        }
    }

    //
    // Re-runs patchgen for the recorded patches to restore the patch level info.
    //
    public static void restorePatchgen(String oracleHomePath, String session)
    {
        // Replays each recorded patchgen run with restore set to true, keeping the recorded patch
        // and apply flag, then empties the record.
        StringBuffer buff = new StringBuffer("OPatchSession::restorePatchgen() call");
        OLogger.debug(buff);

        boolean systemWrite = Rules.SystemWrite_continue();
        boolean noPatchgen = OPatchEnv.isNoPatchgen();
        boolean allSucceed = true;
        StringBuffer errorMsg = new StringBuffer();

        OPatchSession currentSession = null;

        // Only 'apply', 'rollback', 'NApply' and 'NRollback' are accepted, compared
        // case-sensitively. Any other value throws a RuntimeException before any patchgen runs,
        // even when systemWrite is off.
        if(session.equals("apply"))
        {
            currentSession = APPLY;
        }
        else if(session.equals("rollback"))
        {
            currentSession = ROLLBACK;
        }
        else if( session.equals("NApply") ||
                 session.equals("NRollback")
        )
        {
            currentSession = UTIL;
        }
        else
        {
            buff = new StringBuffer("Restore patchgen is supported for apply and rollback sessions only.");
            buff.append("\nGiven session is \"" + session + "\" an unsupported session.");
            throw new RuntimeException(buff.toString());
        }

        // With systemWrite off or the no-patchgen option on, nothing is replayed, and the record
        // is still cleared at the end.
        if (systemWrite && !noPatchgen)
        {
            for (int i = 0; i < backupPatchGenPatchesForRestore.size(); i++)
            {
                Object [] pair = (Object[])backupPatchGenPatchesForRestore.get(i);
                PatchObject incomingPatch = (PatchObject)pair[0];
                // The flag was stored boxed; toString followed by Boolean.valueOf turns it back
                // into a primitive, so Boolean.TRUE gives true.
                boolean apply = Boolean.valueOf(pair[1].toString()).booleanValue();
                try
                {
                    buff = new StringBuffer("Try to run patchgen command to restore patching level info");
                    OLogger.debug(buff.toString());
                    // A failure is logged with its stack trace and the loop moves on, so one
                    // failing patch does not stop the others from being replayed.
                    runPatchgen(oracleHomePath, incomingPatch, apply, true);
                }
                catch(RuntimeException e)
                {
                    buff = new StringBuffer("Failed to recover patch level by calling " +
                                            "patchgen command, please refer following trace : \n");
                    OLogger.printlnOnLog(buff.toString());
                    OLogger.printStackTrace(e);

                    // Messages are appended with no separator between them, so two failures appear
                    // as one joined string in the Error.
                    errorMsg.append(e.getMessage());
                    allSucceed = false;
                }
            }

            if (!allSucceed)
            {
                // The throw skips the clear below, so the record keeps its entries after a failed
                // replay.
                throw new Error(errorMsg.toString());
            }

        }
        backupPatchGenPatchesForRestore.clear();
    }


    //
    // check whether OUI version is satisfactory
    //
    private static boolean meetOUIVersionRequired()
    {
        // Used by main's per-session gates before each command that checks the OUI version runs.
        return OUIVersion.isOUICompatible();
    }

    //
    // Enables the most detailed logging and tracing when
    // the system property OPatch.DEBUG is "true"
    //
    public static void processDebugEnvironment() throws RuntimeException
    {
        // check debug string
        String debugStr = System.getProperty("OPatch.DEBUG");
        // The comparison ignores case, so 'TRUE' or 'True' also enables debugging. An unset
        // property or any other value leaves every level unchanged.
        if (debugStr!=null && debugStr.compareToIgnoreCase("true")==0)
        {            
            OPatchEnv.setConsoleLogLevel(OLogger.FINEST);
            OPatchEnv.setFileLogLevel(OLogger.FINEST);
            // Also need to set the level for the JavaLogger
            try {
                // The logger's own levels are set through OPatchACL's reflective invoker, with
                // HELP as the caller. A denied call surfaces as a RuntimeException carrying the
                // same message.
                OPatchACL.invokeOLogger(HELP, "setLogLevel", new Object[] { OLogger.FINEST });
                OPatchACL.invokeOLogger(HELP, "setLogFileLevel",
                                        new Object[] { OLogger.FINEST });
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e.getMessage());
            }

            Properties prop = System.getProperties();
            if (prop != null)
            {
                // These properties are set on the live system properties, so later readers in this
                // JVM see tracing enabled at level 2.
                prop.setProperty("TRACING.ENABLED","TRUE");
                prop.setProperty("TRACING.LEVEL","2");
            }
        }  
    }

    
    public static void setSessionPatchObject(PatchObject patchObject)
    {
        sessionPatchObject = patchObject;
    }

    public static PatchObject getSessionPatchObject()
    {
        return sessionPatchObject;
    }

    public static void setTriggeredPatchObjects(PatchObject[] patchObjects)
    {
        triggeredPatchObjects = patchObjects;
    }

    public static PatchObject[] getTriggeredPatchObjects()
    {
        return triggeredPatchObjects;
    }
    
    /**
     * Rolls the home back after a failed apply or rollback, in a fixed order. First files and
     * inventory come back from the backup, then normal plugin actions are restored. Off Windows,
     * patchgen and the relink are replayed next, then delayed plugin actions, and finally all
     * databases are shut down. Any session value other than 'apply' or 'rollback' throws before
     * anything changes.
     */
    protected static void restoreOH(String oracleHomePath, String cookedPatchID,
                                    String session,
                                    boolean debug)
                           throws RuntimeException, Error
    {
        StringBuffer buff = new StringBuffer("OPatchSession::restoreOH()");
        OLogger.debug(buff);

        boolean apply = false;
        boolean rollback = false;

        if (session.equals("apply"))
        {
            apply = true;
        }
        else if (session.equals("rollback"))
        {
            rollback = true;
        }
        else
        {
            buff = new StringBuffer("Restore is supported for apply and rollback sessions only.");
            buff.append("\nGiven session is \"" + session + "\" an unsupported session.");
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString());
        }

        // Restore system and inventory from the backup
        restoreSystemAndInventory(oracleHomePath, cookedPatchID, debug);

        // Both values come from the static fields, so the session must have stored them earlier
        // through the setters.
        PatchObject pObj = getSessionPatchObject();
        PatchObject [] tPObjs = getTriggeredPatchObjects();
        boolean delayed = false;
        // Restore plugin actions of incoming patch
        restorePluginActions(oracleHomePath, cookedPatchID, pObj, apply, rollback, delayed);

        // Restore plugin actions of triggered patches if any
        if ((tPObjs != null) && (tPObjs.length != 0) && (apply))
            for (int i = 0; i < tPObjs.length; i++)
            {
                restorePluginActions(oracleHomePath, cookedPatchID, tPObjs[i], true, true, delayed);
            }

        // patchgen and make replays happen only off Windows. The patchgen replay runs before the
        // make replay and receives the same session string.
        if (!OPatchEnv.isWindows())
        {
            // re-run patchgen and the makes
            restorePatchgen(oracleHomePath, session);
            
            OLogger.info("OUI-67111");
            
            // With the no-link option, the make replay is skipped, and the recorded make actions
            // stay in their list.
            if (OPatchEnv.isNolink())
            {         
                OLogger.info("OUI-67217");         
            }
            else
            {
                restoreMake(oracleHomePath,cookedPatchID);
            }
        }
        // The second pass uses the same arguments but reads each patch's delayed action list, so
        // delayed actions are restored only after patchgen and relink. Triggered patches again get
        // both apply and rollback set to true, and only for an apply.
        delayed = true;
        // Restore delayed plugin actions of incoming patch
        restorePluginActions(oracleHomePath, cookedPatchID, pObj, apply, rollback, delayed);

        // Restore delayed plugin actions of triggered patches if any
        if ((tPObjs != null) && (tPObjs.length != 0) && (apply))
            for (int i = 0; i < tPObjs.length; i++)
            {
                restorePluginActions(oracleHomePath, cookedPatchID, tPObjs[i], true, true, delayed);
            }

        // Shutdown the databases
        SQLUtilities.shutdownAllDB(oracleHomePath);

        OLogger.info("OUI-67037");
    }

    //
    // restore the system and inventory files
    //
    // throws RuntimeException and lets restoreOH's caller handle it
    public static void restoreSystemAndInventory(String oracleHomePath, 
                                                 String cookedPatchID, 
                                                 boolean debug)
    {
        
        // Backup directory for this home and patch. If either it or the home path is null, the
        // method returns without doing anything.
        String patchStorage = OPatchEnv.getBackupDirectoryPath(oracleHomePath, cookedPatchID);
        
        if ((oracleHomePath != null) && (patchStorage != null))
        {
        
            // set sysmod as it will be modifying inventory
            OPatchEnv.setSysmod(true);
            
            OLogger.info("OUI-67110");
    
            // remove the backups/rollback directory
            String rollbackBackup = OPatchEnv.getRollbackDirectoryPath(oracleHomePath, 
                                                                       cookedPatchID);
            
            // remove patch inventory
            // ignore any exception and rely on restore
            // of inv.xml
            String patchInv = OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath, "");
            // This delete is not wrapped in a try, so a failure here propagates to the caller
            // before anything is copied back.
            SystemCall.deleteRecurse(oracleHomePath, cookedPatchID, 
                                    new File(rollbackBackup),
                                    true);
    
            // ignore this and rely on the restore of inv.xml
            try
            {
                // A failure to delete the patch inventory is logged with its stack trace, and the
                // restore goes on.
                SystemCall.deleteRecurse(new File(patchInv), true);
            }
            catch(Exception e)
            {
                OLogger.info("OUI-67214");
                OLogger.printStackTrace(e);
                OLogger.printlnOnLog("Patch inventory cleanup \""+ patchInv + "\"" +
                                         " has failed. Will continue to try restore from backup area...");
            }
                
            // try to restore the copies
            if (SystemCall.copyRecurse(new File(patchStorage),new File(oracleHomePath), debug,false))
            {
                // copyRecurse returning true is treated as a failed copy. It aborts with a
                // RuntimeException before the inventory-file step.
                OLogger.info("OUI-67214");
                throw new RuntimeException ("Restore: Copying of files from backup area failed");
            }

            // When the recorded inventory file exists, it is copied over the interim inventory
            // location; a copy failure becomes a RuntimeException naming that location. When the
            // recorded file is missing, this is only logged and the method returns normally.
            String rInterim = OPatchEnv.getRecordInventoryFileLoc(oracleHomePath); 
            File interimInv = new File(rInterim);
        
            String sInterim = OPatchEnv.getInterimInventoryFileLoc(oracleHomePath);
            File restoreInv = new File(sInterim);
            
            if (interimInv.exists())
            {
                try
                {
                    SystemCall.copyFile(interimInv, restoreInv);                    
                }
                catch(RuntimeException e)
                {
                    OLogger.info("OUI-67214");
                    OLogger.printStackTrace(e);
                    throw new RuntimeException("Restore of \"" + 
                                               sInterim + "\"" + 
                                               " has failed.");
                    
                }    
            }
            else
            {
                OLogger.log(OLogger.INFO,"Unable to get \"" + 
                                         rInterim 
                                         + "\" for restore.");
                
            }
        }

    }

    /**
     * Walks either the delayed or the normal plugin action list of pObj and calls restore on each
     * action that implements Restorable; other actions are skipped. Each call receives both the
     * session's cooked ID and pObj's own. Any Error or Exception is rethrown as a RuntimeException
     * naming the patch, with the original as its cause.
     */
    public static void restorePluginActions(String oracleHomePath, 
                                            String cookedPatchID, 
                                            PatchObject pObj,
                                            boolean apply, boolean rollback,
                                            boolean delayed)
                                            throws RuntimeException
    {
        try
        {
            ListIterator actions = null;

            if (delayed)
                actions = pObj.getAllDelayedPluginActions();
            else
                actions = pObj.getAllNormalPluginActions();

            while (actions.hasNext())
            {
                PatchAction action = (PatchAction)actions.next();
                if (action instanceof Restorable)
                {
                    Restorable restorable = (Restorable)action;
                    restorable.restore(oracleHomePath, 
                                       cookedPatchID, apply, rollback, 
                                       pObj.getCookedPatchID());
                }
            }
        }
        catch(Error e)
        {
            StringBuffer buff = new StringBuffer("Restore of plugin actions failed for patch ");
            buff.append(pObj.getPatchID());
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString(),e);
        }
        catch(Exception e)
        {
            StringBuffer buff = new StringBuffer("Restore of plugin actions failed for patch ");
            buff.append(pObj.getPatchID());
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString(),e);
        }

    }

    // returns arg if it names a known session, otherwise an empty string
    public static String getSessionNameString(String arg)
    {
        // Exact, case-sensitive match against twelve command words, including the short 'lsinv'
        // and the lowercase 'napply' and 'nrollback'. For example, 'apply' comes back unchanged,
        // while 'APPLY' or 'opatchauto' gives '', which leaves the usage hint without a command
        // word.
        if(((!arg.equals("apply")) && (!arg.equals("rollback"))
            && (!arg.equals("lsinventory")) && (!arg.equals("lsinv"))
            && (!arg.equals("util")) &&(!arg.equals("query")) 
            && (!arg.equals("prereq")) &&(!arg.equals("version"))
            && (!arg.equals("lspatches")) && (!arg.equals("compare"))
            && (!arg.equals("napply")) && (!arg.equals("nrollback"))
           ))
        {
            return "";
        }
        else return arg;
    }
    
    /**
     * Runs one command from start to end. During setup, most problems are logged and the run goes
     * on, but in SDK mode they are rethrown after console output is re-enabled. Failures during
     * the session are always rethrown after that branch's cleanup, with exit codes left in
     * OPatchEnv.
     */
    public static void main(String[] args) throws Throwable
    {
        boolean shouldRunScript = false;
        boolean shouldDelete = false;
        File file = null;
        String patchStorage = "";
        // Debug levels are applied first, before any argument is examined or the logger is
        // initialized.
        processDebugEnvironment();
        // Passed to restoreOH when an apply or rollback fails, and from there to the recursive
        // copy of the backup.
        boolean debug = true;

        // set the session name and the OLogger patch location/ID
        // before the logger gets initialized
        try
        {
          // The pre-scan takes args[0] as the session name. args[1] is used as the patch location
          // unless it starts with '-', in which case '.' is used, and a '-ph' or '-id' value
          // anywhere overrides. For 'apply -ph /stage/p1', index 1 first sets '.', then the same
          // index matches '-ph' and sets '/stage/p1'.
          for (int argIndex = 0; argIndex < args.length; argIndex++)
          {
              if (argIndex == 0)
              {
                  OPatchEnv.setSessionName(args[argIndex]);
              }
              
              if (argIndex == 1)
              {
                  if ((!args[argIndex].startsWith("-")))
                  {
                      OPatchEnv.setSpecifiedOLoggerPatchLoc(args[argIndex]);
                  }
                  else
                  {
                      OPatchEnv.setSpecifiedOLoggerPatchLoc(".");
                  }
              }

              // honor the -ph and -id options wherever they appear
              if (
                  (args[argIndex].equalsIgnoreCase("-ph")) &&
                  (argIndex + 1 < args.length)
                 )
              {
                  OPatchEnv.setSpecifiedOLoggerPatchLoc(args[argIndex+1]);
              }
              // The bounds checks skip a trailing '-ph' or '-id' that has no value after it.
              if ((args[argIndex].equalsIgnoreCase("-id")) &&
                  (argIndex + 1 < args.length)                            
                 )
              {
                  OPatchEnv.setSpecifiedOLoggerPatchID(args[argIndex+1]);
              }
              
          }
                        
          // The logger starts with the home and INFO levels. In SDK mode, console output is
          // switched off right after, and each exit path below switches it back on.
          OPatchACL.invokeOLogger(HELP, "initJavaLogger", new Object[] 
                                                        { OPatchEnv.getOracleHome(), "INFO", "INFO" });          
          
          if (OPatchEnv.isOPatchSDKMode())
          {
            OPatchACL.invokeOLogger(HELP, "disableConsoleOutput", null);
          }
        }
        catch(Exception e)
        {
            // Outside SDK mode, a logger setup failure is only reported and the run continues. In
            // SDK mode it is rethrown after console output is restored.
            OLogger.error("OUI-67015");
            if (OPatchEnv.isOPatchSDKMode())
            {
              try
              {
                OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
              }
              catch(Exception e1)
              {
                throw e1;
              }
              throw e;
            }
            
        }


        // check out what the user wants: help?
        OPatchSession session = null;
        try
        {
            // no arguments at all: show the generic help
            if (args.length < 1)
            {
                // Console output is re-enabled first, so the no-command error and the help text
                // are visible even in SDK mode.
                try
                {
                  OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
                }
                catch(Exception e)
                {
                  throw e;
                }
                OLogger.error("OUI-67014",
                             new Object[]{"No command specified."});

                // opatchauto has a separate generic help
                if (!OPatchEnv.calledByOPatchauto())
                {
                    HELP.displayHelp();
                }
                else
                {
                    OPATCHAUTO.displayHelp();
                }
                return;
            }

            // Parse failures are caught below. Apart from one specific message, they do not stop
            // main, and session stays null.
            session = CmdLineParser.parse(args);
        }
        catch(RuntimeException e)
        {
          // A message containing the text of OUI-68011 is rethrown untouched, and the usage hint
          // is skipped.
          if (String.valueOf(e.getMessage()).contains(OLogger.getString("OUI-68011")))
          {
              throw e;
          }
          OLogger.error("OUI-67014",
                        new Object[]{e.getMessage()});
        
          // args[0] exists here because the empty case already returned. The hint names the
          // command only when getSessionNameString recognizes it.
          String sessionName = getSessionNameString(args[0]);
        
          // fmw apply/rollback sessions get the -fmw hint
          StringBuffer sessionStr = new StringBuffer(" " + sessionName);
          // The '-fmw' suffix is added only when isBeaHome holds, for apply or rollback, and only
          // in auto mode or when an FMW domain name is set.
          if (OPatchEnv.isBeaHome())
          {
              if((sessionName.equals("apply")) ||
                 (sessionName.equals("rollback")))
              {
                  // invoking from opatchauto
                  if (OPatchEnv.getisAuto())
                  {
                      sessionStr.append(" -fmw");
                  }
                  else if (OPatchEnv.getFMWDomainName() != null)
                  {
                      sessionStr.append(" -fmw");
                  }
              }
          }

          // With auto mode and the fmw case the hint reads 'opatchauto apply -fmw -help'. With no
          // recognized command it reads 'opatch  -help' with two spaces, because sessionStr is
          // just a single space.
          OLogger.log(OLogger.INFO, "Please use the option 'opatch" + (
                      OPatchEnv.calledByOPatchauto() ? "auto" : "")
                      + sessionStr.toString() + " -help' to get correct syntax");

          if (OPatchEnv.isOPatchSDKMode())
          {
            try
            {
              OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
            }
            catch(Exception e1)
            {
            }
            // Outside SDK mode, the exception is swallowed, and main continues with a null
            // session.
            throw e;
          }

        }

        boolean alreadyPresent = false;
        // If patch storage does not exist yet, it is created here and marked for deletion once the
        // environment script has run.
        patchStorage = OPatchEnv.getPatchStorageDirectoryPath(OPatchEnv.getOracleHome());
        file = new File(patchStorage);

        if(file.exists())
        {
            alreadyPresent = true;
        }

        if(!alreadyPresent)
        {
            boolean gotCreated = OPatchEnv.setupPatchStorage(OPatchEnv.getOracleHome());
            shouldDelete = true;

            // unable to create .patch_storage
            if(!gotCreated)
            {
                // A creation failure is only logged. The environment script is then not run, but
                // the cleanup below still tries to delete the script and the directory.
                StringBuffer errorBuff = new StringBuffer();
                errorBuff.append("OPatch was not able to create .patch_storage directory");
                errorBuff.append("\n");
                errorBuff.append("Unable to get Environent variables for Stand Alone home");
                OLogger.printlnOnLog(OLogger.INFO, errorBuff.toString());
            }
            else
            {
                shouldRunScript = true;
            }
        }
        else
        {
            shouldRunScript = true;
        }            

        // The script runs whenever the storage directory is usable, whether it already existed or
        // was just created.
        if(shouldRunScript)
        {
            // run env script to get the environment vars
            StringBuffer filePath = new StringBuffer(patchStorage);
            filePath.append(File.separator);
            filePath.append(StringResource.getEnvScriptName());
            OUIReplacer.runEnvScript(filePath.toString());
        }

        // delete the env script from the patch_storage location
        StringBuffer filePath = new StringBuffer(patchStorage);
        // fdir is built before the script name is appended, so it names the storage directory
        // itself.
        File fdir =  new File(filePath.toString());
        filePath.append(File.separator);
        filePath.append(StringResource.getEnvScriptName());
	       
        file = new File(filePath.toString());
	       
        try
	{
            boolean fileDel = true;
            // The script file is deleted even when patch storage already existed. A failed delete
            // is only debug-logged.
            fileDel = file.delete();
            if (!fileDel)
            {
                OLogger.debug(new StringBuffer("Some problem in deleting the file : " + file.getCanonicalPath()));
            }

            // delete the patch_storage directory only if this was not existing
            // previously..
            if (shouldDelete)
	    {
                // File.delete removes a directory only when it is empty. Anything else left in a
                // freshly created storage directory keeps it in place and triggers the
                // manual-deletion warning.
                fileDel = fdir.delete();
                if(!fileDel)
                {
                    OLogger.debug(new StringBuffer("Some problem in deleting the dir : " + fdir.getCanonicalPath()));
                    StringBuffer warnBuff = new StringBuffer();
                    warnBuff.append("Please delete .patch_storage directory ONLY IF NO PATCH IS APPLIED");
                    warnBuff.append("\n");
    		    warnBuff.append("This is because OPatch was not able to delete this directory which");
    		    warnBuff.append("\n");
    		    warnBuff.append("was only created to run script for getting environment variables");
                    warnBuff.append("\n");
    		    warnBuff.append("No manual deletion may result in OPatch wrongly detecting irregular inventory for future invocation.");
                    OLogger.printlnOnLog(OLogger.INFO, warnBuff.toString());
                }
            }
        }
        catch(SecurityException e)
        {
            // A SecurityException while deleting is logged with its stack trace and does not stop
            // the run.
            StringBuffer errorBuff = new StringBuffer();
            errorBuff.append("OPatch encounters exception while performing deletion of Env script (or) .patch_storage directory");		
            errorBuff.append("\n");
 	    errorBuff.append(e.getMessage());
            OLogger.printlnOnLog(OLogger.INFO, errorBuff.toString());
 	    OLogger.printStackTrace(e);
 	}
	

        // Values obtained through OUIReplacer.getEnv are copied into system properties under the
        // 'OPatch.' prefix, for later readers in this JVM.
        System.setProperty("OPatch.PATH", OUIReplacer.getEnv("PATH"));
        System.setProperty("OPatch.PLATFORM_ID", OUIReplacer.getEnv("OPATCH_PLATFORM_ID"));
        System.setProperty("OPatch.NO_FUSER", OUIReplacer.getEnv("OPATCH_NO_FUSER"));

        if(OPatchEnv.isStandAloneHome())
        {
            // In a standalone home, a non-empty EMDROOT value turns on the flag set through
            // setEmOcmFlag. Null or empty leaves it unchanged.
            String emdRoot = OUIReplacer.getEnv("EMDROOT");
            if ( (emdRoot != null) && !emdRoot.equals(""))
            {
                OPatchEnv.setEmOcmFlag(true);
            }
        }
	

        // merge the OPatch properties with the system properties
        Properties opatchProp = OPatchEnv.getOPatchProperties();
        
        Properties systemProp = System.getProperties();
        
        // The same merged Properties object becomes both the JVM's system properties and the
        // tool's own properties, so later changes through either view affect both.
        Properties mergedProp = OPatchProperty.mergeProperties(opatchProp, systemProp);
        
        System.setProperties(mergedProp);

        OPatchEnv.setOPatchProperties(mergedProp);

        // after setting up properties, print the main logfile name to history file
        try
        {
            // The history file is opatch_history.txt under the home's central log directory. Each
            // run appends one 'Log File    : <path>' entry followed by a blank line.
            StringBuffer historyFilename = new StringBuffer(OPatchEnv.getOracleHome());
            historyFilename.append(File.separator);
            historyFilename.append(StringResource.CENTRAL_LOG_DIR);
            historyFilename.append(File.separator);
            historyFilename.append("opatch_history.txt");
        
            StringBuffer buff = new StringBuffer("Log File    : ");
            buff.append(OPatchEnv.getLogFileNameAndLocation(OPatchEnv.getOracleHome()));
            buff.append("\n\n");	    
	       
	    try{
	      // When the file is missing and the run has root access, it is first created by running
	      // touch through SystemCall.process with the home owner. A non-OK result aborts the
	      // history write.
	      if ( !new File(historyFilename.toString()).exists() && OUIReplacer.isRootAccess(OPatchEnv.getOracleHome())){
		  String newFileCmd = "touch " + historyFilename.toString();

		  SystemCall.ExecReturn re = 
		  SystemCall.process(newFileCmd, OPatchEnv.getOHOwner(OPatchEnv.getOracleHome()));
					
		  if (!re.isOK()) 
			  throw new RuntimeException(re.getErrorMessage());
		
	      }
	
	      // Opened in append mode, so earlier entries are kept.
	      FileWriter historyFile = new FileWriter(historyFilename.toString(), true);
	      historyFile.write(buff.toString());
	      historyFile.close();
	    }catch ( Exception e ) {
                // Any failure creating or writing the history file is only debug-logged, and the
                // run continues.
                buff = new StringBuffer("OPatch could not create/open history file to add log filename :\n"+
                historyFilename.toString());
                buff.append("\n" + e.getMessage());
                OLogger.debug(buff);
	  }
        }
        catch(NoSuchElementException e)
        {
            // Reached when building the history path or the log file name throws
            // NoSuchElementException. This is noted in the log and the run goes on.
            OLogger.log(OLogger.INFO, "LogFile name is not written to history file.");
            OLogger.debug(new StringBuffer("LogFile name is not written to history file : " + e.getMessage()));
        }
	

        // Builds the one-line invocation record for the log. Blocks from '-pre' to
        // '-opatch_pre_end' are dropped, markers included, and the same holds for post and init.
        // So 'apply -pre x y -opatch_pre_end -silent' is logged as 'apply -silent '.
        StringBuffer optLog = new StringBuffer("OPatch invoked as follows: '");
        boolean ignorePre = false;
        boolean ignorePost = false;
        boolean ignoreInit = false;
        boolean isSuppliedNodes = false;
        for (int i = 0; i < args.length; i++)
        {
            // ignore all arguments between -pre and -opatch_pre_end,
            // -post and -opatch_post_end, -init and -opatch_init_end
            if (args[i].equalsIgnoreCase("-pre") || ignorePre)
            {
                // While a block is open, its flag routes every argument into that branch first. So
                // a '-post' inside an open pre block does not start a post block.
                if (args[i].equalsIgnoreCase("-opatch_pre_end"))
                {
                    ignorePre = false;
                }
                else
                {
                    ignorePre = true;
                }
            }
            else if (args[i].equalsIgnoreCase("-post") || ignorePost)
            {
                if (args[i].equalsIgnoreCase("-opatch_post_end"))
                {
                    ignorePost = false;
                }
                else
                {
                    ignorePost = true;
                }
            }
            else if (args[i].equalsIgnoreCase("-init") || ignoreInit)
            {
                if (args[i].equalsIgnoreCase("-opatch_init_end"))
                {
                    ignoreInit = false;
                }
                else
                {
                    ignoreInit = true;
                }
            }
            else
            {
                // Mask connectstring's connect information
                if ((args[i].equalsIgnoreCase("-connectstring")) &&
                    ((i+1) < args.length)  && 
                    (args[i+1] != null && !args[i+1].equals("") ) 
                   )  
                {
                    // Masks the value in the args array itself, so the logged line shows '*****'.
                    // Parsing already ran above with the original value.
                    args[i+1] = "*****";
                }

                if (args[i].equalsIgnoreCase("-supplied_nodes"))
                {
                    isSuppliedNodes = true;
                }
                optLog.append(args[i]);
                optLog.append(" ");
            }
        }
        optLog.append("'");
        // The note is appended whenever -supplied_nodes appears outside an ignored block.
        if (isSuppliedNodes)
        {
            optLog.append("\nThis option '-");
            optLog.append("supplied_nodes");
            optLog.append("' is a private interface being used during install only.");            
        }
        OLogger.justlog(OLogger.INFO, optLog.toString());

        OLogger.log(OLogger.FINEST, "OPatchSession::main()");

        // kill whole process if syntax error condition is set
        if (OPatchEnv.isSyntaxError())
        {
            
            // Syntax errors found during parsing end the run here with an
            // UnsupportedOperationException, after a usage hint. For lspatches, exit code 2 is set
            // as well.
            OLogger.error("OUI-67014",
                          new Object[]{OPatchEnv.getSyntaxErrorMsg()});
            
            String sessionName = getSessionNameString(args[0]);
            
            // fmw apply/rollback sessions get the -fmw hint
            StringBuffer sessionStr = new StringBuffer(" " + sessionName);
            if((sessionName.equals("apply")) ||
               (sessionName.equals("rollback"))
              )
            {
                // Unlike the parse-failure hint, this one does not require isBeaHome, and it puts
                // spaces on both sides. For example, ' apply -fmw ' produces 'opatch apply -fmw
                // -help'.
                if (OPatchEnv.getisAuto() || OPatchEnv.getFMWDomainName() != null)
                {
                    sessionStr.append(" ");
                    sessionStr.append("-fmw");
                    sessionStr.append(" ");
                }
            }

            if (sessionName.equals("lspatches"))
            {
                OPatchEnv.setOpatchExitCode(2);
            }

            OLogger.log(OLogger.INFO, "Please use the option 'opatch" + (
                        OPatchEnv.calledByOPatchauto() ? "auto" : "")
                        + sessionStr.toString() + " -help' to get correct syntax");

            // Console output is turned back on before the throw, so SDK callers still see these
            // messages. An access failure while doing so is ignored.
            if (OPatchEnv.isOPatchSDKMode()) {
              try {
                OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
              } catch (IllegalAccessException e) {
                // No need to do anything in here
              }
            }            
            throw new UnsupportedOperationException(OLogger.getString("OUI-67014",
                            new Object[]{OPatchEnv.getSyntaxErrorMsg()}));
        }

        // if there is any argument error, stop here
        if (OPatchEnv.isArgumentError())
        {                
            // Argument errors take the same route with their own message and a fixed hint. No exit
            // code is set on this path.
            OLogger.error("OUI-67135",
                          new Object[]{OPatchEnv.getArgumentErrorMsg()});
            OLogger.log(OLogger.INFO, "Please check the arguments and try again.");
            if (OPatchEnv.isOPatchSDKMode())
            {
              try
              {
                  OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
              }
              catch(IllegalAccessException e)
              {
                // nothing to do here
              }
            }
            throw new UnsupportedOperationException(OLogger.getString("OUI-67135",
                   new Object[]{OPatchEnv.getArgumentErrorMsg()}));
        }

        // no session: show the general help
        if (session == null)
        {
            // A null session, which is what a swallowed parse failure leaves, shows fmw help, auto
            // help or the generic help. The run then ends without an error.
            if (OPatchEnv.isFmwHelp())
            {
                FMW.displayHelp();
            }
            else
            {
                if (OPatchEnv.calledByOPatchauto())
                {
                    OPATCHAUTO.displayHelp();            
                }
                else
                {
                    // HELP's declared type implements Help and its helpPresent returns true, so
                    // the generic help is always printed on this path.
                    if (HELP instanceof Help)
                    {
                        if (HELP.helpPresent())
                            HELP.displayHelp();
                    }
                }
            }
            
            return;
        }

        // if this is help session, only print out help and exit
        if (OPatchEnv.isHelp())
        {
            // Help mode prints the session's help and returns before any header, lock check or
            // session work.
            displaySessionHelp(session);
            return;
        }


        try
        {
            // the opatch header is printed for all sessions
            // except lspatches and giversion
            if ((session instanceof LsPatchesSession) ||
                OPatchEnv.getSessionType().equals("giutil") && OPatchEnv.getUtilOption().equals("lspatches")
               )
            {
                // lspatches, either directly or as the giutil lspatches option, only logs the
                // home, version and log file, with no console header. The && binds tighter than
                // ||, so the giutil case needs both tests. A user-given inventory pointer that
                // resolved to an empty location fails with exit code 2.
                String oh = OPatchEnv.getOracleHome();
                String opatchVersion = getVersion();
                String logFile = OPatchEnv.getLogFileNameAndLocation(oh);
    
                OLogger.onlyLogInfo("OUI-67737", new Object[]{oh,opatchVersion,logFile });

                String oraInstLoc = OPatchEnv.getInvPtrLoc();
            
                if (OPatchEnv.isInvPtrLocSpecified() && oraInstLoc.equals(""))
                {              
                    String userSupply = OPatchEnv.getUserSpecifiedInvPtrLoc();
                    String error = OLogger.getString("OUI-67106",
                            new Object[]{userSupply});
                    OLogger.error("OUI-67106", new Object[]{userSupply});
              
                    OPatchEnv.setOpatchExitCode(2);
                    throw new RuntimeException(error);
                }
            }
            else
            {
                // Every other session prints the header, except the giversion type.
                if (!OPatchEnv.getSessionType().equals("giversion"))
                    OPatchEnv.printOPatchHeader();
            }
        }
        catch(RuntimeException e)
        {      
            // A failure in the header step is rethrown, after console output is back on in SDK
            // mode.
            if (OPatchEnv.isOPatchSDKMode())
            {
              try
              {
                  OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
              }
              catch(IllegalAccessException e1)
              {
                // do nothing here
              }
            }
            
            throw e;
        }


        // The environment is refreshed for the home before the lock check and the dispatch.
        InventorySessionManager.updateOPatchEnvironment(OPatchEnv.getOracleHome());

        String oracleHomePath = OPatchEnv.getOracleHome();
        patchStorage = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath);
        // The patch_locked file in patch storage decides orphanedLock. If it is present before any
        // session work, the finally blocks below leave the lock alone.
        StringBuffer lockFile = new StringBuffer(patchStorage);
        lockFile.append(File.separator);
        lockFile.append("patch_locked");
        file = new File(lockFile.toString());

        // an existing lock file means an orphaned lock from a previous session
        orphanedLock = file.exists();

        // Query, fmw help, version, lsinventory and prereq load the library through
        // loadRACRelatedLibFile here. Util decides per option inside its own branch, and the
        // remaining sessions skip it.
        if ((session instanceof QuerySession) ||
            (session instanceof oracle.opatch.opatchfafmw.FmwHelp) ||
            (session instanceof VersionSession) ||
            (session instanceof LsInventorySession) ||
            (session instanceof PrereqSession))
        {   
            OPatchSessionHelper.loadRACRelatedLibFile();
        }
        

        try
        {
            // Each branch has its own catch and finally, so cleanup, exit codes and logging differ
            // per session type.
            if (session instanceof QuerySession)
            {
                String patchLocation = OPatchEnv.getPatchloc();
                // Query and fmw help have no cleanup block, so no lock release, warning list or
                // console re-enable happens for them here.
                QUERY.process(patchLocation);
            }
            else if (session instanceof oracle.opatch.opatchfafmw.FmwHelp)
            {
                FMW.process();
            }
            else if (session instanceof VersionSession)
            {
                try
                {

                    StringBuffer ts;
                    ts = new StringBuffer("Starting VersionSession at: ");
                    OLogger.logTime(ts);
                    // check that the OUI version is compatible
                    if (!OPatchEnv.isStandAloneHome())
                    {
                        // Outside a standalone home, an incompatible OUI version stops the session
                        // before it starts. The message is built from the tool version, the
                        // detected version and OUIVersion.REQUIRED, and later branches repeat this
                        // gate.
                        if (!OPatchEnv.isStandAloneHome() && !meetOUIVersionRequired())
                        {
                            String opatchVer = getVersion();
                            String detectedOUI = OPatchSDK.getOUIVersion();
                            String requiredOUI = OUIVersion.REQUIRED;
                            String msg = OLogger.getString("OUI-67114",
                                                new Object[]{
                                                opatchVer, detectedOUI, requiredOUI});

                            throw new UnsupportedOperationException(msg);
                        }
                    }

                    // The state manager is set up for the version session before process runs, and
                    // it returns to its non-change state only after a normal finish.
                    OPatchStateManagerFactory.initializeSpecifiedSessionStateMangaer(
                                        "version", "");

                    VERSION.process(oracleHomePath);

                    OPatchStateManagerFactory.getInstance().returnToNonChangeState();
                }
                catch(RuntimeException e)
                {              
                    // Failures are reported with the session name and rethrown. The finally block
                    // still prints warnings and releases the lock.
                    OLogger.error("OUI-67073", new Object[]{"VersionSession",e.getMessage()});
                    throw e;
                }
                finally
                {
                    // The warning count comes back from a reflective call as an Object and is
                    // parsed from its string form. A non-zero count prints the list and, if no
                    // exit code has been set yet, adds a closing error message.
                    try
                    {
                        // put warning list message after any operation message
                        if (Integer.parseInt(OPatchACL.invokeOLogger(HELP, "getWarningListLength", null).toString()) != 0)
                        {
                            OPatchACL.invokeOLogger(HELP, "printWarningList", null);
                            if (OPatchEnv.getOpatchExitCode() == 0)
                            {
                                OLogger.error("OUI-67008");
                            }
                        }

                        // no need to release the lock if it is an orphaned lock
                        if (!orphanedLock)
                        {
                            // The lock is released only when this run did not find an existing
                            // lock at startup.
                            Locker.releaseOUILock(oracleHomePath);
                        }

                        StringBuffer ts;
                        ts = new StringBuffer("Finishing VersionSession at ");
                        OLogger.logTime(ts);

                        // Console output is re-enabled last, undoing the SDK-mode disable from
                        // startup.
                        OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
                    }
                    catch(IllegalAccessException e)
                    {
                      throw e;
                    }
                }
            }
            else if (session instanceof LsInventorySession)
            {
                try
                {
                    StringBuffer ts;
                    ts = new StringBuffer("Starting LsInventorySession at ");
                    OLogger.logTime(ts);
                    // check that the OUI version is compatible
                    if (!OPatchEnv.isStandAloneHome())                            
                    {
                        if (!OPatchEnv.isStandAloneHome() && !meetOUIVersionRequired())
                        {
                            String opatchVer = getVersion();
                            String detectedOUI = OPatchSDK.getOUIVersion();
                            String requiredOUI = OUIVersion.REQUIRED;
                            String msg = OLogger.getString("OUI-67114",
                                             new Object[]{
                                             opatchVer, detectedOUI, requiredOUI});

                            throw new UnsupportedOperationException(msg);
                        }
                    }

                    
                    // No state manager is initialized here, unlike version, apply and rollback.
                    LSINVENTORY.process(oracleHomePath);              
                }
                catch(RuntimeException e)
                {              
                    OLogger.error("OUI-67073", new Object[]{"LsInventorySession",e.getMessage()});
                    throw e;
                }
                finally
                {
                    try                    
                    {
                        // put warning list message after any operation message
                        if (Integer.parseInt(OPatchACL.invokeOLogger(HELP, "getWarningListLength", null).toString()) != 0)
                        {
                            // For lsinventory, warnings are written to the log rather than to the
                            // console.
                            OPatchACL.invokeOLogger(HELP, "printWarningListOnLog", null);
                            if (OPatchEnv.getOpatchExitCode() == 0)
                            {
                                OLogger.error("OUI-67008");
                            }
                        }

                        // no need to release the lock if it is an orphaned lock
                        if (!orphanedLock)
                        {
                            Locker.releaseOUILock(oracleHomePath);
                        }

                        StringBuffer ts;
                        ts = new StringBuffer("Finishing LsInventorySession at ");
                        OLogger.logTime(ts);               
                        OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
                    }
                    catch(IllegalAccessException e)
                    {
                      throw e;
                    }
                }
            }
            else if (session instanceof LsPatchesSession)
            {
                try
                {
                    StringBuffer ts;
                    ts = new StringBuffer("Starting LsPatchesSession at ");
                    OLogger.logTime(ts);               
                    // check that the OUI version is compatible
                    if (!OPatchEnv.isStandAloneHome())                            
                    {
                        if (!OPatchEnv.isStandAloneHome() && !meetOUIVersionRequired())
                        {
                            String opatchVer = getVersion();
                            String detectedOUI = OPatchSDK.getOUIVersion();
                            String requiredOUI = OUIVersion.REQUIRED;
                            String msg = OLogger.getString("OUI-67114",
                                             new Object[]{
                                             opatchVer, detectedOUI, requiredOUI});

                            throw new UnsupportedOperationException(msg);
                        }
                    }

                    LSPATCHES.process(oracleHomePath);
                }
                catch(NotFoundException e)
                {              
                    // lspatches maps outcomes to exit codes: 1 for not found, 3 for a verify
                    // failure, 21 for the OUI-68011 message and 2 for anything else. The two
                    // specific types are caught ahead of the general RuntimeException handler.
                    OLogger.println(e.getMessage());
                    OPatchEnv.setOpatchExitCode(1);

                    throw e;
                }
                catch(VerifyFailedException e)
                {              
                    OLogger.println(e.getMessage());
                    OPatchEnv.setOpatchExitCode(3);

                    throw e;
                }
                catch(RuntimeException e)
                {              
                    if (String.valueOf(e.getMessage()).contains(OLogger.getString("OUI-68011")))
                    {
                        // just print an error message
                        OLogger.println(e.getMessage());
                        OPatchEnv.setOpatchExitCode(21);
                        throw e;
                    }
                    OLogger.error("OUI-67073", new Object[]{"LsPatchesSession",e.getMessage()});
                    OPatchEnv.setOpatchExitCode(2);
                    throw e;
                }
                finally
                {

                    try
                    {
                        // put warning list message after any operation message
                        if (Integer.parseInt(OPatchACL.invokeOLogger(HELP, "getWarningListLength", null).toString()) != 0)
                        {
                            OPatchACL.invokeOLogger(HELP, "printWarningList", null);
                            if (OPatchEnv.getOpatchExitCode() == 0)
                            {
                                OLogger.error("OUI-67008");
                            }
                        }

                        // no need to release the lock if it is an orphaned lock
                        if (!orphanedLock)
                        {
                            Locker.releaseOUILock(oracleHomePath);
                        }

                        StringBuffer ts;
                        ts = new StringBuffer("Finishing LsPatchesSession at ");
                        OLogger.logTime(ts);

                        OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);                
                    }
                    catch(IllegalAccessException e)
                    {
                        throw e;
                    }

                }
            }
            else if (session instanceof CompareInventorySession)
            {
                try
                {
                    StringBuffer tss;
                    tss = new StringBuffer("Starting CompareInventorySession at ");
                    OLogger.logTime(tss);
                    
                    // check that the OUI version is compatible
                    if (!OPatchEnv.isStandAloneHome())                    
                    {
                        if (!OPatchEnv.isStandAloneHome() && !meetOUIVersionRequired())
                        {
                            String opatchVer = getVersion();
                            String detectedOUI = OPatchSDK.getOUIVersion();
                            String requiredOUI = OUIVersion.REQUIRED;
                            String msg = OLogger.getString("OUI-67114",
                                             new Object[]{
                                             opatchVer, detectedOUI, requiredOUI});

                            throw new UnsupportedOperationException(msg);
                        }
                    }

                    // COMPARE.process takes no arguments. Its failures map to exit code 4 for not
                    // found, 6 for a verify failure and 5 for other runtime exceptions.
                    COMPARE.process();
               }
               catch(NotFoundException ne)
               {
                   OLogger.println(ne.getMessage());
                   OPatchEnv.setOpatchExitCode(4);
                   throw ne;
               }
               catch(VerifyFailedException e)
               {              
                   OLogger.println(e.getMessage());
                   OPatchEnv.setOpatchExitCode(6);

                   throw e;
               }
              
               catch(RuntimeException e)
               {              
                   OLogger.error("OUI-67073", new Object[]{"CompareInventorySession",e.getMessage()});
                   OPatchEnv.setOpatchExitCode(5);
                   throw e;
               }
               finally
               {
                    try
                    {
                        // put warning list message after any operation message
                        if (Integer.parseInt(OPatchACL.invokeOLogger(HELP, "getWarningListLength", null).toString()) != 0)
                        {
                            OPatchACL.invokeOLogger(HELP, "printWarningList", null);
                            if (OPatchEnv.getOpatchExitCode() == 0)
                            {
                                OLogger.error("OUI-67008");
                            }
                        }

                        // no need to release the lock if it is an orphaned lock
                        if (!orphanedLock)
                        {
                            Locker.releaseOUILock(oracleHomePath);
                        }

                        StringBuffer ts;
                        ts = new StringBuffer("Finishing CompareInventorySession at ");
                        OLogger.logTime(ts);

                        OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);                
                    }
                    catch(IllegalAccessException e)
                    {
                        throw e;
                    }

                }

            }
            else if ((session instanceof ApplySession) || (session instanceof ApplyDeploySession))
            {
                String patchLoc = OPatchEnv.getPatchloc();

                try
                {
                    StringBuffer ts;
                    ts = new StringBuffer("Starting ApplySession at ");
                    OLogger.logTime(ts);

                    // check oui version
                    if (!OPatchEnv.isStandAloneHome())
                    {
                    if (!OPatchEnv.isStandAloneHome() && !meetOUIVersionRequired())
                    {
                        String opatchVer = getVersion();
                        String detectedOUI = OPatchSDK.getOUIVersion();
                        String requiredOUI = OUIVersion.REQUIRED;
                        String msg = OLogger.getString("OUI-67114",
                                new Object[]{
                                opatchVer, detectedOUI, requiredOUI});
                        throw new UnsupportedOperationException(msg);
                    }
                    }

                    // The state manager is started for apply with the patch location. It returns
                    // to the non-change state only after process finishes normally.
                    OPatchStateManagerFactory.initializeSpecifiedSessionStateMangaer(
                                        "apply", OPatchEnv.getPatchloc());

                    if (OPatchEnv.getisAuto() && OPatchEnv.isBeaHome())
                        APPLYDEPLOY.process(patchLoc, oracleHomePath);
                    else
                        APPLY.process(patchLoc, oracleHomePath);

                    OPatchStateManagerFactory.getInstance().returnToNonChangeState();
                }
                catch(PrereqFailedException e)
                {              
                    // Prereq failures go to the log only and are rethrown, with no attempt to
                    // restore the home.
                    OLogger.logError("OUI-67074", new Object[]{"ApplySession",e.getMessage()});
                    OLogger.onlyLogInfo("OUI-67035");
                    throw e;
                }
                catch(ExitOPatchException e)
                {
                    // An ExitOPatchException first returns the state manager to its non-change
                    // state, because the normal reset at the end of the try was skipped.
                    OPatchStateManagerFactory.getInstance().returnToNonChangeState();                
                    OLogger.error("OUI-67005", new Object[]{"OPatch",e.getMessage()});
                    OLogger.onlyLogInfo("OUI-67035");
                    throw e;
                }
                catch(RuntimeException e)
                {            
                    // Other runtime exceptions are reported and rethrown without restoring the
                    // home.
                    OLogger.error("OUI-67073", new Object[]{"OPatch",e.getMessage()});
                    OLogger.onlyLogInfo("OUI-67035");
                    throw e;
                }
      
                catch(Error e)
                {            
                    // Only an Error triggers recovery: product XML is restored, then restoreOH
                    // replays the recorded steps for 'apply'. A failure in either step is reported
                    // by a message, and the original Error is what gets rethrown.
                    OLogger.error("OUI-67073", new Object[]{"OPatch",e.getMessage()});
                    OLogger.info("OUI-67036");
            
                    String cookedPatchID = OPatchEnv.getCookedPatchID();
                    try
                    {
                        OPatchSessionHelper.restoreProductXML(oracleHomePath, cookedPatchID);

                        OPatchSession.restoreOH(oracleHomePath, cookedPatchID, APPLY.getSessionName(), 
                                                debug);
                    }
                    catch(Throwable t)
                    {
                        OLogger.error("OUI-67115",
                                      new Object[]{ oracleHomePath });
                                                
                    }
                    throw e;
                }
                finally
                {
                    try
                    {
                        // put warning list message after any operation message
                        if (Integer.parseInt(OPatchACL.invokeOLogger(HELP, "getWarningListLength", null).toString()) != 0)
                        {
                            OPatchACL.invokeOLogger(HELP, "printWarningListOnLog", null);
                        
                            if (OPatchEnv.getOpatchExitCode() == 0)
                            {
                                OLogger.error("OUI-67008");
                            }
                        }

                        StringBuffer ts;
                        ts = new StringBuffer("Finishing ApplySession at ");
                        OLogger.logTime(ts);

                        // Time spent waiting for user input is kept in milliseconds, and integer
                        // division truncates it. For example, 125400 ms is logged as 125 seconds.
                        long sSpent = OPatchEnv.getTotalTimeSpentOnUserInput()/1000;
                        ts = new StringBuffer("Total time spent waiting for user-input is " 
                                                     + sSpent + " seconds." + 
                                              "  Finish at ");
                        OLogger.logTime(ts);
                        // no need to release the lock if it is an orphaned lock
                        if (!orphanedLock)
                        {
                            Locker.releaseOUILock(oracleHomePath);              
                        }

                        String logFile = OPatchEnv.getCmdlineSessionLogFileLocation();
                        OLogger.println("Log file location: "+ logFile);                      

                        // All databases are shut down after every apply, whether it succeeded or
                        // failed.
                        SQLUtilities.shutdownAllDB(oracleHomePath);

                        OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
                    }
                    catch(IllegalAccessException e)
                    {
                        throw e;
                    }
                }
            }
            else if ((session instanceof RollbackSession) || (session instanceof RollbackDeploySession))
            {       
                String patchLoc = OPatchEnv.getPatchloc();

                // Rollback reads the target patch ID in addition to the location, and both go to
                // process.
                String patchID = OPatchEnv.getRollbackPatchid();
                try
                {
                    StringBuffer ts;
                    ts = new StringBuffer("Starting RollbackSession at ");
                    OLogger.logTime(ts);      

                    // check oui version
                    if (!OPatchEnv.isStandAloneHome())
                    {
                        if (!OPatchEnv.isStandAloneHome() && !meetOUIVersionRequired())
                        {
                            String opatchVer = getVersion();
                            String detectedOUI = OPatchSDK.getOUIVersion();
                            String requiredOUI = OUIVersion.REQUIRED;
                            String msg = OLogger.getString("OUI-67114",
                                            new Object[]{
                                            opatchVer, detectedOUI, requiredOUI});

                            throw new UnsupportedOperationException(msg);
                        }
                    }
                    OPatchStateManagerFactory.initializeSpecifiedSessionStateMangaer(
                                        "rollback",OPatchEnv.getPatchloc());

                    if (OPatchEnv.getisAuto() && OPatchEnv.isBeaHome())
                        ROLLBACKDEPLOY.process(patchLoc, patchID, oracleHomePath);
                    else
                        ROLLBACK.process(patchLoc, patchID, oracleHomePath);

                    OPatchStateManagerFactory.getInstance().returnToNonChangeState();
                }
                catch(PrereqFailedException e)
                {              
                    OLogger.error("OUI-67074", new Object[]{"RollbackSession",e.getMessage()});
                    OLogger.onlyLogInfo("OUI-67035");
                    throw e;
                }
                catch(ExitOPatchException e)
                {
                    OPatchStateManagerFactory.getInstance().returnToNonChangeState();
                    OLogger.error("OUI-67005", new Object[]{"RollbackSession",e.getMessage()});
                    OLogger.onlyLogInfo("OUI-67035");
                    throw e;
                }
                catch(RuntimeException e)
                {
                    // As with lspatches, a message carrying the OUI-68011 text is printed plainly
                    // with exit code 21 and no error message wrapped around it.
                    if (String.valueOf(e.getMessage()).contains(OLogger.getString("OUI-68011")))
                    {
                        // just print the error message
                        OLogger.println(e.getMessage());
                        OPatchEnv.setOpatchExitCode(21);
                        throw e;
                    }
                    OLogger.error("OUI-67073", new Object[]{"RollbackSession",e.getMessage()});
                    OLogger.onlyLogInfo("OUI-67035");
                    throw e;
                }
                catch(Error e)
                {            
                    // On an Error, rollback recovers through restoreOH with the rollback session
                    // name. Unlike apply, product XML is not restored first.
                    OLogger.error("OUI-67073", new Object[]{"RollbackSession",e.getMessage()});          

                    OLogger.info("OUI-67036");
                    String cookedPatchID = OPatchEnv.getCookedPatchID();
                  
                    try
                    {
                        OPatchSession.restoreOH(oracleHomePath, 
                                                cookedPatchID, 
                                                ROLLBACK.getSessionName(),
                                                debug);
                    }
                    catch(Throwable t)
                    {
                        OLogger.error("OUI-67115",
                                      new Object[]{ oracleHomePath });
                                                
                    }
                    throw e;
                }
                finally
                {
                    try
                    {
                        // put warning list message after any operation message
                        if (Integer.parseInt(OPatchACL.invokeOLogger(HELP, "getWarningListLength", null).toString()) != 0)
                        {
                            OPatchACL.invokeOLogger(HELP, "printWarningList", null);
                            if (OPatchEnv.getOpatchExitCode() == 0)
                            {
                                OLogger.error("OUI-67008");
                            }
                        }

                        // no need to release the lock if it is an orphaned lock
                        if (!orphanedLock)
                        {
                            Locker.releaseOUILock(oracleHomePath);
                        }

                        StringBuffer ts;
                        ts = new StringBuffer("Finishing RollbackSession at ");
                        OLogger.logTime(ts);

                        long sSpent = OPatchEnv.getTotalTimeSpentOnUserInput()/1000;
                        ts = new StringBuffer("Total time spent waiting for user-input is "
                                                    + sSpent + " seconds ." + 
                                              "  Finish at ");
                        OLogger.logTime(ts);

                        String logFile = OPatchEnv.getCmdlineSessionLogFileLocation();
                        OLogger.println("Log file location: " + logFile);              
                    
                        SQLUtilities.shutdownAllDB(oracleHomePath);

                        OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
                    }
                    catch(IllegalAccessException e)
                    {
                        throw e;
                    }

                }
            }
            else if (session instanceof UtilSession)
            {
                String option = OPatchEnv.getUtilOption();              
                // The match ignores case, as do the napply and nrollback tests. Those three
                // options skip loading the library file.
                boolean invokedOplan =  option.toLowerCase().equals("saveconfigurationsnapshot");

                if (!option.equalsIgnoreCase("napply") &&
                    !option.equalsIgnoreCase("nrollback") &&
                    (!invokedOplan))
                    OPatchSessionHelper.loadRACRelatedLibFile();

                try
                {
                    UTIL.process(oracleHomePath, option);
                }
                catch(UnsupportedOperationException e)
                {
                    OLogger.error("OUI-67073", new Object[]{"UtilSession",e.getMessage()});
                    throw e;
                }
                catch(PrereqFailedException e)
                {
                    OLogger.logError("OUI-67074", new Object[]{"UtilSession",e.getMessage()});              
                    OLogger.onlyLogInfo("OUI-67035");
                    throw e;
                }
                catch(ExitOPatchException e)
                {
                    // An exit exception resets the state manager before it is logged. A prereq
                    // failure in util goes to the log only.
                    OPatchStateManagerFactory.getInstance().returnToNonChangeState();
                    OLogger.error("OUI-67005", new Object[]{"UtilSession",e.getMessage()});
                    throw e;
                }
                catch(RuntimeException e)
                {
                    if (String.valueOf(e.getMessage()).contains(OLogger.getString("OUI-68011")))
                    {
                        // just print the error message
                        OLogger.println(e.getMessage());
                        OPatchEnv.setOpatchExitCode(21);
                        throw e;
                    }
                    OLogger.error("OUI-67073", new Object[]{"UtilSession",e.getMessage()});
                    throw e;
                }
                catch(Error e)
                {
                    OLogger.error("OUI-67073", new Object[]{"UtilSession",e.getMessage()});
                    throw e;
                }
                finally
                {
                    // no need to release the lock if it is an orphaned lock
                    if (!orphanedLock)
                    {
                        // For util, the lock is released and the databases are shut down before
                        // the warning list is handled. shutdownAllDB is then called a second time
                        // inside the try below.
                        Locker.releaseOUILock(oracleHomePath);
                    }

                    SQLUtilities.shutdownAllDB(oracleHomePath);

                    try
                    {
                        // put warning list message after any operation message
                        if (Integer.parseInt(OPatchACL.invokeOLogger(HELP, "getWarningListLength", null).toString()) != 0)
                        {
                            OPatchACL.invokeOLogger(HELP, "printWarningListOnLog", null);
                            if (OPatchEnv.getOpatchExitCode() == 0)
                            {
                                OLogger.error("OUI-67008");
                            }
                        }

                        StringBuffer ts;
                        ts = new StringBuffer("Finishing UtilSession at ");
                        OLogger.logTime(ts);

                        // Only the napply and nrollback options print the log file location.
                        if (option.equalsIgnoreCase("napply") ||
                            option.equalsIgnoreCase("nrollback"))   
                        {
                            String logFile = OPatchEnv.getCmdlineSessionLogFileLocation();
                            OLogger.println("Log file location: " + logFile);
                        }
                        SQLUtilities.shutdownAllDB(oracleHomePath);

                        OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
                    }
                    catch(IllegalAccessException e)
                    {
                        throw e;
                    }
                }
            }
            else if (session instanceof PrereqSession)
            {
                String option = OPatchEnv.getPrereqOption();

                try
                {
                    PREREQ.process(oracleHomePath, option);              
                }
                catch(UnsupportedOperationException e)
                {
                    // Every prereq failure sets exit code 2, except a message carrying the
                    // OUI-68011 text, which gets 21.
                    OLogger.error("OUI-67073", new Object[]{"PrereqSession",e.getMessage()});
                    OPatchEnv.setOpatchExitCode(2);
                    throw e;
                }
                catch(RuntimeException e)
                {
                    if (String.valueOf(e.getMessage()).contains(OLogger.getString("OUI-68011")))
                    {
                        // just print the error message
                        OLogger.println(e.getMessage());
                        OPatchEnv.setOpatchExitCode(21);
                        throw e;
                    }
                    OLogger.error("OUI-67073", new Object[]{"PrereqSession",e.getMessage()});
                    OPatchEnv.setOpatchExitCode(2);

                    throw e;
                }
                catch(Error e)
                {
                    OLogger.error("OUI-67073", new Object[]{"PrereqSession",e.getMessage()});
                    OPatchEnv.setOpatchExitCode(2);
                    throw e;
                }
                finally
                {
                    // no need to release the lock if it is an orphaned lock
                    if (!orphanedLock)
                    {
                        Locker.releaseOUILock(oracleHomePath);              
                    }

                    try
                    {
                        // put warning list message after any operation message
                        if (Integer.parseInt(OPatchACL.invokeOLogger(HELP, "getWarningListLength", null).toString()) != 0)
                        {
                            OPatchACL.invokeOLogger(HELP, "printWarningListOnLog", null);
                            if (OPatchEnv.getOpatchExitCode() == 0)
                            {
                                OLogger.error("OUI-67008");
                            }
                        }

                        StringBuffer ts;
                        ts = new StringBuffer("Finishing PrereqSession at ");
                        OLogger.logTime(ts);

                        OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
                    }
                    catch(IllegalAccessException e)
                    {
                        throw e;
                    }
                }
            }
            else if (session instanceof GIPatchingSession)
            {
                try
                {
                    // opatchauto failures are rethrown unchanged. This branch has no lock release
                    // and no console re-enable.
                    OPATCHAUTO.process(oracleHomePath);
                }
                catch(Exception e)
                {
                    throw e;
                }
            }
            else
            {
                // Any other session type prints a notice on stdout and returns normally.
                System.out.println("This version of OPatch " + 
                  "only supports Version, Query, Util, Prereq, " + 
                  "LsInventory, Apply and Rollback.");
                return;
            }            
        }
        catch(Throwable t)
        {
            throw t;
        }
    }

    // displays the help of the given session
    public static void displaySessionHelp(OPatchSession session)
    {
        // The apply and rollback families choose their help by isFmwHelp, not by the parsed type.
        // With fmw help the deploy constant's help is shown, otherwise the plain one, so
        // ApplySession and ApplyDeploySession give the same output.
        if (session instanceof ApplyDeploySession)
        {
            if (OPatchEnv.isFmwHelp())
            {
               if (APPLYDEPLOY instanceof Help)
               {                                          
                   if (APPLYDEPLOY.helpPresent())
                       APPLYDEPLOY.displayHelp();
               }
            }
            else
            {            
               if (APPLY instanceof Help)
               {                                          
                   if (APPLY.helpPresent())
                       APPLY.displayHelp();
               }
            }            
        }  
        else if (session instanceof ApplySession)
        {
            if (OPatchEnv.isFmwHelp())
            {
               if (APPLYDEPLOY instanceof Help)
               {                                          
                   if (APPLYDEPLOY.helpPresent())
                       APPLYDEPLOY.displayHelp();
               }
            }
            else
            {
               if (APPLY instanceof Help)
               {                                          
                   if (APPLY.helpPresent())
                       APPLY.displayHelp();
               }
            }
        }
        else if (session instanceof RollbackSession)
        {
            if (OPatchEnv.isFmwHelp())
            {
               if (ROLLBACKDEPLOY instanceof Help)
               {                                          
                   if (ROLLBACKDEPLOY.helpPresent())
                       ROLLBACKDEPLOY.displayHelp();
               }
            }
            else
            {
               if (ROLLBACK instanceof Help)
               {                                          
                   if (ROLLBACK.helpPresent())
                       ROLLBACK.displayHelp();
               }
            }
        }
        else if (session instanceof RollbackDeploySession)
        {
            if (OPatchEnv.isFmwHelp())
            {
               if (ROLLBACKDEPLOY instanceof Help)
               {                                          
                   if (ROLLBACKDEPLOY.helpPresent())
                       ROLLBACKDEPLOY.displayHelp();
               }
            }
            else
            {
               if (ROLLBACK instanceof Help)
               {                                          
                   if (ROLLBACK.helpPresent())
                       ROLLBACK.displayHelp();
               }
            }
        }
        else if (session instanceof VersionSession)
        {
           // Every other session shows the help of its own constant when helpPresent allows it. A
           // type not listed here shows nothing.
           if (VERSION instanceof Help)
           {
               if (VERSION.helpPresent())
                   VERSION.displayHelp();
           }
        }
        else if (session instanceof LsInventorySession)
        {
           if (LSINVENTORY instanceof Help)
           {
               if (LSINVENTORY.helpPresent())
                   LSINVENTORY.displayHelp();
           }
        }
        else if (session instanceof LsPatchesSession)
        {
            if (LSPATCHES instanceof Help)
            {               
                if (LSPATCHES.helpPresent())
                    LSPATCHES.displayHelp();
            }        
        }
        else if (session instanceof CompareInventorySession)
        {
            if (COMPARE instanceof Help)
            { 
                if (COMPARE.helpPresent())
                    COMPARE.displayHelp();
            }  
        }
        else if (session instanceof QuerySession)
        {           
            if (QUERY instanceof Help)
            {         
                if (QUERY.helpPresent())
                    QUERY.displayHelp();            
            }
        }
        else if (session instanceof UtilSession)
        {
            if (UTIL instanceof Help)
            {         
                if (UTIL.helpPresent())
                    UTIL.displayHelp();            
            }
        }
        else if (session instanceof PrereqSession)
        {
            if (PREREQ instanceof Help)
            {         
                if (PREREQ.helpPresent())
                    PREREQ.displayHelp();            
            }
        }
        else if (session instanceof GIPatchingSession)
        {
            if (OPATCHAUTO instanceof Help)
            {         
                if (OPATCHAUTO.helpPresent())
                    OPATCHAUTO.displayHelp();            
            }
        }
        else if (session instanceof FmwHelp)
        {
           if (FMW instanceof Help)
           {
               if (FMW.helpPresent())
                   FMW.displayHelp();
           }
        }
    }

    /**
     * Checks the database node names from OPatchEnv.getDBNodes against the local and remote node
     * names. With neither a local nor a remote node, any non-empty DB node name is an error.
     * Otherwise every non-empty DB node must equal the local node or one of the remote nodes. A
     * null or empty DB node list passes either way, and each error prints guidance and throws a
     * RuntimeException.
     */
    public static void validateConnectStringNodes(String localNode, String[] remoteNodes)
    {
      boolean noRac = false;

      // check -connectString 
      if(localNode==null || localNode.equals("")) // null or not RAC environment
      {
        // A missing local node alone does not select this mode. If remote nodes are present, the
        // multi-node branch below still runs.
        if(remoteNodes==null || remoteNodes.length==0)
          noRac = true;
      }

      String [] dbNodes = OPatchEnv.getDBNodes();
      if(noRac) 
      {
          if(dbNodes==null || dbNodes.length==0)
              return;

          for (int i=0; i<dbNodes.length; i++)
          {
              // Blank entries are skipped, so a list holding only empty strings passes.
              if(dbNodes[i]==null || dbNodes[i].equals(""))
                  continue;

              // Not RAC, node name is specified in connectstring
              StringBuffer buff = new StringBuffer("This is not a RAC setup.");
              buff.append(" OPatch cannot determine the local node name,");
              buff.append("\nbut the value to \"connectString\" option has the node name.");
              buff.append("\nPlease remove the node name if only local node is being patched.");
              buff.append("\nSee help file for more details about \"connectString\" option.\n");   
              OLogger.println(buff.toString());
              throw new RuntimeException("Invalid values specified.");
          }
      }
      else  // RAC
      {
          if(dbNodes==null || dbNodes.length==0)
              return;

          for (int i=0; i<dbNodes.length; i++)
          {
              if(dbNodes[i]==null || dbNodes[i].equals(""))
                  continue;

              // Example: local 'n1', remote ['n2'] and DB nodes ['n1','n3']. 'n1' passes by
              // matching the local node, then 'n3' fails because neither the local nor any remote
              // name matches.
              boolean found = false;
              // check if local node name is given
              if(dbNodes[i].equals(localNode))
                  found = true;
              else
              {
                  for (int j=0; remoteNodes != null && j<remoteNodes.length; j++)
                  {
                      if(remoteNodes[j].equals(dbNodes[i]))
                      {
                          found = true;
                          break;
                      }
                  }
              }
                    
              if(!found)
              {
                  // connectstring has invalid value
                  StringBuffer buff = new StringBuffer("This is RAC setup.");
                  buff.append(" The node name given in the \"connectString\" option");
                  buff.append("\nis neither the local node nor the remote node.");
                  buff.append("\nPlease provide the correct node name in the value."); 
                  buff.append("\nSee help file for more details about \"connectString\" option.\n");
                  OLogger.println(buff.toString()); 
                  throw new RuntimeException("Invalid values specified.");
              }
          }
      }
      
    } 

    /**
     * Formats one make result as a multi-line block with the command, return code, stdout and
     * stderr.
     */
    public static class MakeStatus implements StdoutStatus
    {

        /**
         * Logs at SEVERE level for every result it receives, whatever the return code.
         */
        public void printStdout(SystemCall.ExecReturn ret)
        {
            String cmd = ret.getCommand();
            int retCode = ret.getReturnCode();
            String stdoutMsg = ret.getNormalMessage();
            String stderrMsg = ret.getErrorMessage();

            StringBuffer tmp = new StringBuffer("\nMake result:\n");
            tmp.append("  Command: ");
            tmp.append(cmd);
            tmp.append("\n");
            tmp.append("  Returned code: ");
            tmp.append(retCode);
            tmp.append("\n");
            tmp.append("  Stdout output:\n");
            tmp.append(stdoutMsg);
            tmp.append("\n");
            tmp.append("  Stderr output:\n");
            tmp.append(stderrMsg);
            tmp.append("\n");
            OLogger.log(OLogger.SEVERE, tmp.toString());
        }
    }

}
