/*
 * Captures the command-line options and session state for one Grid Infrastructure patching run.
 * The constructor reads every flag once from OPatchEnv and OPatchACL into public final fields and
 * resolves the local node name. initializePatchData then loads the bundle from PATCH_LOCN, and
 * initializeConfigData builds the system instance and sorts the local node's homes into CRS and
 * RAC lists. The patch wrappers near the end delegate to bundlePatch, so they rely on
 * initializePatchData having succeeded. The protected accessors expose the home lists, flags and
 * missing-patch map within the package.
 */
package oracle.opatch.gi;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.BaseClass;
import model.SystemInstance;
import model.common.Host;
import model.common.OUIComponent;
import model.common.OracleHome;

import oracle.opatch.Crs;
import oracle.opatch.OPatchACL;
import oracle.opatch.OPatchEnv;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.oplan.patch.PatchPackagesBag;
import oracle.ops.mgmt.cluster.Cluster;

public class GIPatchingSessionInfo
{
  // cmdline params
  public final GIPatching.GIPatchingOperation op;
  /**
   * Fixed at construction. OH_GIVEN is derived rather than read, and is true only when
   * HOME_SELECTED is non-null and non-empty.
   */
  public final boolean
      ANALYZE,
      NO_RESTART,
      DATABASE,
      GENERATE_STEPS,
      OH_GIVEN,
      INVPTR_GIVEN,
      GENERIC_OPATCH,
      NONROLLING;
  public final String
      OCM_RSP,
      GRID_HOME,
      PATCH_LOCN,
      NODE_NAME,
      HOME_SELECTED,
      INVPTRLOC;

  /**
   * Starts false and changes only through setCrshomeShared; nothing in this class reads it apart
   * from its getter.
   */
  private boolean crshomeShared = false;
  private boolean isCrsPatchesPatched = false;
  
  // session information
  private BundlePatchObject bundlePatch;
  private SystemInstance    sysInstance;
  /**
   * Filled by createSystemInstance with either the -oh home or the selected database names, never
   * both. Entries are appended rather than replaced on each call.
   */
  private ArrayList<String> selectedHomesList = new ArrayList<String>();
  private ArrayList<OracleHome>
                            sessionRACHomes = new ArrayList<OracleHome>();
  private ArrayList<OracleHome>
                            sessionCRSHomes = new ArrayList<OracleHome>();
  /**
   * Replaced as a whole by setMissPatchesForHome, so after that call this object and the caller
   * share the same map instance.
   */
  private HashMap<OracleHome, ArrayList<String>> missPatchesForHome =
                                  new HashMap<OracleHome, ArrayList<String>>();

  public GIPatchingSessionInfo(String GridHome, GIPatching.GIPatchingOperation op)
  {
    this.op = op;

    this.ANALYZE        = OPatchEnv.isReport();
    this.NO_RESTART     = OPatchEnv.isNoRestart();
    this.NONROLLING     = OPatchEnv.isNonrolling();
    this.DATABASE       = OPatchEnv.isSetCmdDatabase();
    this.GRID_HOME      = GridHome;
    // The OPatchACL calls take this object as the caller and declare IllegalAccessException. It is
    // rethrown unchecked with only its message, so a failure here aborts construction.
    try
    {
      this.HOME_SELECTED = OPatchACL.getCmdOracleHome(this);
      this.INVPTR_GIVEN  = OPatchACL.isInvPtrLocSpecified(this);
      this.INVPTRLOC     = OPatchEnv.getUserSpecifiedInvPtrLoc();
    }
    catch (IllegalAccessException e)
    {
      throw new RuntimeException(e.getMessage());
    }
    // Example: HOME_SELECTED of "" or null gives OH_GIVEN false, so createSystemInstance falls
    // through to the -database list.
    this.OH_GIVEN       = ( HOME_SELECTED != null &&
                            !HOME_SELECTED.equals("") );
    this.GENERIC_OPATCH = GIPatchingHelper.isOPatchGeneric(GRID_HOME);
    this.OCM_RSP        = GIPatchingHelper.getOcmRspFile(GRID_HOME);
    this.PATCH_LOCN     = OPatchEnv.getPatchloc();
    // Must run after GRID_HOME is assigned, because getNodeName falls back to
    // Crs.getInstance(GRID_HOME) when the cluster API fails.
    this.NODE_NAME      = getNodeName();
    this.GENERATE_STEPS = OPatchEnv.isGenerateSteps();
  }

  public void logParamData()
  {
    StringBuilder paramData = new StringBuilder("Initializing command-line Information:\n");
    paramData.append("Grid Home                     : ").append(GRID_HOME    ).append("\n");
    paramData.append("Patch Location                : ").append(PATCH_LOCN   ).append("\n");
    // The OCM response file line is left out when GENERIC_OPATCH is true.
    if(!GENERIC_OPATCH)
      paramData.append("OCM Response File location    : ").append(OCM_RSP      ).append("\n");
    paramData.append("Nodename                      : ").append(NODE_NAME    ).append("\n");
    paramData.append("Analyze mode                  : ").append(ANALYZE      ).append("\n");
    paramData.append("No-restart                    : ").append(NO_RESTART   ).append("\n");
    paramData.append("Patching Home selected        : ").append(HOME_SELECTED).append("\n");
    paramData.append("Database Name specified       : ").append(DATABASE     ).append("\n");
    paramData.append("\nInitialization Successful.\n");
    GILogger.print(paramData.toString()+"\n");

    if(this.ANALYZE)
        GILogger.console("NOTE: opatchauto is running in ANALYZE mode. There will be no change to your system.\n");
  }

  public void initializePatchData() throws PatchCollectionException
  {
    GILogger.log("Collect Patch Data: In Progress...");
    try
    {
      // If construction fails, bundlePatch keeps its previous value (null on a first call). The
      // error is rethrown as a PatchCollectionException carrying the original message and stack
      // trace.
      bundlePatch = new BundlePatchObject(PATCH_LOCN);
    }
    catch(Exception e)
    {
      PatchCollectionException pce = new PatchCollectionException(e.getMessage());
      pce.setStackTrace(e.getStackTrace());
      throw pce;
    }
    GILogger.log("Collect Patch Data: Completed.");

  }

  protected void logPatchData()
  {
    // Dereferences bundlePatch, so it requires a successful initializePatchData first.
    StringBuilder patchData = new StringBuilder("Patch Location: ");
    patchData.append(bundlePatch.getPatchLocation()).append("\n");

    StringBuilder patchList = new StringBuilder();
    if(!bundlePatch.getCRSPatchList().isEmpty())
    {
      for(File f : bundlePatch.getCRSPatchList())
        patchList.append(f.getName()).append(" ");

      patchData.append("Grid Infrastructure Patch(es): ").append(patchList.toString()).append("\n");
    }
    else
      patchData.append("It does not contain any Grid Infrastructure patch\n");

    if(!bundlePatch.getRACPatchList().isEmpty())
    {
      // The builder still holds the CRS names and is reused here; clearing it keeps them out of
      // the RAC line.
      patchList.setLength(0);
      for(File f : bundlePatch.getRACPatchList())
        patchList.append(f.getName()).append(" ");

      patchData.append("RAC Patch(es): ").append(patchList.toString()).append("\n");
    }
    else
      patchData.append("It does not contain any RAC patch\n");

    GILogger.console(patchData.toString());
  }

  protected void setCrsPatchesPatched(boolean patched)
  { 
    this.isCrsPatchesPatched = patched;
  }
  
  
  protected boolean isCrsPatchesPatched()
  {
    return this.isCrsPatchesPatched;
  }
  
  protected ArrayList<OracleHome> getSessionRacHomes()
  {
    return sessionRACHomes;
  }
  
  protected ArrayList<OracleHome> getSessionCrsHomes()
  {
    return sessionCRSHomes;
  }
  
  protected void initializeConfiguration() throws ConfigCollectionException
  {
    // The order matters: populateHomesList walks the entities of sysInstance, which only
    // createSystemInstance sets.
    createSystemInstance();
    System.gc();
    populateHomesList();
  }

  public void initializeConfigData() throws ConfigCollectionException
  {
    GILogger.log("Collect Target Data: In Progress...");
    initializeConfiguration();
    GILogger.log("Collect Target Data: Completed.");
    logConfigData();
  }

  private void createSystemInstance() throws ConfigCollectionException
  {
    // hide console output for system instance construction
    try
    {
      // Console output is silenced while the instance is built, and the finally block restores it
      // even when construction throws.
      OLogger.disableConsoleOutput();

      // -oh takes precedence over -database: when a home is given, the selected databases are not
      // added.
      if(this.OH_GIVEN)
        this.selectedHomesList.add(HOME_SELECTED);
      else if(this.DATABASE)
        this.selectedHomesList.addAll(OPatchEnv.getSelectedDatabases());
      this.sysInstance = GIPatchingHelper.createSystemInstance(this);
    }
    finally
    {
      OLogger.enableConsoleOutput();
    }
  }

  public SystemInstance getSystemInstance()
  {
    return sysInstance;
  }
  
  public ArrayList<String> getSelectedHomesList()
  {
    return selectedHomesList;
  }
  
  protected void setCrshomeShared(boolean flag)
  {
    crshomeShared = flag;
  }

  protected boolean isCrshomeShared()
  {
    return crshomeShared;
  }
  
  private void populateHomesList() throws ConfigCollectionException
  {
    try
    {
      // Only OracleHome entities are considered, and only those whose host list includes this
      // node. Names are lowercased on both sides, so host "NODE1" matches NODE_NAME "node1".
      for (BaseClass entity : this.sysInstance.getEntities())
      {
        if (entity instanceof OracleHome)
        {
          OracleHome oh = (OracleHome) entity;
          List<Host> hosts = oh.getHosts();
          ArrayList<String> hostNames = new ArrayList<String>();
          for (Host host : hosts)
            hostNames.add(host.getNodeName().toLowerCase());

          if (hostNames.contains(this.NODE_NAME.toLowerCase()))
          {
            String path = oh.getPath();
            String hometype = oh.getHomeType();
            String owner = oh.getOwner();

            // Homes of any other type are still logged below but go into neither session list.
            if (hometype.equalsIgnoreCase("crs"))
              this.sessionCRSHomes.add(oh);
            else if (hometype.equalsIgnoreCase("rac"))
              this.sessionRACHomes.add(oh);
            // log the home with the version of its top level component
            List topLevelComps = oh.getTopLevelOUI();
            StringBuffer configInfo = new StringBuffer();
            OUIComponent comp = null;
            // Only the first top-level component's version is logged. With no components, the
            // version field is omitted.
            if (topLevelComps.size() > 0){
              comp = (OUIComponent)topLevelComps.get(0);
            }
            // Produces a line such as "crs_home=<path>\tversion=<v>\towner=<owner>", where the
            // prefix is the home type as returned.
            configInfo.append(hometype + "_home=" + path + "\t");
            if (comp != null){
              configInfo.append("version="+comp.getVersion()+"\t");
            }
            configInfo.append("owner="+owner);
            GILogger.config(configInfo.toString());
          }
        }
      }
    }
    catch (Exception e)
    {
      // Any failure while walking the entities, including a null node or home type, surfaces as a
      // ConfigCollectionException with the original stack trace.
      ConfigCollectionException cce = new ConfigCollectionException(e);
      cce.setStackTrace(e.getStackTrace());
      throw cce;
    }
  }

  private String getNodeName()
  {
    String nodeName = "";

    // fall back to the Grid home when the cluster API can't tell the local node
    try
    {
      nodeName = Cluster.getLocalNode();
    }
    catch (Exception e)
    {
      try
      {
        nodeName = Crs.getInstance(GRID_HOME).getLocalNode();
      }
      catch (Throwable t)
      {
        // Throwable is caught, so errors from loading the Crs side also end in this unchecked
        // exception. That exception in turn aborts the constructor.
        throw new RuntimeException("Unable to detect local node name",t);
      }
    }

    return nodeName;
  }

  private void logConfigData()
  {
    StringBuilder configData = new StringBuilder("");

    // The heading reflects how the homes were chosen. With -oh they are reported as user
    // specified, otherwise as discovered.
    if (!this.sessionCRSHomes.isEmpty())
    {
      if(this.OH_GIVEN) // -oh flag
        configData.append("User specified following Grid Infrastructure home :\n");
      else
        configData.append("Grid Infrastructure home :\n");

      for (OracleHome oh : this.sessionCRSHomes)
      {
        configData.append(oh.getPath()+"\n");
      }
    }

    if (!this.sessionRACHomes.isEmpty())
    {
      // Either -database or -oh marks the RAC homes as user selected. If both lists are empty, an
      // empty string is printed.
      if (this.DATABASE || this.OH_GIVEN)// -database or -oh flag
        configData.append("User selected the following homes for this session:\n");
      else
        configData.append("RAC home(s):\n");

      for (OracleHome oh : this.sessionRACHomes)
      {
        configData.append(oh.getPath()+"\n");
      }
    }
    
    GILogger.console(configData.toString());
  }

  // Following methods are wrappers around BundlePatchObject to
  // access the information collected in the container
  public File getPatchAsFile()             { return bundlePatch.getPatchLocation(); }
  public File getBundleXML()               { return bundlePatch.getBundleXML();     }
  public List<File> getRACPatchList()      { return bundlePatch.getRACPatchList();  }
  public List<File> getCRSPatchList()      { return bundlePatch.getCRSPatchList();  }
  public List<PatchObject> getCRSPatches() { return bundlePatch.getCRSPatches();    }
  public List<PatchObject> getRACPatches() { return bundlePatch.getRACPatches();    }
  public PatchPackagesBag getPatchPackagesBag() { return bundlePatch.getPatchPackagesBag(); }
  public boolean isSystemPatch() { return bundlePatch.isSystemPatch();             }
  
  protected HashMap<OracleHome, ArrayList<String>> getMissPatchesForHome()
  {
    return this.missPatchesForHome;
  }

  protected void setMissPatchesForHome(HashMap<OracleHome, ArrayList<String>> missPatchesForHome)
  {
    // Stores the caller's map reference directly, without copying.
    this.missPatchesForHome = missPatchesForHome;
  }
}
