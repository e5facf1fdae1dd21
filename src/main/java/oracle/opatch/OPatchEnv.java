/*
 * Keeps every setting of one OPatch run in static fields, so all classes of the process share a
 * single copy. The parser and the sessions fill the command-line fields through the setters, and
 * the home, inventory and log paths are built from them when asked. The home, the run timestamp
 * and the properties are computed once and then cached. The inventory pointer and the central
 * inventory are read from disk again on every call. The prompt keeps one reader on standard input
 * and adds up the time spent waiting for answers.
 */
package oracle.opatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.logging.Level;

import oracle.opatch.opatchlogger.OLogger;

/**
 * The state of one OPatch run: what the command line asked for (filled by CmdLineParser), the
 * home and its inventory pointer, the locations of the patch storage and the log files, log levels,
 * properties, the exit code and the user prompt.
 */
public class OPatchEnv
{
    // command line
    private static String sessionName = "";
    private static String sessionType = "";
    private static String utilOption = "";
    private static String prereqOption = "";
    /**
     * Stays null until set; getPatchloc then answers with the current directory.
     */
    private static String patchLoc = null;
    /**
     * The value -1 means no format was set.
     */
    private static int patchFormat = -1;
    private static String rollbackPatchID = null;
    private static String cookedPatchID = null;
    private static boolean help = false;
    private static boolean fmwHelp = false;
    private static boolean auto = false;
    private static String fmwDomainName = null;
    private static boolean sdkMode = false;
    private static boolean syntaxError = false;
    private static String syntaxErrorMsg = "";
    private static boolean argumentError = false;
    private static String argumentErrorMsg = "";
    private static boolean noLink = false;
    private static boolean noPatchgen = false;
    private static boolean report = false;
    private static boolean silent = false;
    private static boolean sqlScript = false;
    private static String sqlScriptFilePath = null;
    private static boolean runSql = false;
    /**
     * Starts as an empty array, so getDBNodes works before any -connectString; the node and id
     * arrays below start as null instead.
     */
    private static String[] connectStrings = new String[0];
    private static String[] remoteNodes = null;
    private static String localNode = null;
    private static boolean allNode = false;
    private static boolean local = false;
    private static int retry = 0;
    private static int delay = 0;
    private static String[] userSuppliedPatchIDs = null;
    private static String jreLoc = null;
    private static String jdkLoc = null;
    private static String ocmResponseFileLoc = null;
    private static String cmdOracleHome = "";
    private static HashSet selectedDatabases = new HashSet();
    private static boolean noRestart = false;
    private static boolean nonrolling = false;
    private static boolean generateSteps = false;
    private static String lspQueryFile = null;
    private static String xmlCompareLoc1 = null;
    private static String xmlCompareLoc2 = null;
    private static String lsInvXmlFile = null;
    private static boolean racNodesUtility = false;
    private static String propertyFile = null;

    // home and inventory
    private static String oracleHome = null;
    private static String ouiLocation = null;
    private static boolean standAloneHome = false;
    private static boolean beaHome = false;
    private static boolean invPtrLocSpecified = false;
    /**
     * Stays "" until setInvPtrLoc; the flag below is what marks a pointer as given.
     */
    private static String userInvPtrLoc = "";
    private static boolean sysmod = false;
    private static boolean emOcmFlag = false;

    // logging, properties, exit, prompt
    private static String specifiedPatchLoc = null;
    private static String specifiedPatchID = null;
    /**
     * Set on first use and kept for the whole process, so every log and lsinventory file of one
     * run shares the same stamp.
     */
    private static String runTimestamp = null;
    /**
     * These are java.util.logging.Level int values, so the default INFO is 800.
     */
    private static int consoleLogLevel = Level.INFO.intValue();
    private static int fileLogLevel = Level.INFO.intValue();
    /**
     * Stays null until the first getOPatchProperties, which loads it once.
     */
    private static Properties opatchProperties = null;
    private static int exitCode = 0;
    private static long timeOnUserInput = 0;
    private static boolean exitWithUserReq = false;
    /**
     * Created on the first prompt and reused, so text already buffered from standard input is not
     * lost between questions.
     */
    private static BufferedReader stdin = null;

    public static void setSessionName(String name)
    {
        sessionName = name;
    }

    public static String getSessionType()
    {
        return sessionType;
    }

    static void setSessionType(String type)
    {
        sessionType = type;
    }

    public static String getUtilOption()
    {
        return utilOption;
    }

    static void setUtilOption(String option)
    {
        utilOption = option;
    }

    public static String getPrereqOption()
    {
        return prereqOption;
    }

    static void setPrereqOption(String option)
    {
        prereqOption = option;
    }

    /** The patch location of the command, default the current directory. */
    public static String getPatchloc()
    {
        if (patchLoc == null)
        {
            // Without -oh or a set location the patch is taken to be in the working directory.
            return System.getProperty("user.dir");
        }
        return patchLoc;
    }

    public static void setPatchloc(String loc)
    {
        patchLoc = loc;
    }

    public static void setPatchFormat(int format)
    {
        patchFormat = format;
    }

    public static String getRollbackPatchid()
    {
        return rollbackPatchID;
    }

    public static void setRollbackPatchid(String id)
    {
        rollbackPatchID = id;
    }

    public static String getCookedPatchID()
    {
        return cookedPatchID;
    }

    public static void setCookedPatchID(String id)
    {
        cookedPatchID = id;
    }

    public static boolean isHelp()
    {
        return help;
    }

    static void setHelp(boolean b)
    {
        help = b;
    }

    public static boolean isFmwHelp()
    {
        return fmwHelp;
    }

    static void setFmwHelp(boolean b)
    {
        fmwHelp = b;
    }

    /** Set by the opatchauto launcher (system property OPatch.AUTO). */
    public static boolean calledByOPatchauto()
    {
        // Boolean.getBoolean is true only when the system property equals "true", in any case; an
        // unset property gives false.
        return Boolean.getBoolean("OPatch.AUTO");
    }

    public static boolean getisAuto()
    {
        return auto;
    }

    static void setAuto(boolean b)
    {
        auto = b;
    }

    public static String getFMWDomainName()
    {
        return fmwDomainName;
    }

    static void setFMWDomainName(String name)
    {
        fmwDomainName = name;
    }

    public static boolean isBeaHome()
    {
        return beaHome;
    }

    public static void setBeaHome(boolean b)
    {
        beaHome = b;
    }

    public static boolean isOPatchSDKMode()
    {
        return sdkMode;
    }

    public static void setOPatchSDKMode(boolean b)
    {
        sdkMode = b;
    }

    public static boolean isSyntaxError()
    {
        return syntaxError;
    }

    public static String getSyntaxErrorMsg()
    {
        return syntaxErrorMsg;
    }

    static void setSyntaxError(String msg)
    {
        // Once set, the flag cannot be cleared, and a later call only replaces the message.
        syntaxError = true;
        syntaxErrorMsg = msg;
    }

    public static boolean isArgumentError()
    {
        return argumentError;
    }

    public static String getArgumentErrorMsg()
    {
        return argumentErrorMsg;
    }

    public static void setArgumentError(boolean b, String msg)
    {
        // Unlike setSyntaxError, this can also clear the flag when b is false.
        argumentError = b;
        argumentErrorMsg = msg;
    }

    public static boolean isNolink()
    {
        return noLink;
    }

    static void setNolink(boolean b)
    {
        noLink = b;
    }

    public static boolean isNoPatchgen()
    {
        return noPatchgen;
    }

    static void setNoPatchgen(boolean b)
    {
        noPatchgen = b;
    }

    /** -report for opatch, -analyze for opatchauto: report only, change nothing. */
    public static boolean isReport()
    {
        return report;
    }

    static void setReport(boolean b)
    {
        report = b;
    }

    public static boolean isSilent()
    {
        return silent;
    }

    public static void setSilent(boolean b)
    {
        silent = b;
    }

    public static boolean isSqlScript()
    {
        return sqlScript;
    }

    public static String getSqlScriptFilePath()
    {
        return sqlScriptFilePath;
    }

    static void setSqlScriptFilePath(String path)
    {
        // Giving the path is what turns the SQL script mode on, even when the path is null.
        sqlScript = true;
        sqlScriptFilePath = path;
    }

    public static boolean isRunSql()
    {
        return runSql;
    }

    public static void setRunSql(boolean b)
    {
        runSql = b;
    }

    /** The -connectString entries "SID:user:password:node". */
    public static String[] getConnectStrings()
    {
        return connectStrings;
    }

    static void setConnectStrings(String[] entries)
    {
        connectStrings = entries;
    }

    /** The node field (4th) of every -connectString entry, "" where none is given. */
    public static String[] getDBNodes()
    {
        String[] nodes = new String[connectStrings.length];
        for (int i = 0; i < connectStrings.length; i++)
        {
            // The limit -1 keeps trailing empty fields: "orcl:sys:pw:" gives four fields with node
            // "", and "orcl:sys" has only two, so its node is also "".
            String[] fields = connectStrings[i].split(":", -1);
            nodes[i] = (fields.length > 3) ? fields[3] : "";
        }
        return nodes;
    }

    public static void setUserSuppliedRemoteNodes(String[] nodes)
    {
        remoteNodes = nodes;
    }

    public static String[] getUserSuppliedRemoteNodes()
    {
        return remoteNodes;
    }

    public static void setLocalNode(String node)
    {
        localNode = node;
    }

    public static String getLocalNode()
    {
        return localNode;
    }

    public static void setAllNode(boolean b)
    {
        allNode = b;
    }

    public static void setLocal(boolean b)
    {
        local = b;
    }

    public static void setRetry(int n)
    {
        retry = n;
    }

    public static void setDelay(int n)
    {
        delay = n;
    }

    public static void setUserSuppliedPatchIDs(String[] ids)
    {
        userSuppliedPatchIDs = ids;
    }

    public static String[] getUserSuppliedPatchIDs()
    {
        return userSuppliedPatchIDs;
    }

    public static void setJreLoc(String loc)
    {
        jreLoc = loc;
    }

    public static String getJreLoc()
    {
        return jreLoc;
    }

    public static void setJdkLoc(String loc)
    {
        jdkLoc = loc;
    }

    public static String getJdkLoc()
    {
        return jdkLoc;
    }

    public static boolean isOCMResponseFile()
    {
        // There is no separate flag; having a location is what marks the response file as given.
        return ocmResponseFileLoc != null;
    }

    public static String getOCMResponseFileLoc()
    {
        return ocmResponseFileLoc;
    }

    static void setOCMResponseFileLoc(String loc)
    {
        ocmResponseFileLoc = loc;
    }

    /** -oh as typed, "" when absent. */
    public static String getCmdOracleHome()
    {
        return cmdOracleHome;
    }

    static void setCmdOracleHome(String oh)
    {
        cmdOracleHome = oh;
    }

    public static boolean isSetCmdDatabase()
    {
        // A database counts as chosen when the set holds at least one entry.
        return !selectedDatabases.isEmpty();
    }

    /** The homes of the databases given with -database. */
    public static HashSet getSelectedDatabases()
    {
        return selectedDatabases;
    }

    public static boolean isNoRestart()
    {
        return noRestart;
    }

    static void setNoRestart(boolean b)
    {
        noRestart = b;
    }

    public static boolean isNonrolling()
    {
        return nonrolling;
    }

    static void setNonrolling(boolean b)
    {
        nonrolling = b;
    }

    public static boolean isGenerateSteps()
    {
        return generateSteps;
    }

    static void setGenerateSteps(boolean b)
    {
        generateSteps = b;
    }

    public static String getLsp_queryfile()
    {
        return lspQueryFile;
    }

    static void setLsp_queryfile(String file)
    {
        lspQueryFile = file;
    }

    public static String getXMLCompare_loc1()
    {
        return xmlCompareLoc1;
    }

    public static String getXMLCompare_loc2()
    {
        return xmlCompareLoc2;
    }

    static void setXMLCompare_locs(String loc1, String loc2)
    {
        xmlCompareLoc1 = loc1;
        xmlCompareLoc2 = loc2;
    }

    /** -xml of lsinventory: where to save the home as compare input, null when not asked. */
    public static String getLsInvXmlFile()
    {
        return lsInvXmlFile;
    }

    static void setLsInvXmlFile(String file)
    {
        lsInvXmlFile = file;
    }

    /** No command of this tool lists the RAC nodes, so this stays false. */
    public static boolean isRacNodesUtility()
    {
        return racNodesUtility;
    }

    static void setPropertyFile(String file)
    {
        propertyFile = file;
    }

    public static String getCallerName()
    {
        return "OPatch";
    }

    public static String getCallerVersion()
    {
        return OPatchSession.getVersion();
    }

    public static void setSysmod(boolean b)
    {
        sysmod = b;
    }

    public static void setEmOcmFlag(boolean b)
    {
        emOcmFlag = b;
    }

    public static boolean isWindows()
    {
        // Any os.name starting with "Windows" counts, whatever the version.
        return System.getProperty("os.name").startsWith("Windows");
    }

    public static boolean isExitWithUserReq()
    {
        return exitWithUserReq;
    }

    // ----- home and inventory

    /** The home: -oh, else the one the launcher passed (OPatch.ORACLE_HOME), else $ORACLE_HOME. */
    public static String getOracleHome()
    {
        // Worked out once and cached. An empty system property falls through to the environment
        // variable, and a relative value is resolved against the working directory. With neither
        // set the cached result is "", which later calls keep until setOracleHome replaces it.
        if (oracleHome == null)
        {
            String oh = System.getProperty("OPatch.ORACLE_HOME");
            if (oh == null || oh.equals(""))
            {
                oh = System.getenv("ORACLE_HOME");
            }
            oracleHome = (oh == null) ? "" : new File(oh).getAbsolutePath();
        }
        return oracleHome;
    }

    public static void setOracleHome(String oh)
    {
        oracleHome = oh;
    }

    public static void setOUILocation(String oh, Object ouiLoc)
    {
        // A null ouiLoc gives <oh>/oui whether or not that directory exists.
        ouiLocation = (ouiLoc == null) ? oh + File.separator + "oui" : ouiLoc.toString();
    }

    public static boolean isStandAloneHome()
    {
        return standAloneHome;
    }

    public static void setStandAloneHome(boolean b)
    {
        standAloneHome = b;
    }

    public static boolean isInvPtrLocSpecified()
    {
        return invPtrLocSpecified;
    }

    public static void setInvPtrLocSpecified()
    {
        // This marks a pointer as given without a path, so getInvPtrLoc then reads the file "",
        // finds no central inventory and returns "".
        invPtrLocSpecified = true;
    }

    public static String getUserSpecifiedInvPtrLoc()
    {
        return userInvPtrLoc;
    }

    /** The -invPtrLoc file (marks it as given). */
    public static void setInvPtrLoc(String loc)
    {
        userInvPtrLoc = loc;
        invPtrLocSpecified = true;
    }

    /**
     * The pointer file in use: the -invPtrLoc file when it names a central inventory, "" when the
     * given one does not, else the home's oraInst.loc.
     */
    public static String getInvPtrLoc()
    {
        if (invPtrLocSpecified)
        {
            // The given file is read again on every call. If it names no central inventory, "" is
            // returned instead of its path, and callers that read "" get "n/a".
            return getCentralInvLoc(userInvPtrLoc).equals("n/a") ? "" : userInvPtrLoc;
        }
        return getOracleHome() + File.separator + "oraInst.loc";
    }

    /** The central inventory directory that the pointer file names, "n/a" when none. */
    public static String getCentralInvLoc(String invPtrLoc)
    {
        // readProperties gives an empty set for a missing or unreadable file, so any such pointer
        // ends as "n/a"; a usable value is trimmed.
        String loc = InventorySessionManager.readProperties(new File(invPtrLoc)).getProperty("central_inventory");
        return (loc == null || loc.trim().equals("")) ? "n/a" : loc.trim();
    }

    public static String getOHOwner(String oh)
    {
        return OUIReplacer.getFileOwnerInfo(oh);
    }

    // ----- patch storage

    public static String getPatchStorageDirectoryPath(String oh)
    {
        return oh + File.separator + ".patch_storage";
    }

    public static boolean setupPatchStorage(String oh)
    {
        File dir = new File(getPatchStorageDirectoryPath(oh));
        // The mkdirs result is ignored; success is judged by whether the directory exists, so an
        // existing storage directory also counts.
        dir.mkdirs();
        return dir.isDirectory();
    }

    public static String getPatchUnzipLocation()
    {
        return System.getProperty("java.io.tmpdir") + File.separator + "opatch_unzip";
    }

    public static String getInterimInventoryFileLoc(String oh)
    {
        return getPatchStorageDirectoryPath(oh) + File.separator + "interim_inventory.txt";
    }

    public static String getRecordInventoryFileLoc(String oh)
    {
        return getPatchStorageDirectoryPath(oh) + File.separator + "record_inventory.txt";
    }

    public static String getManualMakeFile(String oh, String cooked)
    {
        // Every per-patch path sits under <oh>/.patch_storage/<cooked>; with cooked 12345 the
        // rollback copies go to <oh>/.patch_storage/12345/files.
        return getPatchStorageDirectoryPath(oh) + File.separator + cooked + File.separator + "make.txt";
    }

    public static String getBackupDirectoryPath(String oh, String cooked)
    {
        return getPatchStorageDirectoryPath(oh) + File.separator + cooked + File.separator + "backup";
    }

    public static String getRollbackDirectoryPath(String oh, String cooked)
    {
        return getPatchStorageDirectoryPath(oh) + File.separator + cooked + File.separator + "files";
    }

    /** The record of an installed patch in the home; with "" the directory of all records. */
    public static String getPatchFilemapInfoLoc(String oh, String patchID)
    {
        String dir = oh + File.separator + "inventory" + File.separator + "patches";
        // With "" this is <oh>/inventory/patches; with id 123 it is <oh>/inventory/patches/123.
        return patchID.equals("") ? dir : dir + File.separator + patchID;
    }

    // ----- logging

    public static void setSpecifiedOLoggerPatchLoc(String loc)
    {
        specifiedPatchLoc = loc;
    }

    public static void setSpecifiedOLoggerPatchID(String id)
    {
        specifiedPatchID = id;
    }

    private static String getRunTimestamp()
    {
        if (runTimestamp == null)
        {
            // Built once from the clock of the first call, so all file names of the run agree.
            runTimestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
        }
        return runTimestamp;
    }

    public static String getLogFileLocation(String oh)
    {
        return oh + File.separator + StringResource.CENTRAL_LOG_DIR;
    }

    public static String getLogFileNameAndLocation(String oh)
    {
        // The log name is opatch, then the run timestamp, then .log, in the home's central log
        // directory.
        return getLogFileLocation(oh) + File.separator + "opatch" + getRunTimestamp() + ".log";
    }

    public static String getLogFileForJavaLog(String oh)
    {
        return getLogFileNameAndLocation(oh);
    }

    /**
     * This uses the current home, so switching it with setOracleHome moves the log location too.
     */
    public static String getCmdlineSessionLogFileLocation()
    {
        return getLogFileNameAndLocation(getOracleHome());
    }

    public static String getLsInvOutputFileLocation(String oh)
    {
        return getLogFileLocation(oh) + File.separator + "lsinv" + File.separator
               + "lsinventory" + getRunTimestamp() + ".txt";
    }

    public static void setConsoleLogLevel(int level)
    {
        consoleLogLevel = level;
    }

    public static int getConsoleLogLevel()
    {
        return consoleLogLevel;
    }

    public static void setFileLogLevel(int level)
    {
        fileLogLevel = level;
    }

    public static int getFileLogLevel()
    {
        return fileLogLevel;
    }

    public static String getSpaceString(int n)
    {
        // A zero or negative n gives the empty string.
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < n; i++)
        {
            buff.append(' ');
        }
        return buff.toString();
    }

    /** Prints the header: tool version, home, inventory, installer version and log file. */
    public static void printOPatchHeader()
    {
        String oh = getOracleHome();
        String ptr = getInvPtrLoc();
        // The installer version is asked for only when <oh>/oui is a directory; otherwise "n/a" is
        // shown.
        boolean installerHome = new File(oh, "oui").isDirectory();
        StringBuffer buff = new StringBuffer("\nOPatch version    : ");
        buff.append(OPatchSession.getVersion());
        buff.append("\n\nOracle Home       : ");
        buff.append(oh);
        buff.append("\nCentral Inventory : ");
        // The pointer is resolved a second time here, so a pointer that names no inventory shows
        // "n/a" with an empty "from" line.
        buff.append(getCentralInvLoc(ptr));
        buff.append("\n   from           : ");
        buff.append(ptr);
        buff.append("\nOUI version       : ");
        buff.append(installerHome ? OPatchSDK.getOUIVersion() : "n/a");
        buff.append("\nLog file location : ");
        buff.append(getCmdlineSessionLogFileLocation());
        buff.append("\n");
        OLogger.println(buff.toString());
    }

    // ----- properties

    /** The properties of -property_file, empty when none was given. */
    public static Properties getOPatchProperties()
    {
        // Loaded only once: a property file set later is not read, and a failed read leaves the
        // set empty and prints the error.
        if (opatchProperties == null)
        {
            opatchProperties = new Properties();
            if (propertyFile != null)
            {
                try
                {
                    FileInputStream in = new FileInputStream(propertyFile);
                    opatchProperties.load(in);
                    in.close();
                }
                catch (Exception e)
                {
                    OLogger.println("Cannot read the property file " + propertyFile + ": " + e.getMessage());
                }
            }
        }
        return opatchProperties;
    }

    public static void setOPatchProperties(Properties p)
    {
        opatchProperties = p;
    }

    // ----- exit code and prompt

    public static int getOpatchExitCode()
    {
        return exitCode;
    }

    public static void setOpatchExitCode(int code)
    {
        exitCode = code;
    }

    public static long getTotalTimeSpentOnUserInput()
    {
        return timeOnUserInput;
    }

    /**
     * Asks whether to go on, default No. A silent run takes the default. The buffer's text, if any,
     * is printed before the question.
     */
    public static boolean proceedWithOperationDefaultNo(StringBuffer message)
    {
        if (message != null && message.length() > 0)
        {
            OLogger.println(message.toString());
        }
        // A silent run answers No without reading input and counts as the user asking to stop.
        if (silent)
        {
            OLogger.println("Do you want to proceed? [y|n]\nn (auto-answered by -silent)");
            exitWithUserReq = true;
            return false;
        }
        OLogger.println("Do you want to proceed? [y|n]");
        String answer = null;
        long start = System.currentTimeMillis();
        try
        {
            if (stdin == null)
            {
                stdin = new BufferedReader(new InputStreamReader(System.in));
            }
            answer = stdin.readLine();
        }
        catch (Exception e)
        {
            OLogger.debug("OPatchEnv: cannot read the answer: " + e.getMessage());
        }
        // The wait is added to the total even when the read fails.
        timeOnUserInput += System.currentTimeMillis() - start;
        // Only y or yes, in any case and with surrounding spaces, mean Yes; end of input (null) or
        // any other text means No.
        boolean yes = answer != null && (answer.trim().equalsIgnoreCase("y") || answer.trim().equalsIgnoreCase("yes"));
        OLogger.printlnOnLog("User answered: " + (yes ? "y" : "n"));
        // Each prompt overwrites the flag, so only the last answer counts.
        exitWithUserReq = !yes;
        return yes;
    }
}
