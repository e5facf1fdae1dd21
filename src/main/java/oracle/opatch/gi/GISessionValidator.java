package oracle.opatch.gi;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import model.SystemInstance;
import model.common.Host;
import model.common.OracleHome;

import oracle.opatch.Crs;
import oracle.opatch.ExitOPatchException;
import oracle.opatch.InventorySessionManager;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OUIReplacer;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;
import oracle.opatch.PrereqSession;
import oracle.opatch.StringResource;
import oracle.opatch.SystemCall;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqResult;
import oracle.sysman.oii.oiix.OiixEnvironmentOps;
import oracle.sysman.oii.oiix.OiixFileOps;

/**
 * Validator checks the validity of the command line parameters, op file data, patches inside the op file etc.
 *
 */
public class GISessionValidator {

    /**
     * Holds only static checks, so no instance is ever created.
     */
    private GISessionValidator () {}

    /**
     * validate the user input parameters.
     * @param sessionInfo - session global data holder
     * @return - the result of the checking
     */
    public static boolean validateParams(GIPatchingSessionInfo sessionInfo) {
        // Each check below adds to one shared message and clears this flag, so all parameter
        // errors are reported together before the single throw.
        boolean passed = true;
        StringBuilder message = new StringBuilder("");

        //OCM response file existence checking
        if (!sessionInfo.GENERIC_OPATCH && sessionInfo.op == GIPatching.GIPatchingOperation.APPLY
            && (sessionInfo.OCM_RSP == null || sessionInfo.OCM_RSP.equals(""))) {

            // Printed at once to the console, while the error line is added to the summary logged
            // as a failure below.
            StringBuilder ocm_msg = new StringBuilder("NOTE: OCM Response file has two default locations:\n");
            ocm_msg.append("1. <ORACLE_HOME>/OPatch/ocm.rsp\n");
            ocm_msg.append("2. <ORACLE_HOME>/OPatch/ocm/bin/ocm.rsp\n");

            ocm_msg.append("These locations can be overridden by using '-ocmrf' command-line option\n");
			GILogger.console(ocm_msg.toString());

            message.append("ERROR: ").append("OCM Response file could not be found.\n");
            passed = false;
        }

        //checking the validity of the Oracle home paths
        if ((sessionInfo.OH_GIVEN || sessionInfo.DATABASE) && checkHomeLocations(sessionInfo, message)== false) {
            message.append("ERROR: ").append("One of the specified Oracle Home locations is invalid. \n");
            passed = false;
        }

        // The clusterware check runs only when the earlier checks passed, so its advice is not
        // mixed with other errors.
        if (passed){
            passed = checkClusterware(sessionInfo, message);
        }

        // Never returns false: a failure always ends in a RuntimeException after the message is
        // logged.
        if (passed) {
            message.append("Parameter Validation: Success\n");
            GILogger.console(message.toString());
            return passed;
        } else {
            message.append("Parameter Validation: FAILED\n");
            GILogger.error(message.toString());
			throw new RuntimeException("Invalid command line parameters");
        }

    }


    /** check whether the clusterware is running
     * @param - sessionInfo session global data holder
     * @return
     */
    public static boolean checkClusterware(GIPatchingSessionInfo sessionInfo,StringBuilder message) {

        // The stack check counts only when neither -oh nor -database was given; a named home may
        // be patched with the stack down.
        Crs crsIns = Crs.getInstance(sessionInfo.GRID_HOME);
        boolean passed = true;
        try{
            if (!crsIns.isStackRunning() && (!sessionInfo.OH_GIVEN) && (!sessionInfo.DATABASE)) {
                    message.append("Clusterware is either not running or not configured. You have the following 2 options:\n");
                    message.append("1. Configure and start the Clusterware on this node and re-run the tool\n");
                    message.append("2. Run the tool with '-oh <GI_HOME> -nonrolling' to first patch the Grid Home in non-rolling mode, " +
						"then invoke tool with '-database <oracle database name>' or '-oh <RAC_HOME>' to patch the RAC home\n");
                    passed = false;
            }
        } catch(IllegalAccessException e){
            message.append(e.getMessage());
            passed = false;
        }

        return passed;

    }


    /**check the validity of locations
     * @param sessionInfo - session global data holder
     * @param message
     * @return
     */
    // check all oracle home directories whether they are valid home directories
    public static boolean checkHomeLocations(GIPatchingSessionInfo sessionInfo,StringBuilder message){

        boolean passed = true;

        //checking the validity of the Oracle home paths given by -oh opetion
        if (sessionInfo.OH_GIVEN) {
            // A home qualifies if it holds the srvctl file or is recognized as a grid home.
            String srvctl = sessionInfo.HOME_SELECTED + File.separator + StringResource.SRVCTL_COMMAND;

            if ((new File(srvctl)).isFile() || Crs.isGridHome(sessionInfo.HOME_SELECTED)) {
                // no action
            } else {
                message.append("ERROR: This is not a valid Oracle Home - ").append(sessionInfo.HOME_SELECTED + "\n");
                passed = false;
            }
        } else if (sessionInfo.DATABASE) {//checking the validity of the Oracle home paths related to the databases given by -database option
            // Database homes must hold srvctl; the grid home test is not applied here. All bad
            // homes are listed, not just the first.
            HashSet databases = OPatchEnv.getSelectedDatabases();
            for (Object oh : databases) {
                String home = oh.toString();
                String srvctl = home + File.separator + StringResource.SRVCTL_COMMAND;
                if ((new File(srvctl)).isFile()) {
                    // no action
                } else {
                    message.append("ERROR: This is not a valid Oracle Home - ").append(oh + "\n");
                    passed = false;
                }
            }
        }
        return passed;
    }

    /**
     * validates the os patches inside the op file
     * with the following steps:
     *  check whether all the patches inside the op file are system patches and not interim patches
     *
     * @param sessionInfo - patching global session info store that has the system patch info extracted out of OP file
     * @return
     */
    public static boolean validatePatchData(GIPatchingSessionInfo sessionInfo){

        boolean passed = true;
        StringBuilder message = new StringBuilder("");


        // Don't allow that there are interim patches included in the op file.
        if (!sessionInfo.isSystemPatch()) {
            message.append("Patch Validation: FAILED\n");
            message.append("Incoming patch is not System Patch. It is not supported by opatchauto.\n");

            GILogger.error(message.toString());
			throw new RuntimeException("The specified location is not a valid System Patch location. Please check it and retry.");
        }

        // validate op with precheck functions against mis-alignment between op bundle patch and homes
        if (sessionInfo.op.equals(GIPatching.GIPatchingOperation.ROLLBACK)) {
            passed = validatePatchExistenceInInventory(sessionInfo, message);
        } else {
            //validate the patch is been applied to Oracle Home
            passed = validatePatchBeenInstalled(sessionInfo,message);
        }

        if (passed) {
            message.append("Patch Validation: Success\n");
            GILogger.console(message.toString());
        } else {
            // Only a failed rollback throws; a failed apply check returns false and leaves the
            // choice to the caller.
            if (sessionInfo.op.equals(GIPatching.GIPatchingOperation.ROLLBACK)) {
                message.append("Patch Validation: FAILED\n");
                GILogger.error(message.toString());
                throw new RuntimeException("The bundle patch is not installed into Oracle Home. Please check it.");
            }
        }

        return passed;

    }


    /**
     * check the status of the patches on CRS homes and rac homes
     * @param sessionInfo - session global data holder
     * @param message
     * @return
     */
    private static boolean validatePatchBeenInstalled(GIPatchingSessionInfo sessionInfo,StringBuilder message){

        boolean isAllApplied = true;
        PrereqResult rt = null;
        try {
            // Any open inventory session is released first so the prereq API can open its own for
            // each home.
            InventorySessionManager.releaseInventorySession(OPatchEnv.getCallerName(),OPatchEnv.getCallerVersion());
            for (OracleHome crsHome : sessionInfo.getSessionCrsHomes()) {
                for (PatchObject crsPatch: sessionInfo.getCRSPatches()){
                    try {
                        // Console output is muted during each check and restored in finally, even
                        // when the check exits.
                        OLogger.disableConsoleOutput();
                        rt = PrereqAPI.checkIdenticalPatch(crsHome.getPath(), new ArrayList<String>(), new OneOffEntry[]{crsPatch.toOneOffEntry(crsHome.getPath())});
                        // Any result other than FAILED means the patch is not identical to an
                        // installed one, so the set is not fully applied.
                        if (rt.getResult() != PrereqResult.ExecuteStatus.FAILED) {
                            isAllApplied = false;
                        }
                    } catch(ExitOPatchException ex) {
                        throw ex;
                    } finally {
                        OLogger.enableConsoleOutput();
                        PrereqSession.endGenericInventorySession(crsHome.getPath());
                    }

                }
            }

            // Records whether every CRS patch is present before the RAC homes are checked; the
            // same flag keeps running into the RAC loop.
            sessionInfo.setCrsPatchesPatched(isAllApplied);

            for (OracleHome racHome : sessionInfo.getSessionRacHomes()){
                for (PatchObject racPatch: sessionInfo.getRACPatches()){
                    try {
                        OLogger.disableConsoleOutput();
                        rt = PrereqAPI.checkIdenticalPatch(racHome.getPath(), new ArrayList<String>(), new OneOffEntry[]{racPatch.toOneOffEntry(racHome.getPath())});
                        if (rt.getResult() != PrereqResult.ExecuteStatus.FAILED) {
                            isAllApplied = false;
                        }
                    } catch(ExitOPatchException ex) {
                        throw ex;
                    } finally {
                        OLogger.enableConsoleOutput();
                        PrereqSession.endGenericInventorySession(racHome.getPath());
                    }

                }
            }
        } catch(Throwable t){
            RuntimeException re = new RuntimeException(t);
            re.setStackTrace(re.getStackTrace());
            throw re;
        }

        // if all the patches been installed in the input
        if (isAllApplied){
            return false;
        } else {
            return true;
        }
    }

    /**
     * check if need to check if the patch is installed
     * @param sessionInfo - session global data holder
     * @return
     */
    private static boolean isNeedToCheckStatus(GIPatchingSessionInfo sessionInfo,String oracleHome){

        // Tells whether a home still needs the database check: on apply, some RAC patch is
        // missing; on rollback, some is present; or its patches cannot be read.
        boolean isNeed = false;
        OneOffEntry[] installedOneOff = null;
        try {
            InventorySessionManager.releaseInventorySession(OPatchEnv.getCallerName(),OPatchEnv.getCallerVersion());
            List<PatchObject> racPatches = sessionInfo.getRACPatches();
            installedOneOff = PrereqAPI.getInstalledOneOff(oracleHome);
            // The inventory session is closed right after reading so later checks can open their
            // own.
            PrereqSession.endGenericInventorySession(oracleHome);

            ArrayList<String> installedIDs = new ArrayList<String>();
            for (int i = 0; i < installedOneOff.length; i++) {
                installedIDs.add(installedOneOff[i].getID());
            }

            for(PatchObject racPatch : racPatches){
                if (sessionInfo.op == GIPatching.GIPatchingOperation.APPLY && !installedIDs.contains(racPatch.getPatchID())){
                    isNeed = true;
                    break;
                }else if (sessionInfo.op == GIPatching.GIPatchingOperation.ROLLBACK && installedIDs.contains(racPatch.getPatchID())){
                    isNeed = true;
                    break;
                }
            }
        }catch (Throwable e) {
            OLogger.printStackTrace(e);
            isNeed = true;
        }

        return isNeed;

    }


    /**
     * check the patch in op file exists in the inventory
     * @param sessionInfo - contains the parsed patch info from OP file
     * @return true if all the patches to rollback are existent in the inventory
     */

    private static boolean validatePatchExistenceInInventory(GIPatchingSessionInfo sessionInfo,StringBuilder message){

        boolean passed = true;
        OneOffEntry[] installedOneOff = null;
        // Missing patch IDs per home are stored on the session, so later steps can skip them for
        // that home.
        HashMap<OracleHome, ArrayList<String>> missPatchesForHome = new HashMap<OracleHome, ArrayList<String>>();
        // Set here but never read.
        boolean missingPatchForNonShared = false;
        boolean allMissed = true;
        boolean allCrsPatchesNotPresent = true;
        StringBuffer buff = new StringBuffer();
        try {
            InventorySessionManager.releaseInventorySession(OPatchEnv.getCallerName(),OPatchEnv.getCallerVersion());
            List<PatchObject> crsPatches = sessionInfo.getCRSPatches();

            for (OracleHome crsHome : sessionInfo.getSessionCrsHomes()) {
                boolean isFirstTime = true;
                StringBuffer patchIdsBuff = new StringBuffer("");
                installedOneOff = PrereqAPI.getInstalledOneOff(crsHome.getPath());
                PrereqSession.endGenericInventorySession(crsHome.getPath());

                ArrayList<String> installedIDs = new ArrayList<String>();
                for (int i = 0; i < installedOneOff.length; i++) {
                    installedIDs.add(installedOneOff[i].getID());
                }

                ArrayList<String> missingPatches = new ArrayList<String>();
                for (PatchObject crsPatch: crsPatches){
                    if (!installedIDs.contains(crsPatch.getPatchID())) {
                        if(isFirstTime){
                            patchIdsBuff.append(crsPatch.getPatchID());
                            isFirstTime = false;
                        }else{
                            patchIdsBuff.append(",").append(crsPatch.getPatchID());
                        }

                        missingPatches.add(crsPatch.getPatchID());
                        passed = false;
                    }// end of if clause
                }// end of for loop
                if (!missingPatches.isEmpty()){
                    missPatchesForHome.put(crsHome, missingPatches);
                    buff.append("The patch(es) \"" + patchIdsBuff.toString() + "\" does not exist in oracle home \"" + crsHome.getPath() +"\"\n");
                }

                // True only if every CRS home misses every CRS patch; a shared home never counts
                // as fully missing.
                allCrsPatchesNotPresent = allCrsPatchesNotPresent && (missingPatches.size() == crsPatches.size()) && (!crsHome.getIsShared());
            }// end of for loop

            allMissed = allCrsPatchesNotPresent;

            List<PatchObject> racPatches = sessionInfo.getRACPatches();

            for (OracleHome racHome : sessionInfo.getSessionRacHomes()){
                boolean isFirstTime = true;
                StringBuffer patchIdsBuff = new StringBuffer("");
                installedOneOff = PrereqAPI.getInstalledOneOff(racHome.getPath());
                PrereqSession.endGenericInventorySession(racHome.getPath());

                ArrayList<String> installedIDs = new ArrayList<String>();
                for (int i = 0; i < installedOneOff.length; i++) {
                    installedIDs.add(installedOneOff[i].getID());
                }

                ArrayList<String> missingPatches = new ArrayList<String>();
                for (PatchObject racPatch: racPatches){
                    if (!installedIDs.contains(racPatch.getPatchID())) {
                        if(isFirstTime){
                            patchIdsBuff.append(racPatch.getPatchID());
                            isFirstTime = false;
                        }else{
                            patchIdsBuff.append(",").append(racPatch.getPatchID());
                        }
                        missingPatches.add(racPatch.getPatchID());
                        passed = false;
                    }// end of if clause
                }// end of for loop
                if (!missingPatches.isEmpty()){
                    missPatchesForHome.put(racHome, missingPatches);
                    buff.append("The patch(es) \"" + patchIdsBuff.toString() + "\" does not exist in oracle home \"" + racHome.getPath() +"\"\n");
                }
                // True only if the CRS side and every RAC home miss all their patches.
                allMissed = allMissed && (missingPatches.size() == racPatches.size());
            }// end of for loop

        } catch(Throwable e){
            OLogger.printStackTrace(e);
            throw new RuntimeException(e);
        }

        // The session value means every CRS patch is missing, the reverse of what apply stores
        // here.
        sessionInfo.setCrsPatchesPatched(allCrsPatchesNotPresent);
        sessionInfo.setMissPatchesForHome(missPatchesForHome);

        // Fails only if every patch is missing everywhere, so a partial rollback still passes.
        // Example: 3 patches, 1 missing from one home gives true.
        if (allMissed){
            passed = false;
        }else{
            passed = true;
        }

        if (!passed){
            message.append(buff);
        }

        return passed;
    }

    /**
     * validates the configuration data collected before patching system
     * @param sessionInfo - session data holder that has the configuration data collected before patching
     * @return
     */
    public static boolean validateConfigData(GIPatchingSessionInfo sessionInfo){

        boolean passed = true;
        StringBuilder message = new StringBuilder("");

        // Only the database check runs; a false result always throws, so this returns true or does
        // not return.
        passed = checkDBStatus(sessionInfo,message);
        if (!passed) {
            message.append("Configuration Validation: FAILED\n");
            GILogger.error(message.toString());
			throw new RuntimeException("Database resources are running on remote nodes. " +
				"Please stop the database on them respectively and retry.");
		}
        message.append("Configuration Validation: Success\n");
        GILogger.console(message.toString());
        return true;
    }


    /** check whether clusterware stack of shared cwhome is running
     * @param sessionInfo session global data holder
     * @param message error message to be printed out
     * @return whether clusterware stack is running on all the nodes
     */
    private static boolean checkClusterStat(GIPatchingSessionInfo sessionInfo, StringBuilder message) {
        // loop through previleged homes of crs
        StringBuffer buff =new StringBuffer("GISessionValidator::checkClusterStat() called");
        OLogger.debug(buff);
        boolean passed = true;
        ArrayList<OracleHome> sessionCRSHomes =sessionInfo.getSessionCrsHomes();
        Crs crsIns = Crs.getInstance(sessionInfo.GRID_HOME);
        // Only CRS clusters are checked; other types pass at once.
        if (crsIns.getCrsType() != Crs.CrsType.CRS) {
            return passed;
        }
        HashMap<File, List<Host>> ohsMap = new HashMap<File, List<Host>>();
        SystemInstance si = sessionInfo.getSystemInstance();
        for (OracleHome oh : si.getAllHomes()) {
            String homeType = oh.getHomeType();
            String homePath = oh.getPath();
            if (homeType.equalsIgnoreCase("crs")) {
                File homePathFile = new File(homePath);
                // A shared home's host list is taken whole; a non-shared home adds only its first
                // host, gathering one list per path.
                if (oh.getIsShared()) {
                    ohsMap.put(homePathFile, oh.getHosts());
                } else {
                    if (ohsMap.get(homePathFile) != null) {
                        ohsMap.get(homePathFile).add(oh.getHosts().get(0));
                    } else {
                        List<Host> hosts = new ArrayList<Host>();
                        hosts.add(oh.getHosts().get(0));
                        ohsMap.put(homePathFile, hosts);
                    }
                }
            }
        }
        for (OracleHome home : sessionCRSHomes) {    // crs home
            ArrayList<String> runningNodes =new ArrayList<String>();
            List<Host> hosts = ohsMap.get(new File(home.getPath()));
            // A shared home outside non-rolling mode fails at once, and the shared flag is set on
            // the session.
            if (home.getIsShared() && !sessionInfo.NONROLLING){    // shared home
                message.append("Shared home " + "\""+home.getPath()+"\"" +" can only be patched in "+ "\"" + "nonrolling" + "\"" + " mode.\n");
                sessionInfo.setCrshomeShared(true);
                return false;
            }else if (sessionInfo.NONROLLING){   // non-rolling mode
                buff = new StringBuffer("Clusterware stack of grid home " + "\""+home.getPath()+"\""  +" is running on following node(s) : ");
                for (Host host : hosts) {
                    try {
                        // In non-rolling mode a node fails if its stack is up and it is not marked
                        // for non-rolling patching.
                        if (GIPatchingHelper.isStackUpByCSSStatus(home.getPath(),host.getHostName())
                              && !GIPatchingHelper.isNonrollingForNode(home.getPath(), home.getOracleBaseLocation(), sessionInfo.NODE_NAME, host.getHostName())) {
                            passed =false;
                            runningNodes.add(host.getHostName());
                        }
                    } catch (Exception e) {
                        GILogger.printStackTrace(e);
                    }
                }
            }else {   //rolling code
                buff = new StringBuffer("Clusterware stack of grid home " + "\"" + home.getPath()+"\""  + " is not running on following node(s) : ");
                boolean running;

                try {
                    // Rolling mode checks only the first host of the home, taken as the local one.
                    Host localHost = home.getHosts().get(0);
                    running = crsIns.isClusterwareRunning(localHost.getHostName());
                    if (!running) {
                        passed =false;
                        runningNodes.add(localHost.getHostName());
                    }
                } catch (IllegalAccessException e) {
                }
            }
            // Once any home fails, each later home also appends its list, which may be empty.
            if(!passed){
                buff.append(runningNodes.toString()).append(".\n");
                message.append(buff.toString());
            }
        }
        return passed;
    }

    /** check whether database on remote nodes of a shared dbhome is running
     * @param sessionInfo session global data holder
     * @param message error message to be printed out
     * @return whether remote nodes of shared dbhome is down
     */
    private static boolean checkDBStatus(GIPatchingSessionInfo sessionInfo, StringBuilder message) {
        //loop through previleged homes of database
        StringBuffer buff = new StringBuffer("GISessionValidator::checkDBStatus() called");
        OLogger.debug(buff);
        boolean passed =true;

        ArrayList<OracleHome> sessionRACHomes =sessionInfo.getSessionRacHomes();
        Crs crsIns = Crs.getInstance(sessionInfo.GRID_HOME);
        for (OracleHome home : sessionRACHomes) {
            List<Host> hosts = home.getHosts();
            // Only shared database homes are checked; a running database on a remote node blocks
            // patching, the local node is skipped.
            if (home.getIsShared()){					//shared home
                buff = new StringBuffer("Resources of shared database home " + "\"" +home.getPath()+"\""  +" are running on following " + "remote" + " node(s) : ");
                ArrayList<String> runningNodes =new ArrayList<String>();
                for (Host host : hosts) {
                    if(!sessionInfo.NODE_NAME.equalsIgnoreCase(host.getHostName()) //remote host
                                && isNeedToCheckStatus(sessionInfo, home.getPath())){
                        String homePath = home.getPath();
                        boolean isDBUp = false;
                        // Outside SIHA the host name picks the node; SIHA has one node, so none is
                        // given.
                        if (crsIns.getCrsType() != Crs.CrsType.SIHA) {
                            isDBUp = SystemCall.isDatabaseUp(homePath, host.getHostName());
                        } else {
                            isDBUp = SystemCall.isDatabaseUp(homePath, null);
                        }

                        if (isDBUp) {
                            passed =false;
                            runningNodes.add(host.getHostName());
                        }
                    }
                }
                if(!runningNodes.isEmpty()) {
                    buff.append(runningNodes.toString() + ".\n");
                    message.append(buff.toString());
                }
            }
        }
        return passed;
    }

    /**
     * check whether all crs homes and rac homes are patchable
     * @param sessionInfo session global data holder
     * @return always true
     *
     */
    public static boolean checkHomesPatchability(GIPatchingSessionInfo sessionInfo) {

        return true;
    }


    /**
     * check whether home is patchable
     * @param oh OracleHome
     * @return true if it is patchable, false if not patchable
     */
    public static boolean checkCRSHomePatchability(OracleHome oh) {
        // TODO:
        // 1, if a home is locked globally
        return true;
    }


    /**
     * check whether home is patchable.
     * @param oh OracleHome
     * @return true if it is patchable, false if not patchable
     */
    public static boolean checkRACHomePatchability(OracleHome oh) {
        // TODO:
        // 1, check if a home is locked globally
        return true;
    }


    /**
     * check whether patch storage location is created
     * @param sessionInfo patching session info
     * @return true if patch storage location is created, false if not
     */
    public static boolean checkPatchStorage(GIPatchingSessionInfo sessionInfo) {
        StringBuilder message = new StringBuilder("");
        boolean passed = true;
        String oracleHomePath = OPatchEnv.getOracleHome();
        // Only analyze runs on a grid home create the storage directory; otherwise this passes
        // with no action.
        if (sessionInfo.ANALYZE && Crs.isGridHome(oracleHomePath)) {
            String patchStoragePath = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath);
            File patchStorageFile=new File(patchStoragePath);

            //the found scenario can speed up analyzing process
            if (patchStorageFile.exists()) {
                return passed;
            }

            // no patch storage location, then create it.
            String user = OUIReplacer.getFileOwnerInfo(oracleHomePath + File.separator + "oraInst.loc");
            String group = OiixEnvironmentOps.ssgetCurrentGroupOfUserux(user);
            try {
            	OiixFileOps.mkdirs(patchStoragePath, user, group);
            } catch (Exception e) {
                passed = false;
            }
        }

        // Failure throws instead of returning false, so callers only ever see true.
        if (!passed) {
            message.append("ERROR: Can't create directory .patch_storage in Oracle Home \"" + oracleHomePath + "\"\n");
			throw new RuntimeException(message.toString());
        }
        return passed;
    }

}
