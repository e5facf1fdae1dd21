package oracle.opatch;

import java.util.HashSet;
import java.util.Properties;

public class OPatchEnv
{

    public static boolean calledByOPatchauto()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static Object getArgumentErrorMsg()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getBackupDirectoryPath(String a0, String a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static Object getCallerName()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static Object getCallerVersion()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getCentralInvLoc(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getCmdOracleHome()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getCmdlineSessionLogFileLocation()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static int getConsoleLogLevel()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getCookedPatchID()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String[] getDBNodes()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static Object getFMWDomainName()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static int getFileLogLevel()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getInterimInventoryFileLoc(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getInvPtrLoc()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getJdkLoc()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getJreLoc()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getLogFileForJavaLog(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getLogFileLocation(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getLogFileNameAndLocation(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getLsInvOutputFileLocation(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getLsp_queryfile()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getManualMakeFile(String a0, String a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getOCMResponseFileLoc()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getOHOwner(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static Properties getOPatchProperties()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static int getOpatchExitCode()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getOracleHome()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getPatchFilemapInfoLoc(String a0, String a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getPatchStorageDirectoryPath(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getPatchUnzipLocation()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getPatchloc()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getPrereqOption()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getRecordInventoryFileLoc(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getRollbackDirectoryPath(String a0, String a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getRollbackPatchid()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static HashSet getSelectedDatabases()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getSessionType()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getSpaceString(int a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getSqlScriptFilePath()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static Object getSyntaxErrorMsg()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static int getTotalTimeSpentOnUserInput()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getUserSpecifiedInvPtrLoc()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String[] getUserSuppliedRemoteNodes()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getUtilOption()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getXMLCompare_loc1()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getXMLCompare_loc2()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static boolean getisAuto()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static boolean isArgumentError()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static boolean isBeaHome()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static boolean isExitWithUserReq()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static boolean isFmwHelp()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static boolean isGenerateSteps()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static boolean isHelp()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static boolean isInvPtrLocSpecified()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static boolean isNoPatchgen()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static boolean isNoRestart()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static boolean isNolink()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static boolean isNonrolling()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static boolean isOCMResponseFile()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static boolean isOPatchSDKMode()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static boolean isRacNodesUtility()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static boolean isReport()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static boolean isRunSql()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static boolean isSetCmdDatabase()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static boolean isSqlScript()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static boolean isStandAloneHome()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static boolean isSyntaxError()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static boolean isWindows()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void printOPatchHeader()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static boolean proceedWithOperationDefaultNo(StringBuffer a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void setAllNode(boolean a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void setArgumentError(boolean a0, String a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void setConsoleLogLevel(int a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void setDelay(int a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void setEmOcmFlag(boolean a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void setFileLogLevel(int a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void setInvPtrLoc(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void setInvPtrLocSpecified()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void setJdkLoc(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void setJreLoc(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void setLocal(boolean a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void setLocalNode(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void setOPatchProperties(Properties a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void setOUILocation(String a0, Object a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void setOpatchExitCode(int a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void setOracleHome(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void setPatchFormat(int a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void setPatchloc(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void setRetry(int a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void setRollbackPatchid(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void setRunSql(boolean a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void setSessionName(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void setSilent(boolean a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void setSpecifiedOLoggerPatchID(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void setSpecifiedOLoggerPatchLoc(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void setStandAloneHome(boolean a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void setSysmod(boolean a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void setUserSuppliedPatchIDs(String[] a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void setUserSuppliedRemoteNodes(String[] a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static boolean setupPatchStorage(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
