/*
 * Prepares patch-automation actions and runs server and composite lifecycle operations against the
 * home path held by the inherited context. Artifact lists are read from an OPatchPatch, cloned,
 * and bound to this target's home and common components home. Pre-patch copies are marked as dry
 * runs; post-patch copies get a per-patch FAExecutionContext and log paths. Lifecycle methods
 * build OPatchJEELifecycleAction or OPatchSOACompositeLifecycleAction objects bound to one shared
 * lifecycle context, and the parallel start/stop methods run prerequisites, lock the home, drive
 * all clients through one MultiClient and then report per server. The timestamps, the config
 * context and the private cloned copy are static, so every instance shares them.
 */
package oracle.opatch.opatchsdk;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.common.AbstractBaseTarget;
import model.fafmw.BI;
import model.fafmw.LDAP;
import model.fafmw.NodeManager;
import model.fafmw.SOAComposite;
import model.fafmw.WLAdminServer;
import model.fafmw.WLDomain;
import model.fafmw.WLServer;

import oracle.opatch.FMWClientFactory;
import oracle.opatch.fmwclient.FMWClient;
import oracle.opatch.opatchfafmw.MultiClient;
import oracle.opatch.opatchfafmw.OPatchStepAdapter;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Each instance keeps its own list of execution contexts and its own record of lifecycle actions.
 * The static fields hold whatever the most recent constructor or cloneConfigInstance call stored,
 * so two targets in one JVM see each other's values.
 */
public class OPatchFATarget extends OPatchTarget {
    /**
     * Returned by isFAConfigCloned(); cloneConfigInstance throws when that reports true.
     */
    private boolean isFAConfigCloned = false;
    /**
     * The cloned instance handed back by cloneConfigInstance; its NodeManager and WLDomain objects
     * are the same ones registered in faConfigContext.
     */
    private OPatchFAClonedConfigInstance faInstance = null;
    /**
     * A second, separate clone of the same endpoints, kept statically and reached through
     * getPrivateCopy. Each endpoint is cloned twice, so changes a caller makes to the instance it
     * received never reach this copy.
     */
    private static OPatchFAClonedConfigInstance privateCopy = null;
    /**
     * Set once in the constructor, then copied onto every artifact and lifecycle action this
     * target prepares.
     */
    private String commonComponentsHome = "";
    /**
     * Created by the first cloneConfigInstance call on any target and then kept. NodeManager and
     * WLDomain clones from every later call are added to the same object; getConfigContext returns
     * null until the first call.
     */
    private static OPatchFAConfigContext faConfigContext = null;
    /**
     * The lifecycle context sits at index 0 and the stand-alone deploy context at index 1.
     * Contexts from addContext and the per-patch contexts created by getPostPatchArtifactsList
     * follow them, and getExecutionContext searches this list by patch.
     */
    private ArrayList<FAExecutionContext> exContext = new ArrayList<FAExecutionContext>();
    /**
     * Shared by every lifecycle action this target builds or prereq-checks; startServers and
     * stopServers read each server's last executed artifact back from it.
     */
    private FAExecutionContext lifeContext = null;
    /**
     * The one context bound to every handle returned by getStandAloneExecutionHandle.
     */
    private FAExecutionContext saDeployContext = null;
    /**
     * Both timestamps receive the same value in the constructor; they differ only in the prefix
     * their getters add.
     */
    private static String lifeCycleTimeStamp = "";
    private static String saDeployTimeStamp = "";
    /**
     * Every single-server or single-composite start or stop whose action object was built is
     * appended here, whether it succeeded or failed. The parallel startServers and stopServers do
     * not add to it.
     */
    private ArrayList<OPatchFAAutomationAction> allOperatedLifeCycleActions = new ArrayList<OPatchFAAutomationAction>();

    /**
     * The two default contexts are created and added in this order, so getAllExecutionContexts
     * begins with the lifecycle context and then the stand-alone deploy context.
     */
    public OPatchFATarget(OPatchContext oc, String commonComponentsHome) throws OPatchException {
        super(oc);
        this.commonComponentsHome = commonComponentsHome;
        this.lifeContext = new FAExecutionContext();
        this.saDeployContext = new FAExecutionContext();
        this.exContext.add(this.lifeContext);
        this.exContext.add(this.saDeployContext);
        // The pattern gives a four-digit year, month and day, an underscore, then hour (0 to 23),
        // minute and second separated by hyphens, followed by the AM/PM marker. Time fields are
        // joined by hyphens, not colons.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'_'HH-mm-ssa");
        String formattedDate = dateFormatter.format(new Date());
        // These fields are static, so building any new target moves the lifecycle and stand-alone
        // labels for every existing target too.
        lifeCycleTimeStamp = formattedDate;
        saDeployTimeStamp = formattedDate;
    }

    /**
     * startServers and stopServers pass this label to initLogFile, MultiClient.setLogPath and the
     * context loggers, so the files of one run share it.
     */
    protected static String getLifeCycleTimeStamp() {
        return "lifecycle_" + lifeCycleTimeStamp;
    }

    /**
     * Uses the same shared timestamp as the lifecycle label, but the "standalone_" prefix keeps
     * the two labels distinct.
     */
    protected static String getStandAloneDeployTimeStamp() {
        return "standalone_" + saDeployTimeStamp;
    }

    /**
     * Null is ignored and duplicates are not checked, so adding one context twice makes it appear
     * twice in getAllExecutionContexts.
     */
    protected void addContext(FAExecutionContext context) {
        if(context != null) {
            this.exContext.add(context);
        }
    }

    /**
     * Static accessor; null until some target has run cloneConfigInstance.
     */
    public static OPatchFAConfigContext getConfigContext() {
        return faConfigContext;
    }
    /**
     * Concatenates the two arrays into a new array, act1's elements first. A null or empty
     * argument contributes nothing, and null elements are copied unchanged. Example: act1 with 2
     * actions and act2 null give length 2; act1 with 2 and act2 with 3 give length 5, with act2's
     * actions at indices 2 to 4. The result is never null, only possibly empty.
     */
    public static OPatchFAAutomationAction[] mergeArtifactsList(OPatchFAAutomationAction[] act1, OPatchFAAutomationAction[] act2) {
        ArrayList faActionArr = new ArrayList();
        OPatchFAAutomationAction action;

        if(act1 != null && act1.length != 0) {
            for(int i=0; i<act1.length; i++) {
                action = act1[i];
                faActionArr.add(action);
            }
        }
        if(act2 != null && act2.length != 0) {
            for(int i=0; i<act2.length; i++) {
                action = act2[i];
                faActionArr.add(action);
            }
        }
        // Because this array is sized to the list, toArray fills it in place instead of allocating
        // another one.
        OPatchFAAutomationAction[] finalList = new OPatchFAAutomationAction[faActionArr.size()];
        faActionArr.toArray(finalList);
        
        return finalList;
    }
    
    /**
     * Returns the same object every time; actions bound to it by this target all write into it.
     */
    public FAExecutionContext getLifeCycleContext() {
        return this.lifeContext;
    }
    
    /**
     * Returns the same object that getStandAloneExecutionHandle binds to each handle.
     */
    public FAExecutionContext getStandAloneDeployContext() {
        return this.saDeployContext;
    }
    
    /**
     * Returns a new array each call, so changing the array does not change the target; the context
     * objects inside are shared, not copied.
     */
    public FAExecutionContext[] getAllExecutionContexts() {
        FAExecutionContext[] exContextArr = new FAExecutionContext[this.exContext.size()];
        this.exContext.toArray(exContextArr);
        return exContextArr;
    }
    
    /**
     * A new array holding the recorded start and stop actions in the order they were attempted.
     */
    public OPatchFAAutomationAction[] getAllOperatedLifeCycleActions() {
        OPatchFAAutomationAction[] lifeActions = new OPatchFAAutomationAction[this.allOperatedLifeCycleActions.size()];
        this.allOperatedLifeCycleActions.toArray(lifeActions);
        return lifeActions;
    }
    /**
     * Returns the first context whose stored patch equals the argument under OPatchPatch.equals;
     * contexts whose getPatch() is null are skipped. A null patch or no match gives null.
     */
    public FAExecutionContext getExecutionContext(OPatchPatch patch) {
        FAExecutionContext context = null;
        OPatchPatch storedPatch = null;
        
        if(patch == null) {
            return null;
        }
        if(this.exContext == null || this.exContext.size() == 0) {
            return null;
        }
        // Linear scan in insertion order, so if two contexts hold equal patches the earlier one
        // wins.
        for(int i=0; i<this.exContext.size(); i++) {
            context = this.exContext.get(i);
            storedPatch = context.getPatch();
            if(storedPatch != null && storedPatch.equals(patch)) {
                return context;
            }
        }
        
        return null;
    }
    /**
     * Produces dry-run copies of the automation actions of a patch that has not been applied. Only
     * OPatchSOADeployAction, OPatchBIPDeployAction and OPatchSOARbDeployAction entries are copied;
     * any other entry is left out, so the result can be shorter than the patch's metadata.
     * Example: metadata of a SOA deploy, some other action and a BIP deploy gives two copies, in
     * that order.
     */
    public OPatchFAAutomationAction[] getPrePatchArtifactsList(OPatchPatch patch) throws OPatchException {
       
        OPatchFAAutomationAction[] artifactsList;
        OPatchInterviewAction[] interviewList;
        ArrayList<OPatchFAAutomationAction> clonedArtifacts;
        OPatchInterviewAction[] clonedInterviewList;
        OPatchFAAutomationAction clonedFaAction = null;
        OPatchSOADeployAction clonedSOAAction = null;
        OPatchBIPDeployAction clonedBIPAction = null;
        OPatchSOARbDeployAction clonedSOARbAction = null;

        if(patch == null) {
            throw new OPatchException("The input OPatchPatch object is <null>. Please check input.");
        }
        // A null or empty home passes; any other value marks a patch read from an installed home,
        // which belongs in getPostPatchArtifactsList instead.
        String oh = patch.getOracleHome();
        if(oh != null && !oh.equals("")) {
            throw new OPatchException("Please provide an OPatchPatch object that is based on patch location.");
        }

        // Both arrays come straight from the patch; the interview elements are cloned below before
        // use.
        artifactsList = patch.getFAAutomationMetadata();
        interviewList = patch.getInterviewElements();
        // A missing interview list becomes an empty array so the cloning needs no null checks,
        // while a missing or empty artifact list is an error.
        if(artifactsList != null && artifactsList.length != 0) {
            if(interviewList == null) {
                interviewList = new OPatchInterviewAction[0];
            }
        }
        else {
            throw new OPatchException("OPatch was not able to find any artifacts from the automation content of the patch.");
        }

        clonedArtifacts = new ArrayList();
        clonedInterviewList = new OPatchInterviewAction[interviewList.length];
        // Interview elements are cloned once, and that single cloned array is attached to every
        // action, so all copies in one result share these interview objects while the patch's own
        // elements stay as they were.
        for(int i=0; i<clonedInterviewList.length; i++) {
            clonedInterviewList[i] = (OPatchInterviewAction)interviewList[i].clone();
        }

        // Actions are visited in metadata order, and the result keeps that order.
        for(int i=0; i<artifactsList.length; i++) {
            OPatchFAAutomationAction faAction = artifactsList[i];
            if(faAction instanceof OPatchSOADeployAction) {
                OPatchSOADeployAction soaDeploy = (OPatchSOADeployAction) faAction;
                // setInterviewList is called on the patch's own action before cloning, so the copy
                // carries the cloned interviews and the original action keeps a reference to them
                // as well.
                soaDeploy.setInterviewList(clonedInterviewList);
                clonedSOAAction = (OPatchSOADeployAction)soaDeploy.clone();
                clonedFaAction = clonedSOAAction;
                clonedArtifacts.add(clonedFaAction);
            }
            else if(faAction instanceof OPatchBIPDeployAction) {
                OPatchBIPDeployAction bipDeploy = (OPatchBIPDeployAction) faAction;
                bipDeploy.setInterviewList(clonedInterviewList);
                clonedBIPAction = (OPatchBIPDeployAction)bipDeploy.clone();
                clonedFaAction = clonedBIPAction;
                clonedArtifacts.add(clonedFaAction);
            }
            else if(faAction instanceof OPatchSOARbDeployAction) {
                OPatchSOARbDeployAction soaRbDeploy = (OPatchSOARbDeployAction) faAction;
                soaRbDeploy.setInterviewList(clonedInterviewList);
                clonedSOARbAction = (OPatchSOARbDeployAction)soaRbDeploy.clone();
                clonedFaAction = clonedSOARbAction;
                clonedArtifacts.add(clonedFaAction);
            }
            else {
                continue;
            }
            // Each copy is bound to this target: its common components home, the context's home
            // path, and the patch it came from.
            clonedFaAction.setCommonComponentsHome(this.commonComponentsHome);
            clonedFaAction.setOracleHomePath(getContext().getOracleHome());
            clonedFaAction.setWrapperPatch(patch);
            // Marks every copy as a dry run. getPostPatchArtifactsList leaves this unset and
            // instead binds a context and log paths.
            clonedFaAction.setDryRun(true);
        }
        OPatchFAAutomationAction[] clonedArtifactsList = new OPatchFAAutomationAction[clonedArtifacts.size()];
        clonedArtifacts.toArray(clonedArtifactsList);

        return clonedArtifactsList;
    }

    /**
     * Same cloning as getPrePatchArtifactsList but for a patch read from an installed home, which
     * must report a non-empty getOracleHome(). The copies are not dry runs. Each is bound to the
     * execution context for this patch, found or newly created, and given config and execution log
     * paths.
     */
    public OPatchFAAutomationAction[] getPostPatchArtifactsList(OPatchPatch patch) throws OPatchException {

        OPatchFAAutomationAction[] artifactsList;
        OPatchInterviewAction[] interviewList;
        ArrayList<OPatchFAAutomationAction> clonedArtifacts;
        OPatchInterviewAction[] clonedInterviewList;
        OPatchFAAutomationAction clonedFaAction = null;
        OPatchSOADeployAction clonedSOAAction = null;
        OPatchBIPDeployAction clonedBIPAction = null;
        OPatchSOARbDeployAction clonedSOARbAction = null;

        if(patch == null) {
            throw new OPatchException("The input OPatchPatch object is <null>. Please check input.");
        }
        // A null or empty home means the patch came from a patch location, which belongs in
        // getPrePatchArtifactsList.
        String oh = patch.getOracleHome();
        if(oh == null || oh.equals("")) {
            throw new OPatchException("Please provide an OPatchPatch object obtained from installed patch(es) APIs.");
        }

        // From here to the end of the cloning loop the steps match getPrePatchArtifactsList, apart
        // from the missing dry-run flag.
        artifactsList = patch.getFAAutomationMetadata();
        interviewList = patch.getInterviewElements();
        if(artifactsList != null && artifactsList.length != 0) {
            if(interviewList == null) {
                interviewList = new OPatchInterviewAction[0];
            }
        }
        else {
            throw new OPatchException("OPatch was not able to find any artifacts from the automation content of the patch.");
        }

        clonedArtifacts = new ArrayList();
        clonedInterviewList = new OPatchInterviewAction[interviewList.length];
        for(int i=0; i<clonedInterviewList.length; i++) {
            clonedInterviewList[i] = (OPatchInterviewAction)interviewList[i].clone();
        }

        for(int i=0; i<artifactsList.length; i++) {
            OPatchFAAutomationAction faAction = artifactsList[i];
            if(faAction instanceof OPatchSOADeployAction) {
                OPatchSOADeployAction soaDeploy = (OPatchSOADeployAction) faAction;
                soaDeploy.setInterviewList(clonedInterviewList);
                clonedSOAAction = (OPatchSOADeployAction)soaDeploy.clone();
                clonedFaAction = clonedSOAAction;
                clonedArtifacts.add(clonedFaAction);
            }
            else if(faAction instanceof OPatchBIPDeployAction) {
                OPatchBIPDeployAction bipDeploy = (OPatchBIPDeployAction) faAction;
                bipDeploy.setInterviewList(clonedInterviewList);
                clonedBIPAction = (OPatchBIPDeployAction)bipDeploy.clone();
                clonedFaAction = clonedBIPAction;
                clonedArtifacts.add(clonedFaAction);
            }
            else if(faAction instanceof OPatchSOARbDeployAction) {
                OPatchSOARbDeployAction soaRbDeploy = (OPatchSOARbDeployAction) faAction;
                soaRbDeploy.setInterviewList(clonedInterviewList);
                clonedSOARbAction = (OPatchSOARbDeployAction)soaRbDeploy.clone();
                clonedFaAction = clonedSOARbAction;
                clonedArtifacts.add(clonedFaAction);
            }
            else {
                continue;
            }
            clonedFaAction.setCommonComponentsHome(this.commonComponentsHome);
            clonedFaAction.setOracleHomePath(getContext().getOracleHome());
            clonedFaAction.setWrapperPatch(patch);
        }
        OPatchFAAutomationAction[] clonedArtifactsList = new OPatchFAAutomationAction[clonedArtifacts.size()];
        clonedArtifacts.toArray(clonedArtifactsList);
        // needToAdd stays true unless an existing context already holds an equal patch.
        FAExecutionContext context = null;
        boolean needToAdd = true;

        // Reusing a matching context means repeated calls for the same patch bind their copies to
        // one context instead of adding a new one each time.
        for(int i=0; i<this.exContext.size(); i++) {
            OPatchPatch storedPatch = this.exContext.get(i).getPatch();
            if(storedPatch != null && storedPatch.equals(patch)) {
                needToAdd = false;
                context = this.exContext.get(i);
                break;
            }
        }

        if(needToAdd) {
            // The new context carries the patch, so getExecutionContext can find it later.
            context = new FAExecutionContext(patch);
            this.exContext.add(context);
        }
        // Both paths start empty and stay empty when initLogFile throws, so a logging failure does
        // not stop the artifact list from being returned.
        String configLogFile = "";
        String execLogFile = "";
        try{
            // initLogFile is used here to obtain a path under the patch's log timestamp.
            // closeLogFile in the finally block runs whether or not it succeeded, so no log is
            // left open before the next call.
            configLogFile = OPatchUtils.initLogFile(getContext().getOracleHome(), patch.getLogTimeStamp(),
                                                    "ConfigContext", false);
        }
        catch(Throwable t) {
            configLogFile = "";
        }
        finally{
            OPatchUtils.closeLogFile();
        }
        try{
            execLogFile = OPatchUtils.initLogFile(getContext().getOracleHome(), patch.getLogTimeStamp(),
                                                  "ExecutionContext", false);
        }
        catch(Throwable t) {
            execLogFile = "";
        }
        finally{
            OPatchUtils.closeLogFile();
        }
        // Every copy gets the same context and the same two log paths.
        for(int i=0; i<clonedArtifactsList.length; i++) {
            OPatchFAAutomationAction faAction = clonedArtifactsList[i];
            faAction.setOperatingFAContext(context);
            faAction.setConfigLogFile(configLogFile);
            faAction.setExecLogFile(execLogFile);
        }
        // The files created by initLogFile are deleted once their paths have been recorded, so the
        // actions keep only the path strings.
        File fcLog = new File(configLogFile);
        File feLog = new File(execLogFile);
        if(fcLog.exists() == true) {
            fcLog.delete();
        }
        if(feLog.exists() == true) {
            feLog.delete();
        }

        return clonedArtifactsList;
    }


    /**
     * Static accessor for the second clone made by the latest cloneConfigInstance call on any
     * target; null before the first call.
     */
    protected static OPatchFAClonedConfigInstance getPrivateCopy() {
        return OPatchFATarget.privateCopy;
    }

    public boolean isFAConfigCloned() {
        return this.isFAConfigCloned;
    }
    
    /**
     * Copies each endpoint of originalInstance twice: one copy goes into the returned instance
     * (and, for NodeManager and WLDomain, into the shared config context), the other into the
     * static private copy. validateEndPointInstances runs before anything changes, so an exception
     * from it leaves all state untouched. Endpoints of types not tested below are dropped from
     * both copies.
     */
    public OPatchFAClonedConfigInstance cloneConfigInstance(OPatchFAConfigInstance originalInstance) throws OPatchException {
        if(this.isFAConfigCloned() == true) {
            throw new OPatchException("User has already cloned the FA Configuration for the OPatchFATarget object.");
        }
        OPatchUtils.validateEndPointInstances(originalInstance);
        List<AbstractBaseTarget> newEndPointInstances = new ArrayList<AbstractBaseTarget>();
        // Only the first call on any target creates the context; later calls keep adding to it.
        if(this.faConfigContext == null) {
            this.faConfigContext = new OPatchFAConfigContext();
        }
        List<AbstractBaseTarget> privateCopyInstances = new ArrayList<AbstractBaseTarget>();
        List<AbstractBaseTarget> endPointInstances = originalInstance.getEndPointInstances();

        // Each type test is a separate if, not else-if, so an object that is an instance of
        // several tested types gets one copy per matching type.
        for(int i=0; i<endPointInstances.size(); i++) {
            AbstractBaseTarget bt = endPointInstances.get(i);
            // Two separate clone calls give two distinct objects, which keeps the returned
            // instance and the private copy independent.
            if(bt instanceof NodeManager) {
                NodeManager cloneBT = cloneNodeManager((NodeManager) bt);
                NodeManager cloneBTPrivate = cloneNodeManager((NodeManager) bt);
                newEndPointInstances.add(cloneBT);
                privateCopyInstances.add(cloneBTPrivate);
                // Only NodeManager and WLDomain copies are registered with the config context; BI,
                // SOAComposite and WLServer copies live only in the two instances.
                this.faConfigContext.addConfigNodeManager(cloneBT);
            }
            if(bt instanceof WLDomain) {
                WLDomain cloneBT = cloneWLDomain((WLDomain) bt);
                WLDomain cloneBTPrivate = cloneWLDomain((WLDomain) bt);
                this.faConfigContext.addConfigWLDomain(cloneBT);
                newEndPointInstances.add(cloneBT);
                privateCopyInstances.add(cloneBTPrivate);
            }
            if(bt instanceof BI) {
                BI cloneBT = cloneBI((BI) bt);
                BI cloneBTPrivate = cloneBI((BI) bt);
                newEndPointInstances.add(cloneBT);
                privateCopyInstances.add(cloneBTPrivate);
            }
            if(bt instanceof SOAComposite) {
                SOAComposite cloneBT = cloneSOAComposite((SOAComposite) bt);
                SOAComposite cloneBTPrivate = cloneSOAComposite((SOAComposite) bt);
                newEndPointInstances.add(cloneBT);
                privateCopyInstances.add(cloneBTPrivate);
            }
            if(bt instanceof WLServer) {
                WLServer cloneBT = cloneManagedServer((WLServer) bt);
                WLServer cloneBTPrivate = cloneManagedServer((WLServer) bt);
                newEndPointInstances.add(cloneBT);
                privateCopyInstances.add(cloneBTPrivate);
            }
        }
        // The instance is built from the list order, which follows the order of originalInstance's
        // endpoints.
        this.faInstance = new OPatchFAClonedConfigInstance(newEndPointInstances);
        // Replaces the static copy, so clones made earlier by this or any other target can no
        // longer be reached through getPrivateCopy.
        this.privateCopy = new OPatchFAClonedConfigInstance(privateCopyInstances);
        return this.faInstance;
    }

    /**
     * Builds a stand-alone deploy action for op. Only STAND_ALONE_SOA_COMPOSITE_DEPLOY is handled;
     * any other operation returns null.
     */
    public OPatchStandAloneDeployAction getStandAloneExecutionHandle(OPatchStandAloneOperations op, String deployFileName, String relativeDeployFilePath) {
        OPatchStandAloneDeployAction sda = null;
        OPatchContext oc = getContext();
        
        switch(op) {
            case STAND_ALONE_SOA_COMPOSITE_DEPLOY: {
                sda = new OPatchStandAloneSOADeployAction(deployFileName, relativeDeployFilePath);
            }
        }
        // Without a context the action is still returned, but with no home path and no execution
        // context; with one, every handle shares saDeployContext and has no wrapper patch.
        if(oc != null && sda != null) {
            sda.setOracleHomePath(oc.getOracleHome());
            sda.setWrapperPatch(null);
            sda.setOperatingFAContext(this.saDeployContext);
        }
        return sda;
    }

    /**
     * Reads one attribute of a managed server through a client built from the credentials of
     * domain's WLAdminServer. Checks run in order (domain and server, then p, then the admin
     * server, then the normalized domain and server names), and each failure throws
     * OPatchException before any connection is made.
     */
    public Object getManagedServerConfigAttribute(WLDomain domain, WLServer server,
                                                  OPatchManagedServerConfigProperties p) throws OPatchException {
        FMWClient client = null;
        Map env = new HashMap();
        WLAdminServer adminServer = null;

        if(domain == null || server == null) {
            throw new OPatchException("Input parameter <model.fafmw.WLDomain(domain)> (or) <model.fafmw.WLServer(server)> cannot be null.");
        }
        if(p == null) {
            throw new OPatchException("Config properties <p> cannot be given as null.");
        }
        adminServer = domain.getWLAdminServer();
        if(adminServer == null) {
            throw new OPatchException(
                    "Admin server got from <domain> object is null. Please set <model.fafmw.WLAdminServer> object.");
        }
        // The domain name is validated but not passed to the client; the domain is reached only
        // through its admin server.
        String domainName = OPatchUtils.norm(domain.getName());
        if(domainName.equals("")) {
            throw new OPatchException("Please set proper Domain name for <model.fafmw.WLDomain(domain)> object.");
        }
        String serverName = OPatchUtils.norm(server.getName());
        if(serverName.equals("")) {
            throw new OPatchException("Please set proper Server name for <model.fafmw.Server(server)> object.");
        }
        // oh is captured before the try block so the finally block can hand the same path to
        // unlockHome.
        String oh = getContext().getOracleHome();
        String adminURL = adminServer.getURL();
        int adminPort = adminServer.getPort();
        String adminPassword  = adminServer.getPassword();
        String adminUserName = adminServer.getUserName();
        // These four entries are the only configuration passed to FMWClientFactory. The URL entry
        // joins the admin URL and port with a colon, so URL u and port 9000 give "u:9000", and the
        // password is passed as a char array.
        env.put("OPatch.ORACLE_HOME", getContext().getOracleHome());
        env.put("AdminServerURL", adminURL + ":" + (new Integer(adminPort)).toString());
        env.put("AdminPassword", adminPassword.toCharArray());
        env.put("AdminUser", adminUserName);
        try {
            client = FMWClientFactory.getDomainClient(env);
            if (client == null) {
                throw new OPatchException("OPatch was not able to create <client> object for this API call.");
            }
            // setServerAttribute, done and checkServerAttribute are called in this order, and
            // console output is turned off only for the last of them.
            client.setServerAttribute(serverName, p.getAttributeName());
            client.done();
            OPatchUtils.disableConsoleOutput();
            client.checkServerAttribute();
        } catch(Throwable t) {
            // Every failure, including the OPatchException thrown just above, is rethrown as a new
            // OPatchException with the same message and stack trace; the original is not attached
            // as the cause.
            OPatchException re = new OPatchException(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            throw re;
        }
        finally {
            // Runs on success and on failure: console output is restored, unlockHome is called
            // with the context's home path, and the client is closed if one was created.
            OPatchUtils.enableConsoleOutput();
            OPatchUtils.unlockHome(oh);
            if(client != null) {
                client.close();
            }
        }
        // The value is read from the client once the try and finally blocks have completed.
        return client.getServerAttrValue();
    }
    
    /**
     * Writes value to the attribute named by p, using p's object type, on the named server;
     * errorOnActiveEditSession is passed to the client unchanged. Validation, the environment map
     * and the cleanup follow getManagedServerConfigAttribute.
     */
    public void setManagedServerConfigAttribute(WLDomain domain, WLServer server, 
            OPatchManagedServerConfigProperties p, String value, boolean errorOnActiveEditSession) throws OPatchException {
        FMWClient client = null;
        Map env = new HashMap();
        WLAdminServer adminServer = null;

        if(domain == null || server == null) {
            throw new OPatchException("Input parameter <model.fafmw.WLDomain(domain)> (or) <model.fafmw.WLServer(server)> cannot be null.");
        }
        if(p == null) {
            throw new OPatchException("Config properties <p> cannot be given as null.");
        }
        adminServer = domain.getWLAdminServer();
        if(adminServer == null) {
            throw new OPatchException(
                    "Admin server got from <domain> object is null. Please set <model.fafmw.WLAdminServer> object.");
        }
        String domainName = OPatchUtils.norm(domain.getName());
        if(domainName.equals("")) {
            throw new OPatchException("Please set proper Domain name for <model.fafmw.WLDomain(domain)> object.");
        }
        String serverName = OPatchUtils.norm(server.getName());
        if(serverName.equals("")) {
            throw new OPatchException("Please set proper Server name for <model.fafmw.Server(server)> object.");
        }
        String oh = getContext().getOracleHome();
        String adminURL = adminServer.getURL();
        int adminPort = adminServer.getPort();
        String adminPassword  = adminServer.getPassword();
        String adminUserName = adminServer.getUserName();
        env.put("OPatch.ORACLE_HOME", getContext().getOracleHome());
        env.put("AdminServerURL", adminURL + ":" + (new Integer(adminPort)).toString());
        env.put("AdminPassword", adminPassword.toCharArray());
        env.put("AdminUser", adminUserName);
        try {
            client = FMWClientFactory.getDomainClient(env);
            if (client == null) {
                throw new OPatchException("OPatch was not able to create <client> object for this API call.");
            }
            // The raw server.getName() goes to the client; the normalized serverName is used only
            // for the emptiness check above.
            client.setServerAttribute(server.getName(), p.getAttributeName(), 
                    value, p.getObjectType(), errorOnActiveEditSession);
            client.done();
            OPatchUtils.disableConsoleOutput();
            client.checkServerAttribute();
        } catch(Throwable t) {
            OPatchException re = new OPatchException(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            throw re;
        }
        finally {
            OPatchUtils.enableConsoleOutput();
            OPatchUtils.unlockHome(oh);
            if(client != null) {
                client.close();
            }
        }
    }
    
    public void setManagedServerConfigAttribute(WLDomain domain, WLServer server, 
            OPatchManagedServerConfigProperties p, String value) throws OPatchException {
        // Passes false for errorOnActiveEditSession.
        setManagedServerConfigAttribute(domain, server, p, value, false);
    }

    /**
     * Runs the prerequisite check of each action in turn and returns one status per non-null
     * action. A failure in one action does not stop the others, and exceptions from a check are
     * caught and reported in the result rather than thrown. artifactsList itself must not be null.
     */
    public OPatchFAPrereq runPrereqOnAllArtifacts(OPatchFAAutomationAction[] artifactsList) throws OPatchException {
        OPatchFAPrereq prereq = new OPatchFAPrereq();
        OPatchFAAutomationAction faAction = null;
        boolean errOccurred = false;
        String errMessage = "";
        RuntimeException excep = null;
        for(int i=0; i<artifactsList.length; i++){
            try {
                faAction = artifactsList[i];
                // This test is a separate if, so an action of this type is also tested against the
                // else-if chain that follows.
                if(faAction instanceof OPatchMultipleBIPDeploy) {
                    OPatchMultipleBIPDeploy multipleBIP = (OPatchMultipleBIPDeploy) faAction;
                    multipleBIP.doPrereq(OPatchFAOperation.PREREQ_DEPLOY);
                }
                if(faAction instanceof OPatchSOADeployAction) {
                    OPatchSOADeployAction soaDeploy = (OPatchSOADeployAction) faAction;
                    soaDeploy.doPrereq(OPatchFAOperation.PREREQ_DEPLOY);
                }
                else if(faAction instanceof OPatchBIPDeployAction) {
                    OPatchBIPDeployAction bipDeploy = (OPatchBIPDeployAction) faAction;
                    bipDeploy.doPrereq(OPatchFAOperation.PREREQ_DEPLOY);
                }
                else if(faAction instanceof OPatchSOARbDeployAction) {
                    OPatchSOARbDeployAction soaRbDeploy = (OPatchSOARbDeployAction) faAction;
                    soaRbDeploy.doPrereq(OPatchFAOperation.PREREQ_DEPLOY);
                }
                else if(faAction instanceof OPatchStandAloneSOADeployAction) {
                    OPatchStandAloneSOADeployAction standAloneSOA =
                                (OPatchStandAloneSOADeployAction)faAction;
                    standAloneSOA.doPrereq(OPatchFAOperation.PREREQ_DEPLOY);
                }
                else if(faAction instanceof OPatchJEELifecycleAction) {
                    // Lifecycle actions are bound to this target's home path, common components
                    // home and shared lifecycle context, with no wrapper patch, before their check
                    // runs; deploy actions are checked as they were passed in.
                    OPatchJEELifecycleAction jee = (OPatchJEELifecycleAction)faAction;
                    jee.setCommonComponentsHome(this.commonComponentsHome);
                    jee.setOracleHomePath(getContext().getOracleHome());
                    jee.setWrapperPatch(null);
                    jee.setOperatingFAContext(this.lifeContext);
                    jee.doPrereq(OPatchFAOperation.PREREQ_JEE_LIFECYCLE);
                }
                else if(faAction instanceof OPatchSOACompositeLifecycleAction) {
                    OPatchSOACompositeLifecycleAction soaComp = (OPatchSOACompositeLifecycleAction)faAction;
                    soaComp.setCommonComponentsHome(this.commonComponentsHome);
                    soaComp.setOracleHomePath(getContext().getOracleHome());
                    soaComp.setWrapperPatch(null);
                    soaComp.setOperatingFAContext(this.lifeContext);
                    soaComp.doPrereq(OPatchFAOperation.PREREQ_COMPOSITE_LIFECYCLE);
                }
            }
            catch(Throwable t) {
                errOccurred = true;
                errMessage = t.getMessage();
                // Wrapping in a RuntimeException lets any Throwable be attached to the failed step
                // built in the finally block.
                excep = new RuntimeException(t);
            }
            finally {
                // When a check threw and the action recorded no failed step of its own, an
                // UNKNOWN_FAILURE step carrying the exception is reported for it. Otherwise the
                // action's own getFailedPrereqStep value is reported, which may be null.
                if(faAction != null && errOccurred == true && faAction.getFailedPrereqStep() == null){
                    String errorMsg = "OPatch encountered serious exception while doing prereqs.";
                    String stepMsg = "Check for serious failures.";
                    OPatchStepOperation step = OPatchUtils.constructFailedStep(OPatchFAStep.UNKNOWN_FAILURE, stepMsg, errorMsg, excep);
                    OPatchPrereqArtifactStatus status = new OPatchPrereqArtifactStatus(step, faAction);
                    prereq.addPrereqObject(status);
                }
                else if(faAction != null){
                    OPatchPrereqArtifactStatus status = 
                            new OPatchPrereqArtifactStatus(faAction.getFailedPrereqStep(), faAction);
                    prereq.addPrereqObject(status);
                }
                // Resetting both values here keeps one action's failure from marking the next
                // action.
                excep = null;
                errOccurred = false;
            }
        }
        return prereq;
    }
    
    /**
     * Asks the domain's admin server whether the composite, identified by name and normalized
     * revision id, is up. Missing input (domain, admin server, normalized domain name, composite,
     * or the composite's raw name) throws OPatchException before any connection. Client failures
     * are rewrapped and cleaned up as in getManagedServerConfigAttribute.
     */
    public boolean isSOACompositeUp(WLDomain domain, SOAComposite composite) throws OPatchException {
        FMWClient client = null;
        Map env = new HashMap();
        WLAdminServer adminServer = null;

        if(domain == null){
            throw new OPatchException("Input parameter <model.fafmw.WLDomain(domain)> cannot be null.");
        }
        adminServer = domain.getWLAdminServer();
        if(adminServer == null) {
            throw new OPatchException("Admin server got from <domain> object is null. Please set <model.fafmw.WLAdminServer> object.");
        }
        String domainName = OPatchUtils.norm(domain.getName());
        if(domainName.equals("")) {
            throw new OPatchException("Please set proper Domain name for <model.fafmw.WLDomain(domain)> object.");
        }
        if(composite == null) {
            throw new OPatchException("SOA Composite object <composite> is null. Please set <model.fafmw.SOAComposite> object.");
        }
        String compositeCheckName = composite.getName();
        // The composite name is checked raw for null or empty, unlike the domain name, which is
        // normalized first.
        if(compositeCheckName == null || compositeCheckName.equals("")) {
            throw new OPatchException(
            "SOA Composite name is <null> or empty in <composite> object. Please provide a valid composite name.");
        }
        String oh = getContext().getOracleHome();
        String adminURL = adminServer.getURL();
        int adminPort = adminServer.getPort();
        String adminPassword  = adminServer.getPassword();
        String adminUserName = adminServer.getUserName();
        env.put("OPatch.ORACLE_HOME", getContext().getOracleHome());
        env.put("AdminServerURL", adminURL + ":" + (new Integer(adminPort)).toString());
        env.put("AdminPassword", adminPassword.toCharArray());
        env.put("AdminUser", adminUserName);
        
        try {
            client = FMWClientFactory.getDomainClient(env);
            if(client == null) {
                throw new OPatchException("OPatch was not able to create <client> object for this API call.");
            }
            client.addSOAComposite(compositeCheckName, OPatchUtils.norm(composite.getRevisionId()));
            client.done();
            OPatchUtils.disableConsoleOutput();
            // The result is read before the finally block closes the client.
            return client.isSOACompositeUp();
        } catch(Throwable t) {
            OPatchException re = new OPatchException(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            throw re;
        }
        finally{
            OPatchUtils.enableConsoleOutput();
            OPatchUtils.unlockHome(oh);
            if(client != null) {
                client.close();
            }
        }
    }
    
    /**
     * A two-stage probe: failures while creating and preparing the client throw OPatchException,
     * while any failure of testSOAInfra itself returns false. true is returned only when
     * testSOAInfra completes without throwing.
     */
    public boolean isSOAInfrastructureReady(WLDomain domain) throws OPatchException {
        FMWClient client = null;
        Map env = new HashMap();
        WLAdminServer adminServer = null;

        if(domain == null){
            throw new OPatchException("Input parameter <model.fafmw.WLDomain(domain)> cannot be null.");
        }
        adminServer = domain.getWLAdminServer();
        if(adminServer == null) {
            throw new OPatchException("Admin server got from <domain> object is null. Please set <model.fafmw.WLAdminServer> object.");
        }
        String domainName = OPatchUtils.norm(domain.getName());
        if(domainName.equals("")) {
            throw new OPatchException("Please set proper Domain name for <model.fafmw.WLDomain(domain)> object.");
        }
        String oh = getContext().getOracleHome();
        String adminURL = adminServer.getURL();
        int adminPort = adminServer.getPort();
        String adminPassword  = adminServer.getPassword();
        String adminUserName = adminServer.getUserName();
        env.put("OPatch.ORACLE_HOME", getContext().getOracleHome());
        env.put("AdminServerURL", adminURL + ":" + (new Integer(adminPort)).toString());
        env.put("AdminPassword", adminPassword.toCharArray());
        env.put("AdminUser", adminUserName);
        
        try {
            client = FMWClientFactory.getDomainClient(env);
            if(client == null) {
                throw new OPatchException("OPatch was not able to create <client> object for this API call.");
            }
            // The test is enabled on the client before done(); the test itself runs in the second
            // try block.
            client.setSOAInfraTest(true);
            client.done();
        } catch(Throwable t) {
            // This catch does its own cleanup because the finally block below belongs only to the
            // second try. Console output has not been disabled yet, so only the lock and the
            // client need releasing.
            OPatchException re = new OPatchException(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            OPatchUtils.unlockHome(oh);
            if(client != null) {
                client.close();
            }
            throw re;
        }
        try{
            OPatchUtils.disableConsoleOutput();
            client.testSOAInfra();
        }
        catch(Throwable t) {
            // Any Throwable from the test counts as not ready; the finally block still runs before
            // false is returned.
            return false;
        }
        finally{
            OPatchUtils.enableConsoleOutput();
            OPatchUtils.unlockHome(oh);
            // client cannot be null here, because a null client throws in the first try block
            // before this point.
            client.close();
        }

        return true;
    }

    /**
     * Starts one managed server through a new OPatchJEELifecycleAction bound to this target's home
     * paths and lifecycle context, and returns that action's last operated log file. Every
     * failure, including one from the action's constructor, surfaces as OPatchStartException.
     */
    public String startServer(OPatchFAClonedConfigInstance clonedInstance, WLDomain domain, NodeManager nm, WLServer server)
                                                                                                      throws OPatchStartException {
        OPatchJEELifecycleAction startAction = null;
        OPatchStartException os = null;
        try{
            startAction = new OPatchJEELifecycleAction(clonedInstance, server, domain, nm);
            startAction.setCommonComponentsHome(this.commonComponentsHome);
            startAction.setOracleHomePath(getContext().getOracleHome());
            startAction.setWrapperPatch(null);
            startAction.setOperatingFAContext(this.lifeContext);
            startAction.start();
        }
        catch(Throwable e) {
            OPatchStartException re = new OPatchStartException(e.getMessage());
            // The exception carries the action's last log file so the caller can find the details.
            // The action is null when its constructor threw; then there is no log file to attach.
            if(startAction != null) {
                re.setTopLogFile(startAction.getLastOperatedLogFile());
            }
            re.setStackTrace(e.getStackTrace());
            // The exception is held rather than thrown, so the finally block can record the action
            // first.
            os = re;
        }
        finally{
            // The action is recorded whether the start succeeded or failed, so
            // getAllOperatedLifeCycleActions lists every attempt whose action was built.
            if(startAction != null) {
                this.allOperatedLifeCycleActions.add(startAction);
            }
            if(os != null) {
                throw os;
            }
        }
        // Reached only when no exception was stored, so startAction is non-null here.
        return startAction.getLastOperatedLogFile();
    }
    /**
     * Mirrors startServer but calls stop(). Failures become OPatchStopException carrying the
     * action's last log file when the action exists, and every built action is recorded.
     */
    public String stopServer(OPatchFAClonedConfigInstance clonedInstance, WLDomain domain, NodeManager nm, WLServer server)
                                                                               throws OPatchStopException {
        OPatchJEELifecycleAction stopAction = null;        
        OPatchStopException os = null;
        try{
            stopAction = new OPatchJEELifecycleAction(clonedInstance, server, domain, nm);
            stopAction.setCommonComponentsHome(this.commonComponentsHome);
            stopAction.setOracleHomePath(getContext().getOracleHome());
            stopAction.setWrapperPatch(null);
            stopAction.setOperatingFAContext(this.lifeContext);
            stopAction.stop();
        }
        catch(Throwable e) {
            OPatchStopException re = new OPatchStopException(e.getMessage());
            if(stopAction != null) {
                re.setTopLogFile(stopAction.getLastOperatedLogFile());
            }
            re.setStackTrace(e.getStackTrace());
            os = re;
        }
        finally{
            if(stopAction != null) {
                this.allOperatedLifeCycleActions.add(stopAction);
            }
            if(os != null) {
                throw os;
            }
        }
        return stopAction.getLastOperatedLogFile();
    }
    // Moves actions whose prereq failed from lifecycleActions to prereqFailedActions; false when none remain.
    private boolean continueOnPrereqFailure(ArrayList lifecycleActions, OPatchFAPrereq prereq, ArrayList prereqFailedActions) throws OPatchException{
        // All three lists must be supplied; lifecycleActions and prereqFailedActions are changed
        // in place.
        if(lifecycleActions == null || prereq == null || prereqFailedActions == null) {
            throw new OPatchException("Incoming lifecycle actions list, prerequisite check result of them, "
                                      + "and list of prereq failed  lifecycle actions cannot be null");
        }
        // Only failing statuses move an action, and nothing moves when prereq.isOK() is true.
        // Example: with three actions where only the second failed, two stay in lifecycleActions
        // and true is returned; if all three failed, the list empties and false is returned.
        if(!prereq.isOK()) {
            OPatchPrereqArtifactStatus[] artifactStatus = prereq.getStatusOfOperationOnArtifacts();
            for(int i=0;i<artifactStatus.length;i++) {
                // Each status's action is cast to OPatchJEELifecycleAction, so statuses for other
                // action types throw ClassCastException.
                OPatchJEELifecycleAction action =(OPatchJEELifecycleAction) artifactStatus[i].getArtifactAction();
                if(!artifactStatus[i].isOK()) {
                    prereqFailedActions.add(action);
                    // ArrayList.remove(Object) removes only the first element equal to the action.
                    lifecycleActions.remove(action);
                }
            }
        }
        if(lifecycleActions.size() == 0) {
            return false;
        }
        return true;
    }
    
    /**
     * Returns the normalized bound-server names in list order; an empty list gives an empty
     * result. Every element must be an OPatchJEELifecycleAction with a bound server, and any other
     * kind of element throws OPatchException.
     */
    private ArrayList getServerNames(ArrayList lifecycleActions)  throws OPatchException {
        if(lifecycleActions == null) {
            throw new OPatchException("Input lifecycle action list cannot be null");
        }
        ArrayList names = new ArrayList();
        for(int i = 0; i<lifecycleActions.size(); i++) {
            Object action = lifecycleActions.get(i);
            if(!(action instanceof OPatchJEELifecycleAction)) {
                throw new OPatchException("Element of input lifecycle action list must be OPatchJEELifecycleAction.");
            }
            OPatchJEELifecycleAction jee = (OPatchJEELifecycleAction)action;
            names.add(OPatchUtils.norm(jee.getBoundServer().getName()));
        }
        return names;
    }
    /**
     * Passes false, so any failed prerequisite aborts the whole start.
     */
    public String startServers(OPatchJEELifecycleAction[] lifecycleActions) throws OPatchStartException{
        return startServers(lifecycleActions, false);
    }
    
    /**
     * Starts the bound servers of all actions in parallel through one MultiClient. In order:
     * prereqs on all actions, open the master log, list each prereq log, decide whether to
     * continue, lock the home, run. The finally block then closes clients, unlocks, updates
     * contexts and config, builds the status message and writes context logs. With
     * continueOnPrereqFailure true, servers whose prereq failed are dropped and the rest start.
     * Returns the master log path; failures throw OPatchStartException carrying it.
     */
    public String startServers(OPatchJEELifecycleAction[] lifecycleActions, 
                               boolean continueOnPrereqFailure) throws OPatchStartException {
        // Both flags are set before runPrereqOnAllArtifacts; the clients obtained through
        // getClient are closed explicitly in the finally block.
        for(int i=0;i<lifecycleActions.length;i++) {
            lifecycleActions[i].setNoCloseConnection(true);
            lifecycleActions[i].setDisplayLogFile(false);
        }
        // A mutable copy, because continueOnPrereqFailure removes failed actions from it while the
        // original array stays intact for the prereq log listing.
        ArrayList incomingJEEActions = new ArrayList(Arrays.asList(lifecycleActions));
        ArrayList failedPrereqLifecycleActions = new ArrayList();
        OPatchStartException se = null;
        String oracleHomePath = getContext().getOracleHome();
        // prereqSuccess decides, in the finally block, whether the run is treated as aborted
        // before any server was started.
        boolean prereqSuccess = true;
        OPatchStartException prereqException = null;
        OPatchStartException loginitEx = null;
        String logFile = "";
        try{
        
            // Any exception escaping here is caught below and rethrown with prereqSuccess still
            // true, so the finally block continues into result collection.
            OPatchFAPrereq prereq = runPrereqOnAllArtifacts(lifecycleActions);
            String failedPrereqs = "";
            // Each failing status adds its failed step's text on its own line; the combined text
            // becomes the prerequisite exception, which is thrown only later.
            if(prereq.isOK() == false) {
                OPatchPrereqArtifactStatus[] artifactStatus = prereq.getStatusOfOperationOnArtifacts();
                for(int k=0; k<artifactStatus.length; k++){
                    if(artifactStatus[k].isOK() == false) {
                        prereqSuccess = false;
                        failedPrereqs = failedPrereqs + 
                                        artifactStatus[k].getFailedPrereqStep().toString() + "\n";
                    }                    
                }
                prereqException = new OPatchStartException(failedPrereqs);
            }
            // A log-init failure marks every action's prereq step as CHECK_INIT_LOG_FILE and
            // aborts. The outer catch rewraps the exception, and the finally block rethrows it
            // because prereqSuccess is false.
            try{
                logFile = OPatchUtils.initLogFile(oracleHomePath, getLifeCycleTimeStamp(),
                                                 "Start_Servers_Parallel_Master", 
                                                 true);                
            }
            catch(Throwable t) {
                String stepMsg = "Check if log file is created properly for the operation.";
                String errorMsg = t.getMessage();
                OPatchStepOperation failedStep = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_INIT_LOG_FILE,
                                                                                 stepMsg, errorMsg,
                                                                                 new RuntimeException(t));
                setFailedPrereqStep(failedStep, lifecycleActions);
                prereqSuccess = false;
                loginitEx = new OPatchStartException(t.getMessage());
                loginitEx.setStackTrace(t.getStackTrace());
                throw loginitEx;
            }

            OLogger.justlog(OLogger.INFO, "----------Prerequisite log files----------");
            OLogger.justlog(OLogger.INFO,"\n");
            // Lists every action from the original array, including those whose prereq failed,
            // with server and domain names normalized.
            for(int k=0; k<lifecycleActions.length;k++) {
                String prereqLogFile = lifecycleActions[k].getLastOperatedLogFile();
                String serverName = "";
                String domainName = "";
                if(lifecycleActions[k].getBoundServer() != null){
                    serverName = lifecycleActions[k].getBoundServer().getName();
                }
                if(lifecycleActions[k].getBoundDomain() != null) {
                    domainName =  lifecycleActions[k].getBoundDomain().getName();
                }
                serverName = OPatchUtils.norm(serverName);
                domainName = OPatchUtils.norm(domainName);
                OLogger.justlog(OLogger.INFO,
                                new StringBuilder().append("Server name=\"").append(serverName).append("\"").append(",")
                                                   .append("Domain name=").append("\"").append(domainName).append("\"")
                                                   .append(",log file=").append("\"").append(prereqLogFile).append("\"")
                                                   .toString());
            }
            OLogger.justlog(OLogger.INFO, "----------Status of prerequisite checks----------");
            OLogger.justlog(OLogger.INFO,"\n");
            if(prereqSuccess == false) {
                if(prereqException != null) {
                    OLogger.justlog(OLogger.INFO, prereqException.getMessage());
                    se = prereqException;
                }
            }
            else {
                OLogger.justlog(OLogger.INFO, "All prerequisite checks passed for start operation.");
            }
            // se is non-null here only when some prereq failed.
            if(se != null) {
                // From here prereqSuccess means that some actions remain. Continuing needs both
                // the caller's flag and at least one remaining action; otherwise se is thrown,
                // rewrapped by the outer catch, and rethrown from the finally block because
                // prereqSuccess is false.
                prereqSuccess = continueOnPrereqFailure(incomingJEEActions, prereq, failedPrereqLifecycleActions);
                if(continueOnPrereqFailure && prereqSuccess){
                    if(failedPrereqLifecycleActions.size() > 0) {
                        OLogger.justlog(OLogger.INFO, "The server(s) " + 
                                        getServerNames(failedPrereqLifecycleActions).toString() +
                                        " failed in prerequisite check while the remaining server(s) " +
                                        getServerNames(incomingJEEActions).toString() + " continue to start.");
                    }
                }
                else {
                    prereqSuccess = false;
                    throw se;
                }
            }
        
            // Reassigning the array means the loops below, and those in the finally block, see
            // only the remaining actions.
            lifecycleActions = new OPatchJEELifecycleAction[incomingJEEActions.size()];
            incomingJEEActions.toArray(lifecycleActions);
        
            MultiClient mclient = new MultiClient();
            mclient.setLogPath(oracleHomePath, getLifeCycleTimeStamp());
            // Each remaining action's own client is registered together with its action, so
            // results stay attributed per server.
            for(int k=0; k<lifecycleActions.length;k++) {
                FMWClient client = lifecycleActions[k].getClient();
                mclient.addClient(client, lifecycleActions[k]);
            }
            try{
                // The lock is skipped for an empty home path; the same condition guards the unlock
                // in the finally block.
                if(!oracleHomePath.equals("")) {
                    OPatchUtils.lockHome(oracleHomePath);
                }
            }
            catch(Throwable t) {
                // A lock failure is logged and recorded as the CHECK_LOCK_HOME prereq step on
                // every remaining action, then the run aborts with prereqSuccess false, so no
                // server is started.
                String errorMsg = "OPatch failed to lock the Oracle Home " + "\"" + oracleHomePath + "\"";
                String stepMsg = "Check if OPatch can lock the Oracle Home " + "\"" + oracleHomePath + "\"";
                RuntimeException re = new RuntimeException(t.getMessage());
                re.setStackTrace(t.getStackTrace());
                OPatchStepOperation failedStep = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_LOCK_HOME,
                                                                                 stepMsg, errorMsg, re);
                OLogger.justlog(OLogger.INFO, failedStep.toString());
                setFailedPrereqStep(failedStep, lifecycleActions);
                prereqSuccess = false;
                OPatchStartException lockEx = new OPatchStartException(t.getMessage());
                lockEx.setStackTrace(t.getStackTrace());
                throw lockEx;
            }
            OLogger.justlog(OLogger.INFO, "---------Parallel start operation----------");
            OLogger.justlog(OLogger.INFO,"\n");
            // true is passed here; stopServers passes false.
            mclient.run(true);
        }
        catch(Throwable t){
            // Catches everything from the try block, including the exceptions thrown on purpose
            // above, and keeps only message and stack trace in a new OPatchStartException. Whether
            // it is rethrown at once depends on prereqSuccess.
            OPatchStartException ex = new OPatchStartException(t.getMessage());
            ex.setStackTrace(t.getStackTrace());
            se = ex;
        }
        finally{
            // Runs on every path, so the remaining actions' clients are closed even when a prereq
            // or the lock failed.
            for(int k=0;k<lifecycleActions.length;k++) {
                lifecycleActions[k].getClient().close();
            }
            // Once lifecycleActions holds only the servers that passed, the clients of the servers
            // set aside after their prereq are closed here as well.
            if(lifecycleActions.length == incomingJEEActions.size()) {
                for(int k=0;k<failedPrereqLifecycleActions.size();k++) {
                    ((OPatchJEELifecycleAction)failedPrereqLifecycleActions.get(k)).getClient().close();
                }
            }
            // An unlock failure does not abort: it is logged and recorded as the closing step of
            // each action.
            try{
                if(!oracleHomePath.equals("")){
                    OPatchUtils.unlockHome(oracleHomePath);
                }
            }
            catch(Throwable t){
                String errorMsg = "OPatch failed to unlock the Oracle Home " + "\"" + oracleHomePath + "\"";
                String stepMsg = "Check if OPatch can unlock the Oracle Home.";
                RuntimeException re = new RuntimeException(t.getMessage());
                re.setStackTrace(t.getStackTrace());
                OPatchStepOperation failedStep = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_UNLOCK_HOME,
                                                                                 stepMsg, errorMsg, re);
                OLogger.justlog(OLogger.INFO, failedStep.toString());
                setFailedClosingStep(failedStep, lifecycleActions);
            }
            // Aborted runs end here: throwing from the finally block discards any pending
            // exception and skips result collection. The abort cases are a log-init failure, a
            // lock failure, or a prereq failure without continuation.
            if(prereqSuccess == false) {
                OPatchUtils.closeLogFile();
                throw se;
            }
            // For each started action, any unsuccessful step executed by the client marks failure;
            // updateConfig gets true here and false in stopServers, along with that flag.
            for(int k = 0; k<lifecycleActions.length;k++){
                OPatchJEELifecycleAction jeeAction = lifecycleActions[k];
                FMWClient client = jeeAction.getClient();
                boolean failure = false;
                List steps = client.getAllExecutedSteps();
                for(int j=0; j<steps.size(); j++){
                    OPatchStepAdapter step = (OPatchStepAdapter)steps.get(j);
                    if(!step.isSuccess()) {
                        failure = true;
                    }
                }
                OPatchUtils.updateExecutionContext(client, jeeAction, OPatchFAOperation.JEE_SERVER_START);
                OPatchUtils.updateConfig(jeeAction.getBoundDomain(), jeeAction.getBoundServer(), true, failure);
            }
            String failedExecutionSteps = "";
            String failedPrereqStr = "";
            boolean execSuccess = true;
            FAExecutionContext context = getLifeCycleContext();
            OLogger.justlog(OLogger.INFO, "----------Status of parallel start operation----------");
            OLogger.justlog(OLogger.INFO, "\n");
            // prereqException is non-null here, because actions reach failedPrereqLifecycleActions
            // only after a failed prereq has set it.
            if(failedPrereqLifecycleActions.size() > 0) {                
                try{
                    failedPrereqStr = failedPrereqStr + "These sever(s) " + getServerNames(failedPrereqLifecycleActions).toString()
                                      + " failed in prerequisite check: " + prereqException.getMessage() + "\n";
                }
                catch(OPatchException e){
                    se = new OPatchStartException(e.getMessage());
                    throw se;
                }                
            }
            
            ArrayList execFailedServerNames = new ArrayList();
            for(int i=0;i<lifecycleActions.length;i++) {
                boolean actionSuccess = true;
                String str = "";
                // Reads the last artifact the shared lifecycle context recorded for this action,
                // as filled in by updateExecutionContext above; the text of each failed step is
                // concatenated.
                OPatchExecutedArtifact executedArtifact = context.getLastExecutedArtifact(lifecycleActions[i]);
                OPatchExecutionStep[] execSteps = executedArtifact.getExecutionSteps();
                for(int k = 0; k<execSteps.length; k++){
                    if(!execSteps[k].isOperationSuccess()) {
                        str = str + execSteps[k].getExecutionStep().toString();
                        actionSuccess = false;
                        execSuccess = false;
                    }
                }
                if(!actionSuccess) {
                    String serverName = "";
                    String domainName = "";
                    if(lifecycleActions[i].getBoundServer() != null){
                        serverName = lifecycleActions[i].getBoundServer().getName();
                    }
                    if(lifecycleActions[i].getBoundDomain() != null) {
                        domainName =  lifecycleActions[i].getBoundDomain().getName();
                    }
                    OLogger.justlog(OLogger.INFO, "Server name=" + serverName + ", Domain name=" +
                                                  domainName + ", Failed step =" + str);
                    failedExecutionSteps = failedExecutionSteps + str + "\n";
                    execFailedServerNames.add(serverName);
                }
            }
            // Example: prereq failed for server A and execution failed for server B. The message
            // starts with the prereq line for A, then "These server(s) [B] failed in parallel
            // start operation" and B's failed steps. This replaces any exception stored by the
            // catch.
            if(!execSuccess) {
                StringBuffer buff = new StringBuffer(failedPrereqStr);
                buff.append("These server(s) ");
                buff.append(execFailedServerNames.toString());
                buff.append(" failed in parallel start operation :\n");
                buff.append(failedExecutionSteps);
                se = new OPatchStartException(buff.toString());
            }
            else {
                try{
                    StringBuffer buff = new StringBuffer();
                    if(failedPrereqLifecycleActions.size() > 0) {
                        buff.append("Prerequisite check failed for following servers ");
                        buff.append(getServerNames(failedPrereqLifecycleActions).toString() + "\n");
                    }
                    buff.append("Parallel start operation completed successfully " +
                            "for the following servers only ");
                    buff.append(getServerNames(incomingJEEActions).toString());
                    OLogger.justlog(OLogger.INFO,
                        buff.toString());
                }
                catch(OPatchException e) {
                    se = new OPatchStartException(e.getMessage());                   
                }
            }
            // The master log is closed before the per-action context logs are written.
            OPatchUtils.closeLogFile();
            // The static execLog and configLog paths are carried from one action to the next and
            // kept for later calls: each action is given the path left by the previous one, and
            // the path the logger leaves on the action is stored back.
            for(int k=0; k<lifecycleActions.length;k++) {
                OPatchJEELifecycleAction jeeAction = lifecycleActions[k];
                jeeAction.setExecLogFile(OPatchJEELifecycleAction.execLog);
                OPatchUtils.logExecutionContext(oracleHomePath, jeeAction.getOperatingFAContext(),
                                                getLifeCycleTimeStamp(), jeeAction);
                OPatchJEELifecycleAction.execLog = jeeAction.getExecLogFile();
                jeeAction.setConfigLogFile(OPatchJEELifecycleAction.configLog);
                OPatchUtils.logConfigContext(oracleHomePath, getConfigContext(),
                                             getLifeCycleTimeStamp(), jeeAction);
                OPatchJEELifecycleAction.configLog = jeeAction.getConfigLogFile();
            }
            if(se != null) {
                // The exception carries the master log path, so the caller can locate the run's
                // details.
                se.setTopLogFile(logFile);
                throw se;
            }
        }
        
        return logFile;
    }

    /**
     * Passes false, so any failed prerequisite aborts the whole stop.
     */
    public String stopServers(OPatchJEELifecycleAction[] lifecycleActions) throws OPatchStopException {
        return stopServers(lifecycleActions, false);
    }
    
    /**
     * Same sequence as the two-argument startServers, but stops the servers: MultiClient.run and
     * updateConfig receive false, and failures surface as OPatchStopException carrying the master
     * log path.
     */
    public String stopServers(OPatchJEELifecycleAction[] lifecycleActions, boolean continueOnPrereqFailure) throws OPatchStopException {
        for(int i=0;i<lifecycleActions.length;i++) {
            lifecycleActions[i].setNoCloseConnection(true);
            lifecycleActions[i].setDisplayLogFile(false);
        }
        // As in startServers, this copy loses the failed actions while the original array is kept
        // for the prereq log listing.
        ArrayList incomingJEEActions = new ArrayList(Arrays.asList(lifecycleActions));
        ArrayList failedPrereqLifecycleActions = new ArrayList();
        OPatchStopException se = null;
        String oracleHomePath = getContext().getOracleHome();
        boolean prereqSuccess = true;
        OPatchStopException prereqException = null;
        OPatchStepOperation failedStep = null;
        String logFile = "";
        try{
            
            OPatchFAPrereq prereq = runPrereqOnAllArtifacts(lifecycleActions);
            String failedPrereqs = "";
            if(prereq.isOK() == false) {
                OPatchPrereqArtifactStatus[] artifactStatus = prereq.getStatusOfOperationOnArtifacts();
                for(int k=0; k<artifactStatus.length; k++){
                    if(artifactStatus[k].isOK() == false) {
                        prereqSuccess = false;
                        failedPrereqs = failedPrereqs + 
                                        artifactStatus[k].getFailedPrereqStep().toString() + "\n";
                    }
                }
                // Only thrown later, and only if continuation is not allowed.
                prereqException = new OPatchStopException(failedPrereqs);
            }
            try{
                logFile = OPatchUtils.initLogFile(oracleHomePath, getLifeCycleTimeStamp(),
                                                  "Stop_Servers_Parallel_Master", 
                                                  true);
            }
            catch(Throwable t) {
                String stepMsg = "Check if log file is created properly for the operation.";
                String errorMsg = t.getMessage();
                failedStep = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_INIT_LOG_FILE,
                                                             stepMsg, errorMsg, new RuntimeException(t));
                setFailedPrereqStep(failedStep, lifecycleActions);
                prereqSuccess = false;
                // Log-init and lock failures raise OPatchStartException here; the catch below
                // turns them into OPatchStopException, so callers see only the stop type.
                OPatchStartException loginitEx = new OPatchStartException(t.getMessage());
                loginitEx.setStackTrace(t.getStackTrace());
                throw loginitEx;
            }
            OLogger.justlog(OLogger.INFO, "----------Prerequisite log files----------");
            OLogger.justlog(OLogger.INFO,"\n");
            for(int k=0; k<lifecycleActions.length;k++) {
                String prereqLogFile = lifecycleActions[k].getLastOperatedLogFile();
                String serverName = "";
                String domainName = "";
                if(lifecycleActions[k].getBoundServer() != null){
                    serverName = lifecycleActions[k].getBoundServer().getName();
                }
                if(lifecycleActions[k].getBoundDomain() != null) {
                    domainName =  lifecycleActions[k].getBoundDomain().getName();
                }
                serverName = OPatchUtils.norm(serverName);
                domainName = OPatchUtils.norm(domainName);
                OLogger.justlog(OLogger.INFO,
                                new StringBuilder().append("Server name=\"").append(serverName).append("\"").append(",")
                                                   .append("Domain name=").append("\"").append(domainName).append("\"")
                                                   .append(",log file=").append("\"").append(prereqLogFile).append("\"")
                                                   .toString());
            }
            OLogger.justlog(OLogger.INFO, "----------Status of prerequisite checks----------");
            OLogger.justlog(OLogger.INFO,"\n");
            if(prereqSuccess == false) {
                if(prereqException != null) {
                    se = prereqException;
                    OLogger.justlog(OLogger.INFO, prereqException.getMessage());
                }
            }
            else {
                OLogger.justlog(OLogger.INFO, "All prereqs passed for stop operation.");
            }
            
            if(se != null) {
                // Continues only when the caller allowed it and at least one action is left;
                // otherwise the rethrow in the finally block ends the run.
                prereqSuccess = continueOnPrereqFailure(incomingJEEActions, prereq, failedPrereqLifecycleActions);
                if(continueOnPrereqFailure && prereqSuccess){
                    if(failedPrereqLifecycleActions.size() > 0) {
                        OLogger.justlog(OLogger.INFO, "The server(s) " + 
                                        getServerNames(failedPrereqLifecycleActions).toString() +
                                        " failed in prerequiste check while the remaining server(s) " +
                                        getServerNames(incomingJEEActions).toString() + " continue to stop.");
                    }
                }
                else {
                    prereqSuccess = false;
                    throw se;
                }
            }
            
            
            // From here only the remaining actions are processed, by the loops below and by those
            // in the finally block.
            lifecycleActions = new OPatchJEELifecycleAction[incomingJEEActions.size()];
            incomingJEEActions.toArray(lifecycleActions);
            
            MultiClient mclient = new MultiClient();
            mclient.setLogPath(oracleHomePath, getLifeCycleTimeStamp());
            for(int k=0; k<lifecycleActions.length;k++) {
                FMWClient client = lifecycleActions[k].getClient();
                mclient.addClient(client, lifecycleActions[k]);
            }
            try{
                if(!oracleHomePath.equals("")) {
                    OPatchUtils.lockHome(oracleHomePath);
                }
            }
            catch(Throwable t) {
                String errorMsg = "OPatch failed to lock the Oracle Home " + "\"" + oracleHomePath + "\"";
                String stepMsg = "Check if OPatch can lock the Oracle Home " + "\"" + oracleHomePath + "\"";
                RuntimeException re = new RuntimeException(t.getMessage());
                re.setStackTrace(t.getStackTrace());
                failedStep = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_LOCK_HOME,
                                                             stepMsg, errorMsg, re);
                OLogger.justlog(OLogger.INFO, failedStep.toString());
                setFailedPrereqStep(failedStep, lifecycleActions);
                prereqSuccess = false;
                OPatchStartException lockEx = new OPatchStartException(t.getMessage());
                lockEx.setStackTrace(t.getStackTrace());
                throw lockEx;
            }
            OLogger.justlog(OLogger.INFO, "---------Parallel stop operation----------");
            OLogger.justlog(OLogger.INFO,"\n");
            // false is passed here; startServers passes true.
            mclient.run(false);
        }
        catch(Throwable t){
            OPatchStopException ex = new OPatchStopException(t.getMessage());
            ex.setStackTrace(t.getStackTrace());
            se = ex;
        }
        finally{
            for(int i=0;i<lifecycleActions.length;i++) {
                lifecycleActions[i].getClient().close();
            }
            // Same rule as in startServers: these extra closes run only once the array has been
            // rebuilt from the remaining actions.
            if(lifecycleActions.length == incomingJEEActions.size()) {
                for(int i=0;i<failedPrereqLifecycleActions.size();i++) {
                    ((OPatchJEELifecycleAction)failedPrereqLifecycleActions.get(i)).getClient().close();
                }
            }
            try{
                if(!oracleHomePath.equals("")){
                    OPatchUtils.unlockHome(oracleHomePath);
                }
            }
            catch(Throwable t){
                String errorMsg = "OPatch failed to unlock the Oracle Home " + "\"" + oracleHomePath + "\"";
                String stepMsg = "Check if OPatch can unlock the Oracle Home.";
                RuntimeException re = new RuntimeException(t.getMessage());
                re.setStackTrace(t.getStackTrace());
                failedStep = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_UNLOCK_HOME,
                                                             stepMsg, errorMsg, re);
                OLogger.justlog(OLogger.INFO, failedStep.toString());
                setFailedClosingStep(failedStep, lifecycleActions);
            }
            // Aborted runs rethrow here, skipping the per-server result collection below.
            if(prereqSuccess == false) {
                OPatchUtils.closeLogFile();
                throw se;
            }
            for(int k = 0; k<lifecycleActions.length;k++){
                OPatchJEELifecycleAction jeeAction = lifecycleActions[k];
                FMWClient client = jeeAction.getClient();
                boolean failure = false;
                List steps = client.getAllExecutedSteps();
                for(int j=0; j<steps.size();j++){
                    OPatchStepAdapter step = (OPatchStepAdapter)steps.get(j);
                    if(!step.isSuccess()) {
                        failure = true;
                    }
                }
                // Records each client's steps as JEE_SERVER_STOP in the shared lifecycle context
                // before the status loop reads them back.
                OPatchUtils.updateExecutionContext(client, jeeAction, OPatchFAOperation.JEE_SERVER_STOP);
                OPatchUtils.updateConfig(jeeAction.getBoundDomain(), jeeAction.getBoundServer(), false,
                                         failure);
            }
            String failedExecutionSteps = "";
            String prereqFailedStr = "";
            boolean execSuccess = true;
            FAExecutionContext context = getLifeCycleContext();
            OLogger.justlog(OLogger.INFO, "----------Status of parallel stop operation----------");
            OLogger.justlog(OLogger.INFO, "\n");
            if(failedPrereqLifecycleActions.size() > 0) {                
                try{
                    // Unlike startServers, this assigns rather than appends, though the string
                    // starts empty either way.
                    prereqFailedStr = "These sever(s) " + getServerNames(failedPrereqLifecycleActions).toString()
                                      + " failed in prerequisite check: " + prereqException.getMessage() + "\n";
                }
                catch(OPatchException e){
                    se = new OPatchStopException(e.getMessage());
                    throw se;
                }                
            }
            ArrayList execFailedServerNames = new ArrayList();
            for(int i=0;i<lifecycleActions.length;i++) {
                boolean actionSuccess = true;
                String str = "";
                OPatchExecutedArtifact executedArtifact = context.getLastExecutedArtifact(lifecycleActions[i]);
                OPatchExecutionStep[] execSteps = executedArtifact.getExecutionSteps();
                for(int k = 0; k<execSteps.length; k++){
                    if(!execSteps[k].isOperationSuccess()) {
                        str = str + execSteps[k].getExecutionStep().toString();
                        actionSuccess = false;
                        execSuccess = false;
                    }
                }
                if(!actionSuccess) {
                    String serverName = "";
                    String domainName = "";
                    if(lifecycleActions[i].getBoundServer() != null){
                        serverName = lifecycleActions[i].getBoundServer().getName();
                    }
                    if(lifecycleActions[i].getBoundDomain() != null) {
                        domainName =  lifecycleActions[i].getBoundDomain().getName();
                    }
                    OLogger.justlog(OLogger.INFO, "server name=" + serverName + ", domain name=" + domainName +
                                    ", failed step =" + str);
                    failedExecutionSteps = failedExecutionSteps + str + "\n";
                    execFailedServerNames.add(serverName);
                }
            }
            // This exception replaces any exception stored by the catch; otherwise that one is
            // thrown below with the log path.
            if(!execSuccess) {
                StringBuffer buff = new StringBuffer(prereqFailedStr);
                buff.append("These server(s) ");
                buff.append(execFailedServerNames.toString());
                buff.append(" failed in parallel stop operation :\n");
                buff.append(failedExecutionSteps);
                se = new OPatchStopException(buff.toString());
            }
            else { 
                try{
                    StringBuffer buff = new StringBuffer();
                    if(failedPrereqLifecycleActions.size() > 0) {
                        buff.append("Prerequisite check failed for following servers ");
                        buff.append(getServerNames(failedPrereqLifecycleActions).toString() + "\n");
                    }
                    buff.append("Parallel stop operation completed successfully " +
                            "for the following servers only ");
                    buff.append(getServerNames(incomingJEEActions).toString());
                    OLogger.justlog(OLogger.INFO,
                        buff.toString());
                }
                catch(OPatchException e) {
                    se = new OPatchStopException(e.getMessage());                   
                }
            }
            OPatchUtils.closeLogFile();
            // The static log paths are carried through each action exactly as in startServers.
            for(int k=0; k<lifecycleActions.length;k++) {
                OPatchJEELifecycleAction jeeAction = lifecycleActions[k];
                jeeAction.setExecLogFile(OPatchJEELifecycleAction.execLog);
                OPatchUtils.logExecutionContext(oracleHomePath, jeeAction.getOperatingFAContext(),
                                                getLifeCycleTimeStamp(), jeeAction);
                OPatchJEELifecycleAction.execLog = jeeAction.getExecLogFile();
                jeeAction.setConfigLogFile(OPatchJEELifecycleAction.configLog);
                OPatchUtils.logConfigContext(oracleHomePath, getConfigContext(),
                                             getLifeCycleTimeStamp(), jeeAction);
                OPatchJEELifecycleAction.configLog = jeeAction.getConfigLogFile();
            }
            if(se != null) {
                se.setTopLogFile(logFile);
                throw se;
            }
        }
        
        return logFile;
    }


    /**
     * Stops one SOAComposite through a new OPatchSOACompositeLifecycleAction bound to the
     * lifecycle context, recording the action whenever it was built. Only OPatchException is
     * converted to OPatchStopException; any other throwable propagates unchanged, after the action
     * has been recorded.
     */
    public String stopComposite(OPatchFAClonedConfigInstance clonedInstance, WLDomain domain, SOAComposite composite)
                                                                                              throws OPatchStopException {
        OPatchSOACompositeLifecycleAction stopAction = null;        
        OPatchStopException os = null;
        try{
            stopAction = new OPatchSOACompositeLifecycleAction(clonedInstance, composite, domain);
            stopAction.setCommonComponentsHome(this.commonComponentsHome);
            stopAction.setOracleHomePath(getContext().getOracleHome());
            stopAction.setWrapperPatch(null);
            stopAction.setOperatingFAContext(this.lifeContext);
            stopAction.stop();
        }
        catch(OPatchException e) {
            OPatchStopException re = new OPatchStopException(e.getMessage());
            if(stopAction != null) {
                re.setTopLogFile(stopAction.getLastOperatedLogFile());
            }
            re.setStackTrace(e.getStackTrace());
            os = re;
        }
        finally{
            if(stopAction != null) {
                this.allOperatedLifeCycleActions.add(stopAction);
            }
            if(os != null) {
                throw os;
            }
        }
        return stopAction.getLastOperatedLogFile();
    }

    /**
     * Starts one composite the same way, but converts any Throwable to OPatchStartException,
     * attaching the action's last log file when the action exists.
     */
    public String startComposite(OPatchFAClonedConfigInstance clonedInstance, WLDomain domain, SOAComposite composite)
                                                                                               throws OPatchStartException{
        OPatchSOACompositeLifecycleAction startAction = null;
        OPatchStartException os = null;
        try{
            startAction = new OPatchSOACompositeLifecycleAction(clonedInstance, composite, domain);
            startAction.setCommonComponentsHome(this.commonComponentsHome);
            startAction.setOracleHomePath(getContext().getOracleHome());
            startAction.setWrapperPatch(null);
            startAction.setOperatingFAContext(this.lifeContext);
            startAction.start();
        }
        catch(Throwable e) {
            OPatchStartException re = new OPatchStartException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            if(startAction != null) {
                re.setTopLogFile(startAction.getLastOperatedLogFile());
            }
            os = re;
        }
        finally{
            if(startAction != null) {
                this.allOperatedLifeCycleActions.add(startAction);
            }
            if(os != null) {
                throw os;
            }
        }
        return startAction.getLastOperatedLogFile();
    }

    /**
     * Every action receives the same step object, so all of them share one failed-step instance.
     */
    private void setFailedPrereqStep(OPatchStepOperation op, OPatchJEELifecycleAction[] actions) {
        for(int i=0; i<actions.length; i++){
            actions[i].setFailedPrereqStep(op);
        }
    }

    private void setFailedClosingStep(OPatchStepOperation op, OPatchJEELifecycleAction[] actions) {
        for(int i=0; i<actions.length; i++){
            actions[i].setFailedClosingStep(op);
        }
    }
    /**
     * Copies only the name, username and password, each passed through norm; all other fields keep
     * the defaults of a new NodeManager.
     */
    private NodeManager cloneNodeManager(NodeManager nm) {
        NodeManager clonedNM = new NodeManager();
        String nmName = nm.getName();
        clonedNM.setName(OPatchUtils.norm(nmName));
        clonedNM.setUsername(OPatchUtils.norm(nm.getUsername()));
        clonedNM.setPassword(OPatchUtils.norm(nm.getPassword()));
        return clonedNM;
    }
    
    /**
     * Only the normalized name is copied into the new WLServer.
     */
    private WLServer cloneManagedServer(WLServer server) {
        WLServer clonedServer = new WLServer();
        clonedServer.setName(OPatchUtils.norm(server.getName()));        
        return clonedServer;
    }

    /**
     * Copies the normalized name and revision id, the two values isSOACompositeUp sends to the
     * client.
     */
    private SOAComposite cloneSOAComposite(SOAComposite soa) {
        SOAComposite clonedSOA = new SOAComposite();
        clonedSOA.setName(OPatchUtils.norm(soa.getName()));
        clonedSOA.setRevisionId(OPatchUtils.norm(soa.getRevisionId()));
        return clonedSOA;
    }

    /**
     * Builds a new WLAdminServer instead of sharing the original, so the two copies made by
     * cloneConfigInstance do not share admin credentials. The domain must carry an admin server,
     * because it is read without a null check.
     */
    private WLDomain cloneWLDomain(WLDomain domain) {
        WLDomain clonedWLDomain = new WLDomain();
        String domainName = domain.getName();
        clonedWLDomain.setName(OPatchUtils.norm(domainName));
        WLAdminServer adminServer = domain.getWLAdminServer();
        WLAdminServer cloneAdminServer = new WLAdminServer();
        cloneAdminServer.setURL(OPatchUtils.norm(adminServer.getURL()));
        cloneAdminServer.setPort(adminServer.getPort());
        cloneAdminServer.setUserName(OPatchUtils.norm(adminServer.getUserName()));
        cloneAdminServer.setPassword(OPatchUtils.norm(adminServer.getPassword()));
        clonedWLDomain.setWLAdminServer(cloneAdminServer);
        return clonedWLDomain;
    }

    /**
     * Copies logon, password, URL and port, passing the strings through norm.
     */
    private LDAP cloneLDAP(LDAP ldap) {
        LDAP cloneLdap = new LDAP();
        cloneLdap.setLogon(OPatchUtils.norm(ldap.getLogon()));
        cloneLdap.setPassword(OPatchUtils.norm(ldap.getPassword()));
        cloneLdap.setURL(OPatchUtils.norm(ldap.getURL()));
        cloneLdap.setPort(ldap.getPort());
        return cloneLdap;
    }
    
    /**
     * Copies only the instance and root values, each passed through norm.
     */
    private BI cloneBI(BI bi) {
        BI clonedBI = new BI();
        clonedBI.setOracle_instance(OPatchUtils.norm(bi.getOracle_instance()));
        clonedBI.setRoot(OPatchUtils.norm(bi.getRoot()));
        return clonedBI;
        }

}
