/*
 * Drives an opatchauto session for a Grid Infrastructure home: the constructor stores the home and
 * the apply-or-rollback operation in a static session-info object, and process() picks a path from
 * the session type. Utility and prereq sessions look up a public method by option name on
 * GIPatchingUtil or GIPatchingPrereq through reflection and pass it the session info, falling back
 * to defaultOption. The patching path validates the session, collects patch and configuration
 * data, builds an OPlan execution plan, keeps the steps for this node and runs them. Failures are
 * logged and the exit code is set through OPatchACL before rethrowing.
 */
package oracle.opatch.gi;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.StringTokenizer;

import model.BaseClass;
import model.SystemInstance;
import model.common.OracleHome;

import oracle.opatch.NotFoundException;
import oracle.opatch.OPatch;
import oracle.opatch.OPatchACL;
import oracle.opatch.VerifyFailedException;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.OPatchPrereqException;
import oracle.opatch.oplan.ExecutionMode;
import oracle.opatch.oplan.OplanAccess;
import oracle.opatch.oplan.OplanFacade;
import oracle.opatch.oplan.exec.api.ExecutionPhase;
import oracle.opatch.oplan.exec.api.ExecutionPlan;
import oracle.opatch.oplan.exec.api.ExecutionStep;
import oracle.opatch.oplan.exec.api.GroupByHost;
import oracle.opatch.oplan.patch.PatchPackagesBag;
import oracle.opatch.system.automation.jaxb.DeploymentSubType;
import oracle.opatch.system.automation.jaxb.DeploymentType;
import oracle.opatch.system.automation.jaxb.Operation;
import oracle.opatch.system.automation.jaxb.Strategy;

public class GIPatching
{
   /**
    * Grid home path given to the constructor; it is also passed on to the session info, whose own
    * GRID_HOME is what process() reads.
    */
   private final String            GRID_HOME;
   /**
    * Steps chosen by generatePatchingSteps() and later handed to RunExecutionSteps; it starts
    * empty and is only appended to.
    */
   private ArrayList<ExecutionStep> execSteps = new ArrayList<ExecutionStep>();

   /**
    * Static, so every instance shares it and each new GIPatching replaces it; the reflective
    * prereq and utility calls and the patching path all read the one built by the latest
    * constructor.
    */
   private static GIPatchingSessionInfo      giSessionInfo;
   /**
    * Used by generatePatchingSteps() to choose the Operation sent to OPlan.
    */
   private GIPatchingOperation opt;
   public static enum GIPatchingOperation {APPLY, ROLLBACK};
   
   /**
    * Builds the shared session info at once, so every process() path has it before it dispatches.
    */
   public GIPatching(String oracleHome, GIPatchingOperation op) 
   {
      GRID_HOME = oracleHome;
      opt = op;

      giSessionInfo = new GIPatchingSessionInfo(GRID_HOME, op);
   }

   /**
    * Prints the opatchauto, OPlan and model build versions. A part that cannot be read shows "n/a"
    * and is only logged at debug level.
    */
   private void printVersions()
   {
     StringBuffer versionsInfo = new StringBuffer("OPatchauto  version: ");
     StringBuffer buff = null;
     String ver  = "n/a";
     try
     {
       // Reads the version.txt resource next to the OPatch class. A missing resource or read error
       // lands in the Throwable catch and leaves ver as "n/a".
       InputStream is = OPatch.class.getResourceAsStream("version.txt");
       BufferedReader br = new BufferedReader(new InputStreamReader(is));
       String entry = null;
       while ((entry = br.readLine()) != null)
       {
         if (!entry.startsWith("OPATCH_VERSION"))
           continue;

         // Splits on colons and takes the trimmed second token of the first OPATCH_VERSION line;
         // for example "OPATCH_VERSION: abc" gives "abc". A value that itself holds a colon is cut
         // at it.
         StringTokenizer st = new StringTokenizer(entry,":");
         if (!st.hasMoreTokens())
            continue;

         st.nextToken();//skip the OPATCH_VERSION key
         if(st.hasMoreTokens()) {
              ver = st.nextToken();
              ver = ver.trim();
              break;
         }
       }
       br.close();
     } 
     catch(Throwable t)
     {
       buff = new StringBuffer("Cannot read embed version file " 
                                                + "version.txt");
       OLogger.debug(buff);
     }

     versionsInfo.append(ver);
     // The extra core-version line appears only when the OPatch.DEBUG system property is "true" in
     // any case, and it repeats the value read from version.txt.
     String debug = System.getProperties().getProperty("OPatch.DEBUG");
     if (debug != null && debug.equalsIgnoreCase("true")) {
        versionsInfo.append("\nOPatch-core version: ");
        versionsInfo.append(ver);
     }

     versionsInfo.append("\nOPlan       version: ");

     try {
         ver = oracle.opatch.oplan.oplan.OPlan.getVersionInfo();
     }catch(Exception e){
         ver = "n/a";
     }

     versionsInfo.append(ver);

     // Reset so that an OPlan version is not shown as the build date if the generated_on resource
     // cannot be read.
     ver = "n/a";
     try
     {
          // Takes the trimmed first line of the generated_on resource, found next to BaseClass.
          InputStream is = BaseClass.class.getResourceAsStream( "generated_on");
          BufferedReader br = new BufferedReader(new InputStreamReader(is));
          String entry = null;
          while ((entry = br.readLine()) != null)
          {
             if(entry != null) {
              ver = entry.trim();
              break;
             }
          }
          br.close();
     }
     catch(Throwable t)
     {
          buff = new StringBuffer("Cannot read embed osysmodel build date " 
                                + "from the file " + "generated_on");
          OLogger.debug(buff);
     }

     if (ver.equals("n/a"))
           versionsInfo.append("\nOsysModel build: ");
     else
           versionsInfo.append("\n");

     versionsInfo.append(ver);

     OLogger.println(versionsInfo.toString());
   }

   /**
    * Runs the prereq named by the session's prereq option. If the prereq class, its
    * defaultOption(GIPatchingSessionInfo) method or access to it is missing, the check is skipped
    * silently.
    */
   public void processOPatchAutoPrereq() throws Exception
   {
      oracle.opatch.OPatchSession.processDebugEnvironment();
        
      StringBuffer buff = new StringBuffer("GIPatching::processOPatchAutoPrereq() ");
      OLogger.debug(buff);
      try
      {
         String className      = "oracle.opatch.gi.GIPatchingPrereq";  
         String prereqOption   = OPatchACL.getPrereqOption(this);
         // The option is lower-cased before matching, so only lower-case method names on
         // GIPatchingPrereq can be selected.
         String functionName   = prereqOption.toLowerCase();

         buff = new StringBuffer(" Checking on class ");
         buff.append(className);
         OLogger.debug(buff);
         Class prereqClass  = Class.forName(className);

         buff = new StringBuffer(" Get list of methods implemented by the class ");
         buff.append(className);
         OLogger.debug(buff);
         Method[] methods = prereqClass.getMethods();
         String defaultMethodName        = "defaultOption";
         Class[] parameterTypes  = new Class[1];
         String giSessionInfoTypeName  = "oracle.opatch.gi.GIPatchingSessionInfo";
         buff = new StringBuffer(" Get a class of type ");
         buff.append(giSessionInfoTypeName);
         OLogger.debug(buff);
         parameterTypes[0]       = Class.forName(giSessionInfoTypeName);
         buff = new StringBuffer(" Get the default method of the class ");
         buff.append(className);
         OLogger.debug(buff);
         // Looked up before the search so a missing defaultOption ends the prereq through
         // NoSuchMethodException, even when the named method exists.
         Method defaultMethod    = prereqClass.getMethod(defaultMethodName, parameterTypes);

         // Null receiver: the prereq methods are called as static methods, with the session info
         // as their only argument.
         Object obj              = null;
         Object[] args           = new Object[1];
         args[0]                 = giSessionInfo;

         boolean invoked         = false;

         // invoke the static prereq method named after the option, or the default one
         buff = new StringBuffer(" Begin searching for method ");
         buff.append(functionName);
         OLogger.debug(buff);
         // The loop does not stop at the first match, so each public method with that name is
         // invoked.
         for (int i = 0; i < methods.length; i ++)
         {
            Method method = methods[i];
            String methodName = method.getName();
           
            if (methodName.equals(functionName))
            {
               OLogger.println("Invoking prereq \"" + methodName + "\"");
               method.invoke(obj, args);
               invoked = true;
            }
         }
         if (!invoked)
         {
            defaultMethod.invoke(obj, args);
         }
      }
      catch (ClassNotFoundException e)
      {
        /* ignore silently */
      }
      catch (InvocationTargetException e)
      {
         buff = new StringBuffer("PrereqSession failed.");

         // A prereq failure sets exit code 1 and keeps the original exception as the cause. Any
         // other thrown error is printed, sets exit code 2 and is rethrown with its message and
         // stack trace.
         Throwable t = e.getTargetException();
         if (t != null) {
            if (t instanceof OPatchPrereqException) {
               OPatchACL.setOpatchExitCode(this, 1);
               throw new RuntimeException(t);
            }
            if (t.getMessage() != null && 
               !t.getMessage().equals(""))
                  OLogger.println(t.getMessage());
            RuntimeException re = new RuntimeException(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            OPatchACL.setOpatchExitCode(this, 2);
            throw re;
         }

         OLogger.println(buff.toString());
         RuntimeException re = new RuntimeException(buff.toString());
         re.setStackTrace(e.getStackTrace());
         OPatchACL.setOpatchExitCode(this, 2);
         throw re;
      }
      catch (IllegalAccessException e)
      {
         /* ignore silently */
      }    
      catch (NoSuchMethodException e)
      {
         /* ignore silently */
      }
   }
   
   /**
    * Runs the utility named by the util option on GIPatchingUtil. Unlike the prereq path,
    * reflection problems are wrapped in RuntimeException and not ignored.
    */
   public void processOPatchAutoUtility() throws Exception
   {
      String utilOption = oracle.opatch.OPatchEnv.getUtilOption();
      try
      {
         String className      = "oracle.opatch.gi.GIPatchingUtil";  
         String functionName   = utilOption.toLowerCase();

         StringBuffer buff = new StringBuffer(" Checking on class ");
         buff.append(className);
         OLogger.debug(buff);
         Class utilClass         = Class.forName(className);
         buff = new StringBuffer(" Get list of methods implemented by the class ");
         buff.append(className);
         OLogger.debug(buff);
         Method[] methods        = utilClass.getMethods();
         
         String defaultMethodName        = "defaultOption";
         
         Class[] parameterTypes  = new Class[1];
         String giSessionInfoTypeName  = "oracle.opatch.gi.GIPatchingSessionInfo";
         buff = new StringBuffer(" Get a class of type ");
         buff.append(giSessionInfoTypeName);
         OLogger.debug(buff);
         parameterTypes[0]       = Class.forName(giSessionInfoTypeName);
         buff = new StringBuffer(" Get the default method of the class ");
         buff.append(className);
         OLogger.debug(buff);
         Method defaultMethod    = utilClass.getMethod(defaultMethodName, parameterTypes);

         Object obj              = null;
         Object[] args           = new Object[1];
         args[0]                 = giSessionInfo;

         boolean invoked         = false;

         buff = new StringBuffer(" Begin searching for method ");
         buff.append(utilOption);
         OLogger.debug(buff);
         // The !invoked guard stops at the first matching name, so only one utility method runs.
         for (int i = 0; i < methods.length && !invoked; i ++)
         {
            Method method = methods[i];
            String methodName = method.getName();
           
            if (methodName.equals(functionName))
            {
               // A method found by name is still refused unless GIPatchingUtil.checkMethod accepts
               // it; the session then fails before anything is invoked.
               if (! GIPatchingUtil.checkMethod(functionName))
                  throw new RuntimeException(
			"opatchauto util session does not support the method \"" 
			+ functionName + "\".");
               // lspatches is not announced, so its output is left without the extra line.
               if (!methodName.equals("lspatches"))
                  OLogger.println("Invoking opatchauto utility \"" 
						+ methodName + "\"");
               method.invoke(obj, args);
               invoked = true;
            }
         }
         if (!invoked)                                                          
         {                                                                      
            defaultMethod.invoke(obj, args);                                    
         }   
      }
      catch (ClassNotFoundException e)
      {
         throw new RuntimeException(e);
      }
      catch (InvocationTargetException e)
      {
         Throwable t = e.getTargetException();
         // lspatches failures map to exit codes: NotFoundException gives 1, VerifyFailedException
         // gives 3, and anything else gives 2 and logs OUI-67073. The first two are rethrown
         // unchanged.
         if (utilOption.equals("lspatches")) {
            if (t instanceof NotFoundException) {
               OPatchACL.setOpatchExitCode(this, 1);
               throw (NotFoundException)t;
            }
            if (t instanceof VerifyFailedException) {
               OPatchACL.setOpatchExitCode(this, 3);
               throw (VerifyFailedException)t;
            }
            OLogger.error("OUI-67073", 
			new Object[]{"LsPatchesSession", t.getMessage()});
            OPatchACL.setOpatchExitCode(this, 2);
            RuntimeException re = 
              new RuntimeException("Exception occured : " + t.getMessage());
            re.setStackTrace(t.getStackTrace());
            throw re;
         }
         // Collection exceptions pass through unwrapped so that process() can print its own
         // "Collection failed" messages. Other errors lose their type but keep their message and
         // stack trace.
         if (t instanceof PatchCollectionException) {
              throw (PatchCollectionException)t;
         }
         if (t instanceof ConfigCollectionException) {
              throw (ConfigCollectionException)t;
         }
         RuntimeException re = 
              new RuntimeException(t.getMessage());
         re.setStackTrace(t.getStackTrace());
         throw re;
      }
      catch (IllegalAccessException e)
      {
         throw new RuntimeException(e); 
      }    
      catch (NoSuchMethodException e)
      {
         throw new RuntimeException(e);
      }
   }

   /**
    * Dispatch order matters: GENERATE_STEPS or a giutil session runs the utility path even when
    * the session type is giprereq or giversion. Only other types reach the full patching sequence.
    */
   public void process() throws Exception 
   { 
      String sType = oracle.opatch.OPatchEnv.getSessionType();

      if (giSessionInfo.GENERATE_STEPS || sType.equals("giutil"))
      { 
          try {
            processOPatchAutoUtility();
          } catch (oracle.opatch.gi.PatchCollectionException e) {
            oracle.opatch.opatchlogger.OLogger.printStackTrace(e);
            oracle.opatch.opatchlogger.OLogger.printlnOnError("Patch Collection failed: " 
                    + e.getMessage());
            throw e;
          } catch (oracle.opatch.gi.ConfigCollectionException e) {
            oracle.opatch.opatchlogger.OLogger.printStackTrace(e);
            oracle.opatch.opatchlogger.OLogger.printlnOnError(
                    "System Configuration Collection failed: " + e.getMessage());
            throw e;
          } catch (Throwable t) {
            String utilOption = oracle.opatch.OPatchEnv.getUtilOption();
            // lspatches failures have already been reported inside processOPatchAutoUtility, so
            // the stack trace and session-failed line are printed only for other options.
            if (!utilOption.equals("lspatches"))
            {
               oracle.opatch.opatchlogger.OLogger.printStackTrace(t);
               oracle.opatch.opatchlogger.OLogger.printlnOnError("OPatch-auto Session failed: " 
                                                + t.getMessage());
            }
            throw new RuntimeException(t.getMessage(),t);
          }
          return;
      }

      if (sType.equals("giprereq"))
      {
         this.processOPatchAutoPrereq();
         return;
      }

      if (sType.equals("giversion")) 
	  {
		 this.printVersions();
		 return;
	  }

      try
      {
         // Log files must be opened first because every later step and the catch blocks write
         // through GILogger; the finally block closes them on success and on failure.
         GILogger.instantiateLogFiles(giSessionInfo.GRID_HOME, 
                                         giSessionInfo.PATCH_LOCN);

   	     giSessionInfo.logParamData();

         //validate the gi params
         GISessionValidator.validateParams(giSessionInfo);

	     //validate the patch storage
         GISessionValidator.checkPatchStorage(giSessionInfo);

         //collect patch data  
         giSessionInfo.initializePatchData();

         //collect config data
         giSessionInfo.initializeConfigData();

         //validate the params based on the config info
         GISessionValidator.validateConfigData(giSessionInfo);

         //log patch data
         giSessionInfo.logPatchData();

         //validate the patch data
         GISessionValidator.validatePatchData(giSessionInfo);

         //generate the patching steps
         generatePatchingSteps();

         //process the patching steps
         processPatchingSteps();
      }
      catch (PatchCollectionException e)
      {
         GILogger.printStackTrace(e);
         GILogger.console("Patch Collection failed: "+ e.getMessage());
         OPatchACL.setOpatchExitCode(this, 2);
         throw e;
      }
      catch (ConfigCollectionException e)
      {
         GILogger.printStackTrace(e);
         GILogger.console("System Configuration Collection failed: " 
                                                + e.getMessage());
         OPatchACL.setOpatchExitCode(this, 2);
         throw e;
      }
      catch (CommandFailureException e)
      {
         // Rethrown untouched because processPatchingSteps() has already logged it and printed the
         // summary. Unlike the other failures, no exit code is set here.
         throw e;
      }
      catch (Exception e)
      {
         GILogger.printStackTrace(e);         
         GILogger.console("Opatchauto Session failed: " + e.getMessage());
         OPatchACL.setOpatchExitCode(this, 2);           
         throw e;
      }
      finally
      {
         try 
         { 
            GILogger.closeLogFiles(); 
         }
         catch (Exception e)
         {
            System.out.println("Warning: Unable to close the log files");
         }
      }
   }

   /**
    * Turns the session into the list of execution steps for this node. OPlan is asked for an
    * in-place rolling-upgrade plan in manual strategy and OPatch execution mode.
    */
   private void generatePatchingSteps() throws java.io.IOException
   {
           // Called first so that the bundle XML it may depend on is in place before the open
           // check below.
           giSessionInfo.getPatchAsFile();

           // Opening the bundle.xml fails early if the file is missing
           new java.io.FileInputStream(giSessionInfo.getBundleXML()).close();

           ///////////////////////////////////////////////////////////
           // Build the patches and nodes registration information 
           ///////////////////////////////////////////////////////////
           SystemInstance sysInstance = giSessionInfo.getSystemInstance();
           Operation operation;
           if (this.opt == GIPatchingOperation.APPLY) {
                operation = Operation.APPLY;
           }
           else if (this.opt == GIPatchingOperation.ROLLBACK) {
                operation = Operation.ROLLBACK;
           }
           else
           {
                // the operation isn't either APPLY nor ROLLBACK
                throw new RuntimeException("Unknow GI Patching operation");
           }

           ////////////////////////////////////////////////////////////////
           // Execution plan generation for GI patches apply or rollback
           ////////////////////////////////////////////////////////////////
           try {
              // Console output from OPlan is suppressed while the plan is built. The finally block
              // turns it back on even if generation fails.
              OLogger.disableConsoleOutput();
              OplanAccess access = new OplanAccess(sysInstance, 
		/* GI Patch apply and rollback are all 'GI rolling upgrade' */
                DeploymentType.IN_PLACE, 
                DeploymentSubType.ROLLING_UPGRADE,
                operation, 
		/*GI Rolling Upgrade will be running in Old Manual Mode only */
                Strategy.MANUAL, 
		/* ExecutionMode is OPatch mode instead of OPlan mode */
                ExecutionMode.OPATCH); 
                PatchPackagesBag bag = giSessionInfo.getPatchPackagesBag();
                access.setPatches(bag);
                OplanFacade opFacade = access.getOplanFacade();

                ExecutionPlan plan = opFacade.generateExecutionPlan(); 
                // The plan is walked phase by phase, then host group by host group, so the steps
                // are kept in plan order.
                for (ExecutionPhase phase : plan.getExecutionPhase())
                {
                    GroupByHost gbh = GroupByHost.getInstance(phase);
                    for (GroupByHost.HostGroup hostGroup : 
                                             gbh.getHostGrouping())
                    {
                       for (ExecutionStep step : hostGroup.getExecSteps())
                       {
                           OracleHome home = step.getRunsOnOracleHome();
                           // A step is kept if its home is shared or its host matches this node,
                           // ignoring case. With NODE_NAME "node1", a step on host "NODE1" is
                           // kept, while a non-shared-home step on "node2" is dropped.
                           if (home.getIsShared() || 
                               giSessionInfo.NODE_NAME.equalsIgnoreCase(
                                   hostGroup.getHost().getHostName()))
                           {
                              execSteps.add(step);
                           }
                       }
                    }
                }
            } catch (Exception e) {  
                 GILogger.log("Failed to generate Patching steps\n");
                 RuntimeException re = new RuntimeException(
					"Failed to generate Patching steps", e);
                 // The wrapper takes the cause's stack trace, so the log points at the failing
                 // OPlan call and not at this line.
                 re.setStackTrace(e.getStackTrace());
                 throw re;
            } finally {
                 OLogger.enableConsoleOutput();
            }
   }

   /**
    * Runs the kept steps in order and prints the summary on success and on failure.
    */
   private void processPatchingSteps() throws CommandFailureException
   {
        RunExecutionSteps res = 
             new RunExecutionSteps(giSessionInfo, execSteps);
 
	    try {
         res.processAllSteps();
	    } catch (CommandFailureException e) {
             GILogger.printStackTrace(e);
         GILogger.console(e.getMessage());
         // On a failed command, the debug log path is printed to standard output and written to
         // the log only, then the summary is printed before the exception is rethrown to
         // process().
         String debug_msg =  
                    "For more details, please refer to the log file \""
			+ GILogger.getDebugLog() + "\".";
		 System.out.println(debug_msg);
         GILogger.logOnly(debug_msg);
         res.printSummaryInfo();
	    	 throw e;
	    }

		res.printSummaryInfo();
   }

}
