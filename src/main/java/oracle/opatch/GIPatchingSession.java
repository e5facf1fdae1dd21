/*
 * Runs an opatchauto Grid Infrastructure patching session. process gets the shared Crs instance
 * for the given home, throws when an operation is set but no grid environment is detected, and
 * passes the grid home and the operation to GIPatching. The operation should be set with
 * setGIPatchingOperation before process runs; if none is set, process still calls GIPatching with
 * a null operation. displayHelp picks a help text file from the session type, and static helpers
 * check command, util and prereq option names.
 */
package oracle.opatch;

import java.lang.reflect.Method;

import oracle.opatch.gi.GIPatching;
import oracle.opatch.gi.GIPatchingUtil;
import oracle.opatch.opatchlogger.OLogger;

public class GIPatchingSession extends OPatchSession implements Help 
{
  private static String[] supportedCommands = { "apply", "rollback", "lspatches", "version", "-help", "-h"};  
  
  private GIPatching.GIPatchingOperation opt;
  
  protected GIPatchingSession(String name, boolean readOnly)
  {
    super(name,  readOnly);
  }
  
  public void process(String oracleHomePath) throws Exception {
    // Crs.getInstance keeps the first instance it creates, so later calls with a different home
    // get that same instance and its grid home.
    Crs crs = Crs.getInstance(oracleHomePath);
    String gridHome = crs.getGridHome();
    // apply and rollback keep their logs in the grid home, so they need one
    if (opt != null && !crs.isGridEnv()) {
      OLogger.printlnOnError("No Grid Infrastructure home detected. opatchauto can't patch the current system.");
      throw new RuntimeException("No Grid Infrastructure home detected.");
    }

    // When no grid environment is found and no operation is set, the grid home passed here is an
    // empty string.
    GIPatching giPatching = new GIPatching(gridHome, opt);
    giPatching.process();
  }
  @Override
  public void displayHelp() 
  {
    String sessionType = OPatchEnv.getSessionType();
    String helpFile = "opatchauto_help.txt";
    
    if (sessionType.equals("giapply")) {
      helpFile = "gi/apply_help.txt";
    } else if (sessionType.equals("girollback")) {
      helpFile = "gi/rollback_help.txt";  
    } else if (sessionType.equals("giversion")) {
      helpFile = "gi/version_help.txt";
    } else if (sessionType.equals("giutil")) {
      // The util option is lower-cased into the file name, so an option "Foo" gives
      // "gi/foo_help.txt".
      String utilOption = OPatchEnv.getUtilOption().toLowerCase();
      helpFile = "gi/" + utilOption + "_help.txt";
    } else if (sessionType.equals("giprereq")) {
      // Splitting "opatchprereq/prereq_help.txt" on "/" gives "prereq_help.txt" at index 1, so the
      // result is "gi/prereq_help.txt".
      helpFile = "gi/" + "opatchprereq/prereq_help.txt".split("/")[1];
    }
     
    displayHelp(helpFile);
  }
  

  @Override
  public boolean helpPresent() 
  {
    return true;
  }
  
  protected void setGIPatchingOperation(GIPatching.GIPatchingOperation op) {
    this.opt = op;
  }
  
  public GIPatching.GIPatchingOperation getGIPatchingOperation() {
    return this.opt;
  }

  public static boolean isSupportedCommands(String command) {
    for (int i = 0; i < supportedCommands.length; i++) {
      // The match is exact and case-sensitive, so "Apply" or "-HELP" is rejected.
      if (supportedCommands[i].equals(command)) {
        return true ;
      }
    }
    return false;
  }
  
  public static String[] getSupportedCommands () {
    return supportedCommands;
  }

  public static boolean isGIUtils(String arg) {
    return GIPatchingUtil.checkMethod(arg);
  }

  // Checks if the prereq option names a public method of GIPatchingPrereq.
  public static boolean isPrereqOptionValid(String prereqOption) {
    String className = "oracle.opatch.gi.GIPatchingPrereq";
    // The option is lower-cased but method names are compared exactly, so only methods with
    // all-lower-case names can match; getMethods also returns public methods inherited from
    // Object.
    String functionName = prereqOption.toLowerCase();

    try {
      StringBuffer buff = new StringBuffer(" Checking on class ");
      buff.append(className);
      OLogger.debug(buff);

      Class prereqClass = Class.forName(className);

      buff = new StringBuffer(" Get list of methods implemented by the class ");
      buff.append(className);
      OLogger.debug(buff);

      Method methods[] = prereqClass.getMethods();
      buff = new StringBuffer(" Begin searching for method ");
      buff.append(prereqOption);
      OLogger.debug(buff);
      for (int i = 0; i < methods.length; i++) {
        Method method = methods[i];
        String methodName = method.getName();
        if (methodName.equals(functionName)) {
          OLogger.debug(new StringBuffer("Found prereq \"" + methodName + "\""));
          return true;
        }
      }
    } catch (ClassNotFoundException e) {
      return false;
    }

    return false;
  }
}
