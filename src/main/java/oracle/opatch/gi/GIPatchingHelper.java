package oracle.opatch.gi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import model.SystemInstance;
import model.common.Host;

import oracle.opatch.Crs;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OUIReplacer;
import oracle.opatch.StringResource;
import oracle.opatch.SystemCall;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.oplan.exec.api.ExecutionPhase;
import oracle.opatch.oplan.exec.api.ExecutionPlan;
import oracle.opatch.oplan.exec.api.ExecutionStep;
import oracle.osysmodel.driver.crs.CrsProductDriver;
import oracle.sysman.oii.oiix.OiixEnvironmentOps;

public class GIPatchingHelper 
{
	private static SystemInstance sysInstance;
	/*
    * return a new HashMap (Key - ValueMap) represents the map info of the oratab file
    * @return HashMap
    */
	public static HashMap<String, String> getDBNameMap()
	{
		StringBuffer buff = new StringBuffer("GIPatchingHelper::getDBNameMap() called");
		OLogger.debug(buff);
		HashMap<String, String>	map = new HashMap<String, String>();
		BufferedReader br = null;
		try
		{
			br = 
				new BufferedReader(new InputStreamReader(new FileInputStream(new File(System.getProperty("OPatch.ORATAB", "/etc/oratab")))));
			String line = null;
			String[] nameline = null;
			while ((line = br.readLine()) != null)
			{
				// Skips blank lines, comment lines and entries starting with '+'. Only
				// whitespace-free blank lines are caught by trim; a '#' after leading spaces is
				// not skipped.
				if(line.trim().equals("") || line.startsWith("#") || line.startsWith("+")) // ignore the space and comments
					continue;
				nameline = line.split(":");
				// Needs at least three ':'-separated fields, such as "orcl:/u01/db:N". Then the
				// first field maps to the second, and a later duplicate name overwrites an earlier
				// one.
				if(nameline.length>2)
					map.put(nameline[0], nameline[1]); 
			}
		}
		catch( FileNotFoundException e)
		{
		}
		catch( IOException e)
		{
			throw new RuntimeException(
				"Exception in reading oratab file. ", e);
		}
		finally
		{
			try
			{
				if (br != null)
					br.close();
			}
			catch (IOException e)
			{
			}
		}		
		return map;
	}
	
	/*
	* Create System Instance based on the destination and "-database" flag
	* @param giSessionInfo
	* @return sysInstance
	*/
	public static SystemInstance createSystemInstance(GIPatchingSessionInfo giSessionInfo) throws ConfigCollectionException
    {
		try
		{
			// Either -database or an explicit home limits discovery to the selected homes, ahead
			// of the CRS/SIHA check.
			boolean fetchSelected = (giSessionInfo.DATABASE || giSessionInfo.OH_GIVEN);
			GILogger.log("GIPatchingHelper::createSystemInstance() called" + (fetchSelected ?
			  " for selected homes" : ""));
			sysInstance = null;
			// set ORACLE_HOME in the java System properties
			Properties   sysProp  = System.getProperties();
			// ORACLE_HOME is set as a JVM-wide system property to the grid home, before the CRS
			// lookup and graph building that follow.
			sysProp.put("ORACLE_HOME", giSessionInfo.GRID_HOME);
			// need to consider the case of GIHOME being SIHA. In SIHA, only the GRID HOME will be present. 
			Crs crs = Crs.getInstance(giSessionInfo.GRID_HOME);
			Crs.CrsType type = crs.getCrsTypeOfHome(giSessionInfo.GRID_HOME);		  
			CrsProductDriver crsPD = new CrsProductDriver();
			if(fetchSelected)
			  sysInstance = crsPD.buildConfigGraph(giSessionInfo.getSelectedHomesList());
			else if (type != Crs.CrsType.CRS){ 
              // for SIHA
				ArrayList<String> homes = new ArrayList<String>(); 
              	homes.add(giSessionInfo.GRID_HOME);
				sysInstance = crsPD.buildConfigGraph(homes,true); // force to use only the selected homes
            } else
              sysInstance = crsPD.constructConfigGraph(); 
			GILogger.log("GIPatchingHelper::createSystemInstance() successful\n");
			return sysInstance;
		}
		catch(Exception e)
		{
			GILogger.log("GIPatchingHelper::createSystemInstance() Failed\n");
			ConfigCollectionException exc = new ConfigCollectionException(e);
			// The wrapper carries the cause's stack trace so the log points at the original
			// failure site.
			exc.setStackTrace(e.getStackTrace());
			throw exc; 
		}
    }
	
    /**
    * create the new file if it does not exist
    */
	public static boolean createNewFile(String filePath, String fileOwner)
	{
		// An existing path counts as success without checking that it is a file or who owns it.
		if (new File(filePath).exists())
			return true;

		// The path is concatenated unquoted into a shell command, so paths with spaces split into
		// several arguments.
		String newFileCmd = "touch " + filePath;
		SystemCall.ExecReturn er = SystemCall.process(newFileCmd, fileOwner);
		if (!er.isOK())
			OLogger.printlnOnLog(er.getErrorMessage());
		return er.isOK();
	}
	
    /**
    * make the directory structure if it does not exist
    */
	public static boolean mkdirs(String dirPath, String fileOwner)
	{
		if (new File(dirPath).exists())
			return true;

		String mkdirCmd = "mkdir -p " + dirPath;
		SystemCall.ExecReturn er = SystemCall.process(mkdirCmd, fileOwner);
		if (!er.isOK())
			OLogger.printlnOnLog(er.getErrorMessage());
		return er.isOK();
	}

	/*
	* return the discovered sysInstance
	*/	
	public SystemInstance getSystemInstance()
	{
		return sysInstance;
	}

    /*
    *  check if opatch is a generic type
    * @param OracleHome
    * @return boolean representing if generic type
    */		
	public static boolean isOPatchGeneric(String OracleHome)
	{
		String ocm_zip = OracleHome + File.separator
						+ "OPatch" + File.separator
						+ "ocm" 	  + File.separator
						+ "ocm.zip";
		// The presence of OPatch/ocm/ocm.zip marks a non-generic OPatch; otherwise it is treated
		// as generic.
		if (new File(ocm_zip).exists())
			return false;
		return true;
	}

	/*
    *  get the OCM response file
    * @param OracleHome
    * @return String representation of the OCM response file
    */		
	public static String getOcmRspFile(String OracleHome)
	{
		String ocmRspFile = "";

		// Lookup order: configured location, then OPatch/ocm.rsp, then OPatch/ocm/bin/ocm.rsp. The
		// result is "" if none applies.
		ocmRspFile = OPatchEnv.getOCMResponseFileLoc();
		if (ocmRspFile == null || ocmRspFile.equals("")) {
			String default1 = OracleHome + File.separator
							+ "OPatch" + File.separator
							+ "ocm.rsp";
			if (new File(default1).exists()) 
				ocmRspFile = default1;
		}
		if (ocmRspFile == null || ocmRspFile.equals("")) {
			String default2 = OracleHome + File.separator
							+ "OPatch" + File.separator
							+ "ocm" 	  + File.separator
							+ "bin" 	  + File.separator
							+ "ocm.rsp";
			if (new File(default2).exists()) 
				ocmRspFile = default2;
		}
		return ocmRspFile;
	}

	/*
	* get indentation
	* @param i
	* @return indentation string using 'i' number of times
	*/
	private static String indt(int i)
	{
	  StringBuilder sb = new StringBuilder();
	  // A non-positive count yields an empty string.
	  for(;i>0;i--)
		sb.append(" ");
	  return sb.toString();
	}

	/*
	* helper routine to print the patching instructions for the executionPlan steps.
	* @args plan - the execution plan whose steps are printed
	*        crsIns -  used for restoring the correct command for roothas vs rootcrs
	*/
	public static void generatePatchingStepsWithExecutionPlan(ExecutionPlan plan, Crs crsIns, String excludeHostName, boolean totalMode, boolean excludeDeploy)
	throws RuntimeException
	{
	  if(plan == null)
	  {
		return;
	  }

	  List<ExecutionPhase> phases = plan.getExecutionPhase();
	  StringBuffer buff = null;

	  if(totalMode)
		buff = (new StringBuffer("\nTo " + (OPatchEnv.getUtilOption().equals("generaterollbacksteps") ? "roll back" : "apply")
		                         + " the patch, Please do the following manual actions:\n\n"));
	  else
		buff = (new StringBuffer("\nTo complete the patch application, Please do the following manual actions:\n\n"));

	  boolean haveCommand = false;

	  Host actOnHost = null;
	  int stepNo = 1, commandNo;

	  for(ExecutionPhase phase:phases)
	  {
	    List<ExecutionStep> steps = phase.getExecutionStep();
	    for(ExecutionStep step:steps)
		{
		  actOnHost = step.getHost();

		  // if a host name, to be excluded is given, skip the steps for that node
		  if(excludeHostName != null && excludeHostName.equals(actOnHost.getName()))
			continue;

		  // now get the list of all command steps for this action step
		  List<ExecutionStep.Command> commands = step.getCommand();

		  String username = "";
		  // the user may be absent; an empty user name is printed then
		  if(step.getUser()!= null && step.getUser().getValue() != null) 
			username = step.getUser().getValue();

		  String cmdStr;
		  String ind = indt(2);

		  commandNo = 0;
		  boolean haveWritten = false;

		  for(ExecutionStep.Command command:commands)
		  {
			if(command != null && command.getValue() != null && !command.getValue().trim().equals(""))
			{
			  cmdStr = command.getValue();

				// Only commands naming rootcrs.pl are rewritten: -patch becomes -postpatch and
				// -unlock becomes -prepatch, first occurrence only. SIHA also switches the script
				// to roothas.pl.
				if(cmdStr.indexOf("rootcrs.pl") != -1)
				{
				  // CRS and SIHA have different replacements
				  Crs.CrsType crstype = crsIns.getCrsTypeOfHome(step.getActsOnTarget().getPath());
				  switch(crstype)
				  {
					case CRS:
					  cmdStr = cmdStr.replaceFirst("-patch", "-postpatch");
					  cmdStr = cmdStr.replaceFirst("-unlock", "-prepatch");
					  break;
					case SIHA:
					  cmdStr = cmdStr.replaceFirst("-patch", "-postpatch");
					  cmdStr = cmdStr.replaceFirst("-unlock", "-prepatch");
					  cmdStr = cmdStr.replaceFirst("rootcrs.pl", "roothas.pl");
					  break;
					default:
					  // For a home that is neither CRS nor SIHA, this continue skips the command.
					  // commandNo is not incremented and nothing is printed for it.
					  continue;
				  }
				}
				commandNo++;

				// The step header is written once, before the first printed command of a step. A
				// step with no printable command gets no header and no number.
				if(!haveWritten)
				{
				  buff.append("Step ");
				  buff.append(stepNo);
				  buff.append(" ");
				  buff.append(OLogger.getString("OUI-67964", new Object[] {username, step.getHost().getDisplayName()}));
				  buff.append("\n");
				  haveWritten = true;
				}

				if(haveCommand == false)
				  haveCommand = true;

				buff.append(ind);
				buff.append("Action ");
				buff.append(stepNo);
				buff.append(".");
				buff.append(commandNo);
				buff.append(" ");

				// Non-shell prompts are printed alone; shell prompts are prefixed with
				// [user@host].
				if(command.getType().isNonShellPrompt()) 
				{
				  buff.append(command.getType().getPrompt(step)+" ");
				} 
				else 
				{
				  buff.append("[");
				  buff.append(username);
				  buff.append("@");
				  buff.append(step.getHost().getDisplayName()); 
				  buff.append("]");
				  buff.append(command.getType().getPrompt(step));
				  buff.append(" ");
				}

				buff.append("\n");
				buff.append(ind);
				buff.append(cmdStr);
				buff.append("\n\n");
			  }
			}

			// Step numbers advance only for steps that produced output, so printed numbering has
			// no gaps.
			if(haveWritten)
			 stepNo++;
		  }
		}

		// Prints the buffer only if some command was written; otherwise a single notice is
		// printed.
		if(haveCommand == false)
		  OLogger.println("\nNo steps generated.");
		else
		  OLogger.println(buff.toString());
	}


    public static String getBashCmd(String command) {
        String bash = "";
        if (new File(StringResource.BIN_PATH + File.separator + "bash")
                .exists()) {
            bash = StringResource.BIN_PATH + File.separator + "bash";
        } else if (new File(StringResource.USR_BIN_PATH + File.separator + "bash")
                .exists()) {
            bash = StringResource.USR_BIN_PATH + File.separator + "bash";
        } else {
            // Falls back to PATH lookup only when neither fixed location has bash. Then the bare
            // name "bash" is returned, to be resolved by PATH at run time.
            SystemCall.ExecReturn ret = SystemCall.runtimeExec("which bash");
            if (ret.isOK()) {
            	//If /bin/bash and /usr/bin/bash doesn't exist and command "which bash" succeeds, just use command 'bash' to run those commands.
            	bash = "bash";
            } else {
            	//Throw RTE if 'bash' command cannot be run
            	 RuntimeException re = new RuntimeException("opatchauto wasn't able to run the command \"" + command + "\" because 'bash' command could not be found on the current platform.");
                 throw re;
            }
        }
        return bash;
    }
    
    public static String formatBashCommand(String command) {
        StringBuilder bashcmd = new StringBuilder(getBashCmd(command));
        bashcmd.append(" -c '");
        // Every single quote becomes a double quote so the command fits inside the single-quoted
        // -c argument. For example, echo 'a b' runs as bash -c 'echo "a b"'. This changes the
        // meaning of commands that rely on single-quote semantics.
        bashcmd.append(command.replaceAll("'", "\""));
        bashcmd.append("'");
        return bashcmd.toString();
    }
    
	/*
	 * load the checkpoint library
	 * @param oracleHomePath
	 */	
	public static void loadCheckPointLibFile(String oracleHomePath)
	{
		String oui = System.getProperty("OPatch.OUI_LOCATION");
		if (oui == null || oui.equals(""))
			oui = oracleHomePath + File.separator + "oui";
		String jlibLoc = oui + File.separator + "jlib";
		String oracheckpoint = jlibLoc + File.separator + "OraCheckPoint.jar";

		try {
			OPatchSessionHelper.loadExternalLibFile(oracheckpoint);
			// The jar is also appended to java.class.path using the platform separator: ';' on
			// Windows, ':' elsewhere.
			String classpath = System.getProperty("java.class.path");
			if (OPatchEnv.isWindows())
				classpath += ";" + oracheckpoint;
			else
				classpath += ":" + oracheckpoint;
			System.setProperty("java.class.path", classpath);
		} catch (Exception e) {
			OLogger.printStackTrace(e);
			RuntimeException re
				= new RuntimeException(e);
			throw re;
		}
	}
	
	 /*
	  * return whether the stack is up on the given node, based on the output of opatchauto checkstackstatus
	  * Only the status after the last ':' of the output is checked
	  * 
	  */
	 public static boolean isStackUpByCSSStatus(String gridHome, String nodeName) {
		SystemCall.ExecReturn ret = null;
		String owner = OUIReplacer.getFileOwnerInfo(gridHome + File.separator + "oraInst.loc");
		StringBuilder cmd = new StringBuilder(gridHome);
		cmd.append(File.separator).append("OPatch");
		cmd.append(File.separator).append("opatchauto checkstackstatus -remote_nodes ");

		// The node name is appended directly after "-remote_nodes ". The command runs as the owner
		// of oraInst.loc in the grid home.
		ret = SystemCall.process(cmd.toString() + nodeName, owner);
		if(ret.isOK()) 
		{
			String normalMsg = ret.getNormalMessage();
			int index = normalMsg.lastIndexOf(":");
			// Reads the two characters right after the last ':' and trims them, so only a status
			// starting with "UP" right after the colon counts. substring throws
			// StringIndexOutOfBoundsException if fewer than two characters follow that colon.
			if(index != -1 && normalMsg.substring(index + 1, index + 3).trim().equals("UP"))
				return true;
			else
				return false;
		}
		else
		{
			return false;
		}
	}
	
	 /*
	  * return whether the software patch level differs between the local and the remote node
	  * 
	  */	
	 public static boolean isPatchingLevelChange(String gridHome, String localNode, String remoteNode) {
		if(localNode.equalsIgnoreCase(remoteNode))
		  return false;

		StringBuilder getLevelCmd = new StringBuilder(gridHome);
		getLevelCmd.append(File.separator).append("bin");
		getLevelCmd.append(File.separator).append("crsctl");
		getLevelCmd.append(" query crs softwarepatch ");

		// Node names are lowercased for the query but compared case-insensitively above. So
		// "NodeA" and "nodea" are the same node and run no command.
		SystemCall.ExecReturn rtLocal = SystemCall.runtimeExec(getLevelCmd.toString() + localNode.toLowerCase());
		SystemCall.ExecReturn rtRemote = SystemCall.runtimeExec(getLevelCmd.toString() + remoteNode.toLowerCase());

		if(rtLocal.isOK() && rtRemote.isOK())
		{
		    String msg = rtLocal.getNormalMessage();
		    int iindex = msg.indexOf("[");
		    int eindex = msg.indexOf("]");
			// No check that '[' and ']' are found. Without ']' eindex is -1 and substring throws.
			// Without '[' the slice starts at 0 and takes everything before the first ']'.
			String localPatchLevel = msg.substring(iindex + 1, eindex);
		    msg = rtRemote.getNormalMessage();
		    iindex = msg.indexOf("[");
		    eindex = msg.indexOf("]");
			String remotePatchLevel = msg.substring(iindex + 1, eindex);

			if(localPatchLevel.equals(remotePatchLevel))
				return false;
			else
				return true;
		}
		return false;
	 }
	
	/*
	* check if it's nonrolling mode 
	* and the software patch level differs between the local and the remote node
	*/	
	public static boolean isNonrollingForNode(String gridHome, String basehome, String localNode, String remoteNode) {
		SystemCall.ExecReturn ret = null;
		String owner = OUIReplacer.getFileOwnerInfo(gridHome + File.separator + "oraInst.loc");
		StringBuilder cmd = new StringBuilder(gridHome);
		cmd.append(File.separator).append("OPatch");
		cmd.append(File.separator).append("opatchauto getpatchingmode -local_node " + localNode + " -remote_nodes ");
		// The remote nodes argument is "basehome,remoteNode".
		cmd.append(basehome).append(",").append(remoteNode);

		ret = SystemCall.process(cmd.toString(), owner);
		if(ret.isOK()) 
		{
			String normalMsg = ret.getNormalMessage();
			int index = normalMsg.lastIndexOf(":");
			// Only a mode starting with "NONROLLING" right after the last ':' counts; any other
			// output, however short, returns false.
			if(index != -1 && normalMsg.startsWith("NONROLLING", index + 1))
				return isPatchingLevelChange(gridHome, localNode, remoteNode);
			else
				return false;
		}
		else
			return false;
	}

	public static void chownRunAsRoot(String zipFileName, String extractLoc) {
		// Ownership is changed only when running with root access. Otherwise extracted files keep
		// the current user's ownership.
		if (OUIReplacer.isRootAccess(OPatchEnv.getOracleHome())) {
			String user = OUIReplacer.getFileOwnerInfo(zipFileName);
			// The group is the current group of the zip file's owner, so extracted files match the
			// zip's owner.
			String group = OiixEnvironmentOps
					.ssgetCurrentGroupOfUserux(user);
			boolean succ = SystemCall.chownRecurse(extractLoc, user, group);
			if (!succ) {
				throw new RuntimeException(
						"Failed to change the ownership of directory \""
								+ extractLoc + "\" as \"" + user + ":" + group
								+ "\"");
			}
		}
	}
}
