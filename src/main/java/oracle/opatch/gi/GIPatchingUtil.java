/*
 * Implements the GI command handlers, each a public static method taking a GIPatchingSessionInfo,
 * alongside a reflective name check. generateapplysteps and generaterollbacksteps load the bundle
 * from the patch location and pass it to generateOPatchAutoExecutionStep. That method builds a
 * configuration graph around the Grid home, asks the planner for an execution plan and prints
 * patching steps from it. lspatches lists patches for each discovered home, either for the whole
 * home or for each sub-patch of a bundle, and raises one exception after all homes are processed.
 * checkstackstatus prints per-node clusterware status, and defaultOption rejects unknown commands.
 */
package oracle.opatch.gi;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import model.SystemInstance;
import model.common.OracleHome;

import oracle.opatch.Crs;
import oracle.opatch.InventorySessionManager;
import oracle.opatch.NotFoundException;
import oracle.opatch.OPatchACL;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSession;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.VerifyFailedException;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.oplan.ExecutionMode;
import oracle.opatch.oplan.OplanAccess;
import oracle.opatch.oplan.OplanFacade;
import oracle.opatch.oplan.exec.api.ExecutionPlan;
import oracle.opatch.oplan.patch.PatchPackagesBag;
import oracle.opatch.system.automation.jaxb.DeploymentSubType;
import oracle.opatch.system.automation.jaxb.DeploymentType;
import oracle.opatch.system.automation.jaxb.Operation;
import oracle.opatch.system.automation.jaxb.Strategy;
import oracle.ops.mgmt.cluster.ClusterInfo;
import oracle.ops.mgmt.cluster.Version;
import oracle.osysmodel.driver.crs.CrsProductDriver;

/**
 * Holds the GI command handlers; a command is looked up by its method
 * name through checkMethod().
 */
public class GIPatchingUtil 
{

  // This method generates the opatchauto execution steps using SYM. It gets
  // execution plan from SYM and generates the patching steps from it.
  // - oracleHomePath : the Grid Infrastructure home specified
  //                    during opatchauto run
  // - bpObj : BundlePatchObject initialized with the Opatchauto oplan bundle patch.
  // - op : which opatchauto command is called
  private static void generateOPatchAutoExecutionStep(String oracleHomePath,
                                              BundlePatchObject bpObj, Operation op) 
    throws ConfigCollectionException
  {
    StringBuffer buff = new StringBuffer("OUSession:generateOPatchAutoExecutionStep() called");
    OLogger.debug(buff);
    ExecutionPlan plan= null;
    SystemInstance si = null;
    Crs crsIns = null;

    try 
    {
      // The CRS libraries are loaded before Crs.getInstance so that the Crs queries below can
      // work.
      OPatchSessionHelper.loadCRSRelatedLibFiles(oracleHomePath);
      crsIns = Crs.getInstance(oracleHomePath);
      // An empty string means no -oh was given. The stack-down check and the target selection both
      // compare against it.
      String cmdOh = OPatchACL.getCmdOracleHome(new GIPatchingUtil());
      // This RuntimeException is caught just below and surfaces as a ConfigCollectionException.
      if (!crsIns.isGridEnv())
      {
        throw new RuntimeException(
            "No Grid Infrastructure home detected. Can't generate opatch-auto steps on current system.");
      }
      // When the stack is down and neither -database nor -oh names a target, the method prints a
      // hint and returns without a plan. The finally block still re-enables console output.
      if (!crsIns.isStackRunning() && 
          ((OPatchEnv.getSelectedDatabases() == null) || OPatchEnv.getSelectedDatabases().size() == 0) &&
          cmdOh.equals(""))
      {
        buff = new StringBuffer(
            "\nGrid Infrastructure stack is down. Please specify the targets to be patched and retry. \n");
        buff.append("\tEx. -oh <GI_HOME>\n");
        buff.append("\t    -database db1,db2..dbn or -oh <RAC_HOME>\n");
        OLogger.println(buff.toString());
        return;
      }
      // -database wins over -oh, the same precedence GIPatchingSessionInfo uses.
      ArrayList<String> selectedHomeList = new ArrayList<String>();
      if(OPatchEnv.isSetCmdDatabase())
        selectedHomeList.addAll(OPatchEnv.getSelectedDatabases());
      else if (!cmdOh.equals(""))
        selectedHomeList.add(cmdOh);
      
      // The inventory session is ended before the graph is built.
      InventorySessionManager.endInventorySession();
      OLogger.disableConsoleOutput();
      Properties sysProp = System.getProperties();
      CrsProductDriver crsDriver = new CrsProductDriver();
      // This sets ORACLE_HOME in the JVM-wide system properties to the Grid home, so it stays
      // visible to later code in the process.
      sysProp.put("ORACLE_HOME",crsIns.getGridHome());
      // There are three ways to build the graph. Explicit targets build from the selected list. A
      // non-CRS Grid type forces a build from the Grid home alone. Otherwise the whole
      // configuration is constructed.
      if (selectedHomeList.size() > 0){
        si = crsDriver.buildConfigGraph(selectedHomeList);
      }
      else if (crsIns.getCrsType() != Crs.CrsType.CRS){
        selectedHomeList.add(crsIns.getGridHome());
        //force building graph
        si = crsDriver.buildConfigGraph(selectedHomeList, true);
      }
      else
        si = crsDriver.constructConfigGraph();
    }
    catch (Exception e) 
    {
      ConfigCollectionException exc = new ConfigCollectionException(e);
      exc.setStackTrace(e.getStackTrace());
      throw exc;

    } finally {
      OLogger.enableConsoleOutput();
    }
  	// The second phase plans an in-place rolling deployment with manual strategy for the requested
  	// operation. Any failure becomes a RuntimeException, unlike the checked exception of the first
  	// phase.
  	try {
  	  OLogger.disableConsoleOutput();
  	  DeploymentType deployType = DeploymentType.IN_PLACE;
  	  DeploymentSubType deploySubType = DeploymentSubType.ROLLING_UPGRADE;
  	  OplanAccess access = new OplanAccess(si, deployType, deploySubType, op,
  	        					Strategy.MANUAL, ExecutionMode.OPATCH);
  	  PatchPackagesBag bag = bpObj.getPatchPackagesBag();
  	  access.setPatches(bag);
  	  OplanFacade opFacade = access.getOplanFacade();
  	  plan = opFacade.generateExecutionPlan();
  	} catch (Exception e) {
  	  RuntimeException re = new RuntimeException(
  	      "Failed to generate patching steps", e);
  	  throw re;
  	}
    finally {
      OLogger.enableConsoleOutput();
    }
  	
    try
    {
      // Reached only when both earlier phases completed. Any failure while printing the steps is
      // wrapped unchecked.
      GIPatchingHelper.generatePatchingStepsWithExecutionPlan(plan, crsIns, 
                                                              null, true, false);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }
  
  
  // This generates opatchauto apply execution steps.
  public static void generateapplysteps(GIPatchingSessionInfo sessionInfo) throws ConfigCollectionException, PatchCollectionException
  {
    // The patch location is checked up front: null or empty fails with a PatchCollectionException
    // before any bundle or cluster work.
    String patchLocation = OPatchEnv.getPatchloc();
    if(patchLocation ==null || patchLocation.equals(""))
    {
      throw new PatchCollectionException("Please provide valid patch location to generate applying steps.");
    }
    BundlePatchObject bpo = null;
    try
    {
      // Construction errors keep their message and stack trace but change type to
      // PatchCollectionException.
      bpo = new BundlePatchObject(patchLocation);
    }
    catch(Exception e)
    {
      PatchCollectionException pce = new PatchCollectionException(e.getMessage());
      pce.setStackTrace(e.getStackTrace());
      throw pce;
    }
    GIPatchingUtil.generateOPatchAutoExecutionStep(sessionInfo.GRID_HOME, bpo, Operation.APPLY);
  }

  /**
   * Mirrors generateapplysteps except for the error text and the ROLLBACK operation passed on.
   */
  public static void generaterollbacksteps(GIPatchingSessionInfo sessionInfo) throws ConfigCollectionException, PatchCollectionException
  {
    String patchLocation = OPatchEnv.getPatchloc();
    if(patchLocation ==null || patchLocation.equals(""))
    {
      throw new PatchCollectionException("Please provide valid patch location to generate rollback steps.");
    }
    BundlePatchObject bpo = null;
    try
    {
      bpo = new BundlePatchObject(patchLocation);
    }
    catch(Exception e)
    {
      PatchCollectionException pce = new PatchCollectionException(e.getMessage());
      pce.setStackTrace(e.getStackTrace());
      throw pce;
    }

    GIPatchingUtil.generateOPatchAutoExecutionStep(sessionInfo.GRID_HOME, bpo, Operation.ROLLBACK);
  }
  
  public static void checkstackstatus(GIPatchingSessionInfo sessionInfo)
  {
    try
    {
      String gridHome = sessionInfo.GRID_HOME;
      oracle.opatch.Crs crsIns = oracle.opatch.Crs.getInstance(gridHome);
      String version = crsIns.getCrsVersion();
      // The status array is read by the same index as the user-supplied node list. Example: nodes
      // {"n1","n2"} with status {true,false} prints "Clusterware stack status are:n1:UP;n2:DOWN".
      String[] nodes = OPatchEnv.getUserSuppliedRemoteNodes();
      boolean[] status = ClusterInfo.checkCSSStatus(nodes, gridHome, Version.getVersion(version));
      StringBuilder msg = new StringBuilder("Clusterware stack status are:");
      for(int i=0; i<status.length; i++){
        msg.append(nodes[i]).append(":");
        msg.append((status[i]?"UP" : "DOWN")).append((i==status.length-1)?"":";");
      }
      OLogger.println(msg.toString());
    }
    catch(Exception e)
    {}

  }
  public static void lspatches(GIPatchingSessionInfo sessionInfo)
  {
    String patchId = OPatchEnv.getRollbackPatchid();
    String patchLoc = OPatchEnv.getPatchloc();
    String qfile = OPatchEnv.getLsp_queryfile();
    // A rollback patch id or a query file forces whole-home listing even when a bundle location is
    // also given.
    boolean extraLoc = ((patchId != null && !patchId.equals("")) || (qfile != null && !qfile.equals("")));
    BundlePatchObject bpo = null;
    if(patchLoc != null && !patchLoc.equals(""))
    {
      try
      {
        // A bundle that cannot be loaded stops the command with an unchecked error naming the
        // location.
        bpo = new BundlePatchObject(patchLoc,false);
      }
      catch(Exception e)
      {
        throw new RuntimeException("The specified patch location \"" + patchLoc + "\" is not a valid System Patch location or it is modified manually. ");
      }
    }
    StringBuilder message = new StringBuilder("");
    // The clusterware check decides where the homes come from. On failure, only the -oh home from
    // OPatchEnv is listed, classified by isGridHome. On success, the full configuration is
    // collected and its local CRS and RAC homes are used.
    boolean passed = GISessionValidator.checkClusterware(sessionInfo, message);
    ArrayList<String> racHomes = new ArrayList<String>();
    ArrayList<String> crsHomes = new ArrayList<String>();
    if(!passed)
    {
      String oracleHomePath = OPatchEnv.getOracleHome();
      if(oracle.opatch.Crs.isGridHome(oracleHomePath))
        crsHomes.add(oracleHomePath);
      else
        racHomes.add(oracleHomePath);
    }
    else
    {
      try
      {
        sessionInfo.initializeConfiguration();
        for(OracleHome oh : sessionInfo.getSessionRacHomes())
          racHomes.add(oh.getPath());//if it is RAC database

        for(OracleHome oh : sessionInfo.getSessionCrsHomes())
          crsHomes.add(oh.getPath());//if it is GI
      }
      catch(Exception e)
      {
        StringBuffer buff = new StringBuffer("Failed to collect system configuration.");
        RuntimeException re = new RuntimeException(buff.toString());
        re.setStackTrace(e.getStackTrace());
        throw re;
      }
    }
    boolean verifyFailure = false;
    boolean notFoundFailure = false;
    // The inventory session is released before the per-home listings start.
    InventorySessionManager.releaseInventorySession(OPatchEnv.getCallerName(), 
                                                    OPatchEnv.getCallerVersion());
    // lsp for RAC homes
    for(String homePath : racHomes)//if it is RAC database
    {
      // Without a bundle, or when extraLoc is set, the RAC home is listed once. Otherwise it is
      // listed once for each RAC sub-patch of the bundle.
      if(bpo == null || extraLoc)
      {
        try
        {
          OPatchACL.processLspatches(new GIPatchingUtil(), OPatchSession.LSPATCHES, homePath);
        }
        catch(VerifyFailedException e)
        {
          verifyFailure = true;
          OLogger.printlnOnError(e.getMessage());
        }
        catch(NotFoundException e)
        {
          notFoundFailure = true;
          OLogger.printlnOnError(e.getMessage());
        }
        catch(IllegalAccessException e)
        {
        }
      }
      else
      {
        List<File> racPos = bpo.getRACPatchList();
        for(File racPL : racPos)
        {
          try
          {
            // The patch location and format are reset for each sub-patch, so every listing call
            // works against that single sub-patch rather than state left by the previous one.
            OPatchACL.setPatchLocation(new GIPatchingUtil(),racPL.getAbsolutePath());
            OPatchACL.setPatchFormat(new GIPatchingUtil(),-1);// reset patchformat
            OPatchACL.processLspatches(new GIPatchingUtil(), OPatchSession.LSPATCHES, homePath);
          }
          catch(VerifyFailedException e)
          {
            verifyFailure = true;
            OLogger.printlnOnError(e.getMessage());
          }
          catch(NotFoundException e)
          {
            notFoundFailure = true;
            OLogger.printlnOnError(e.getMessage());
          }
          catch(IllegalAccessException e)
          {
          }
        }
      }
    }
    // lsp for GI
    for(String homePath : crsHomes)//if it is GI
    {
      // Same scheme as the RAC loop, but it uses the bundle's CRS sub-patches for Grid homes.
      if(bpo == null || extraLoc)
      {
        try
        {
          OPatchACL.processLspatches(new GIPatchingUtil(), OPatchSession.LSPATCHES, homePath);
        }
        catch(VerifyFailedException e)
        {
          verifyFailure = true;
          OLogger.printlnOnError(e.getMessage());
        }
        catch(NotFoundException e)
        {
          notFoundFailure = true;
          OLogger.printlnOnError(e.getMessage());
        }
        catch(IllegalAccessException e)
        {
        }
      }
      else
      {
        List<File> crsPos = bpo.getCRSPatchList();
        for(File crsPL : crsPos)
        {
          try
          {
            OPatchACL.setPatchLocation(new GIPatchingUtil(),crsPL.getAbsolutePath());
            OPatchACL.setPatchFormat(new GIPatchingUtil(),-1);// reset patchformat
            OPatchACL.processLspatches(new GIPatchingUtil(), OPatchSession.LSPATCHES, homePath);
          }
          catch(VerifyFailedException e)
          {
            verifyFailure = true;
            OLogger.printlnOnError(e.getMessage());
          }
          catch(NotFoundException e)
          {
            notFoundFailure = true;
            OLogger.printlnOnError(e.getMessage());
          }
          catch(IllegalAccessException e)
          {
          }
        }
      }
    }
    // Not-found takes precedence: if both kinds of failure occurred, only the NotFoundException is
    // thrown.
    if(notFoundFailure)
    {
      throw new NotFoundException("NotFoundException happens in lspatches session");
    }
    else if(verifyFailure)
    {
      throw new VerifyFailedException("Verification failed for lspatches session.");
    }
  }
  
  public static void defaultOption(GIPatchingSessionInfo sessionInfo)
  {
    // Reached for a command with no matching handler. The message names the Grid home, not the
    // command.
    StringBuffer buff = new StringBuffer("Unknown option on Oracle Home \"");
    buff.append(sessionInfo.GRID_HOME);
    buff.append("\"");
    throw new RuntimeException(buff.toString());
  }
  // tells whether this class has a public method of the given name, ignoring case
  public static boolean checkMethod(String methodName)
  {
    // The loop does not stop at the first match, and any reflection error yields false. Because
    // getMethods also returns public methods inherited from Object, a name such as toString
    // matches as well. Example: "LSPATCHES" matches lspatches.
    boolean foundFlag = false;
    try
    {
      Class chkClass = Class.forName(GIPatchingUtil.class.getName());
      Method[] methods = chkClass.getMethods();
      for(int i = 0; i < methods.length; i++)
      {
        if(methods[i].getName().equalsIgnoreCase(methodName))
        {
          foundFlag = true;
        }
      }
    }
    catch(Exception e)
    {
      foundFlag = false;
    }
    return foundFlag;
  }
}
