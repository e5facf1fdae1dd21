package oracle.opatch;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import oracle.cluster.common.Cluster;
import oracle.cluster.common.ClusterException;
import oracle.cluster.common.CommonFactory;
import oracle.cluster.common.ManageableEntityException;
import oracle.cluster.database.Database;
import oracle.cluster.deployment.ClusterwareInfo;
import oracle.cluster.install.InstallException;
import oracle.cluster.util.NotExistsException;
import oracle.opatch.opatchlogger.OLogger;
import oracle.ops.mgmt.database.ConfigurationException;
import oracle.sysman.oii.oiip.oiipg.OiipgClusterOps;
import oracle.sysman.oii.oiip.oiipg.OiipgRemoteOpsException;

/*
 * SOFTWARE_INSTALLATION_ONLY means a grid home is registered in the inventory,
 * but neither CRS nor SIHA is configured.
 * 
 * */

@SuppressWarnings("unchecked") 
public class Crs {
    private static String gridHome = "";
    private static ClusterwareInfo info = new ClusterwareInfo();
    private static Crs crsInstance = null;
    private static CrsType type = CrsType.NONE;
    private static HashMap<File, CrsType> homeMap = new HashMap<File, CrsType>();
    private OracleHomeInventory homeInv = null;

    /*
     * Enum for Crs Type
     */
    public enum CrsType {
        NONE,
        CRS,
        SIHA,
        SOFTWARE_INSTALLATION_ONLY
    }

    private Crs(OracleHomeInventory homeInventory) {
        this.homeInv = homeInventory;
    }

    /**
     * Initial interface. This method will return existing Crs instance or will create new instance using the passed
     * runningOracleHome.
     *
     * @param  runningOracleHome  Path of oracle home to be used for getting a Crs instance
     *
     * @return                    a crsInstance
     *
     * @throws NullPointerException
     */
    public static synchronized Crs getInstance(String runningOracleHome) throws NullPointerException {
        StringBuffer buff = new StringBuffer("Crs::getInstance called from oracle home \"");
        buff.append(runningOracleHome);
        buff.append("\".");
        OLogger.debug(buff);
        // The first successful call fixes the instance for the whole process; later calls return
        // it even when runningOracleHome differs, so type, gridHome and homeInv always describe
        // the first home.
        if (crsInstance != null) {
            return crsInstance;
        }

        String invPtrLoc = OPatchEnv.getInvPtrLoc();
        
        boolean badInvPtrFlag = true;
        if (invPtrLoc != null && !invPtrLoc.equals("")) {
            String ctrInvLoc = OPatchEnv.getCentralInvLoc(invPtrLoc);
            if (!ctrInvLoc.equals("n/a")) {
                badInvPtrFlag = false;
                // The custom inventory location is set as a system property before any inventory
                // is read below, so the later ClusterwareInfo and inventory calls see it.
                System.setProperty("oracle.installer.custom_inventory", ctrInvLoc);
            }
        }
        
            
        // Thrown when the pointer location is null, empty, or resolves to "n/a".
        if (badInvPtrFlag) {
            throw new RuntimeException(
                    "Oralce Home's central inventory pointer location \"" +
                    (invPtrLoc.equals("") ? OPatchEnv.getUserSpecifiedInvPtrLoc() : invPtrLoc) +
                    "\" is not valid.");
        }

        String ouiLoc = runningOracleHome + File.separator + "oui";
        File ouiPath = new File(ouiLoc);
        // Thrown as NullPointerException, which is what callers of this method are declared to
        // expect.
        if (!ouiPath.exists()) {
            throw new NullPointerException(
                    "The Oracle Home is not a OUI based home. GIPatching can't proceed.");
        }

        try {
            type = getCrsType(runningOracleHome);
        } catch (Exception e) {
            OLogger.printStackTrace(e);
            throw new RuntimeException("Failed in detecting Grid Infrastructure environment on current system.  " +
                    e.getMessage());
        }

        // Load the inventory
        OracleHomeInventory homeInv = null;
        // The grid home inventory is skipped when no grid environment was found or for the RAC
        // nodes utility, leaving homeInv null; getCrsTypeOfHome then reports NONE for homes it has
        // not cached.
        if (type != CrsType.NONE && !OPatchEnv.isRacNodesUtility()) {
            try {
                homeInv = GenericInventory.createInstance(gridHome,
                        "",
                        OPatchSession.OPATCHAUTO);
                homeInv.load();
            } catch (Throwable t) {
                OLogger.printStackTrace(t);
                throw new RuntimeException("Failed to load inventory of home \"" + gridHome + "\"", t);
            }
        }

        // Assigned only after every check above passes, so a failed call leaves crsInstance null
        // and the next call retries.
        crsInstance = new Crs(homeInv);
        return crsInstance;
    }

    /**
     * Get homeInv
     */
    public OracleHomeInventory getGridHomeInventory() {
        return homeInv;
    }

    /**
     * Interface for checking if crs management exists.
     *
     * @return true If crstype is not NONE, otherwise false
     */
    public boolean isGridEnv() {
        if (type != CrsType.NONE)
            return true;
        else
            return false;
    }

    /**
     * This interface will get the type of crstype.
     *
     * @return crstype
     */
    public CrsType getCrsType() {
        return type;
    }

    /**
     * Get Crs home
     * @pre: gridHome is cached and initialized.
     *
     * @return CRS Home path if it is valid
     */
    public String getGridHome() {
        return gridHome;
    }

    /**
     * Private method to get the type of crstype
     *
     * @param  runningOracleHome  path of oracle home
     *
     * @return                    the type of crstype
     */
    private static CrsType getCrsType(String runningOracleHome) throws InstallException {
        StringBuffer buff = new StringBuffer("Crs::getCrsType() called");
        OLogger.debug(buff);
        String ouiLoc = runningOracleHome + File.separator + "oui"; // path to oui for ClusterwareInfo
        CrsType crstype = CrsType.NONE;

        if (info.isCRSInstalled(ouiLoc)) {
            crstype = CrsType.CRS;
            gridHome = info.getCRSHome(ouiLoc);
            homeMap.put(new File(gridHome), crstype);
        } else if (info.isHAInstalled(ouiLoc)) {
            crstype = CrsType.SIHA;
            gridHome = info.getHAHome(ouiLoc);
            homeMap.put(new File(gridHome), crstype);
        } else {
            /**
             * Neither CRS nor HA is configured; look for a grid home
             * among the Oracle Homes registered in the inventory.
             */
            try {
                // The session is ended and released in finally, also on failure; any
                // NullPointerException in this block, including one from the calls themselves, is
                // reported with the generic inventory message below.
                InventorySession inventorySession = InventorySessionManager.getInventorySession(
                        runningOracleHome,
                        true,
                        OPatchEnv.getCallerName(),
                        OPatchEnv.getCallerVersion());

                if (inventorySession == null) {
                    buff = new StringBuffer("Crs::getCrsType() gets a null InventorySession object");
                    OLogger.debug(buff);
                    throw new NullPointerException(buff.toString());
                }

                OUIInventorySession ouiInvSession = inventorySession.getOUIInventorySession();
                if (ouiInvSession == null) {
                    buff = new StringBuffer("Crs::getCrsType() gets a null OUIInventorySession object");
                    OLogger.debug(buff);
                    throw new NullPointerException(buff.toString());
                }

                OUIInstallAreaControl insCtr = ouiInvSession.getInstallAreaControl();
                if (insCtr == null) {
                    buff = new StringBuffer("Crs::getCrsType() gets a null OUIInstallAreaControl object");
                    OLogger.debug(buff);
                    throw new NullPointerException(buff.toString());
                }

                OUIInstallInventory insInv = insCtr.getInstallInventory();
                if (insInv == null) {
                    buff = new StringBuffer("Crs::getCrsType() gets a null OUIInstallInventory object");
                    OLogger.debug(buff);
                    throw new NullPointerException(buff.toString());
                }
                Vector homes = insInv.getHomes();
                // The first inventory home that contains a crsctl binary wins; later grid homes
                // are ignored.
                for (int i = 0; i < homes.size(); i++) {
                    OUIOracleHomeInfo home = (OUIOracleHomeInfo) homes.get(i);
                    if (isGridHome(home.getLocation())) {
                        gridHome = home.getLocation();
                        crstype = CrsType.SOFTWARE_INSTALLATION_ONLY;
                        homeMap.put(new File(gridHome), crstype);
                        break;
                    }
                }
            } catch (NullPointerException e) {
                buff = new StringBuffer("GIPatching cannot load inventory from the given Oracle Home.\n");
                buff.append("Possible causes are:\n");
                buff.append("    Oracle Home dir. path does not exist in Central Inventory\n");
                buff.append("    Oracle Home is a symbolic link\n");
                buff.append("    Oracle Home inventory is corrupted");
                throw new RuntimeException(buff.toString());
            } catch(Exception e) {
                OLogger.printStackTrace(e);
                throw new RuntimeException(e.getMessage(), e);
            } finally {
                InventorySessionManager.endInventorySession();
                InventorySessionManager.releaseInventorySession(OPatchEnv.getCallerName(),
                    OPatchEnv.getCallerVersion());
            }
        }
        return crstype;
    }

    
    /**
     * A simple method to check CRS existence by checking crsctl commands. By checking this, we can decide if current OH
     * is grid home during application of individual oracle home.
     *
     * @param  oracleHomePath  target oracle home path
     *
     * @return                 true if current OH is CRS
     */
    public static boolean isGridHome(String oracleHomePath) {
        // Only the presence of the binary is checked, not whether it runs.
        String crsctlCmd = oracleHomePath + File.separator + StringResource.CRSCTL_COMMAND;
        if (OPatchEnv.isWindows())
            crsctlCmd += ".exe";
        else
            crsctlCmd += ".bin";

        File crsctl = new File(crsctlCmd);
        if (crsctl.exists()) {
            return true;
        }

        return false;
    }

    /**
     * Detect the Crs type of the given OH. A cached type is returned if known,
     * otherwise the oui inventory is checked for a matching grid home.
     * @param  oracleHomePath  Oracle Home Path to be checked
     *
     * @return                 the Crs type of the OH
     */
    public CrsType getCrsTypeOfHome(String oracleHomePath) {
        StringBuffer buff = new StringBuffer("Crs::getCrsTypeOfHome() called");
        OLogger.debug(buff);

        //check homeMap for crsType;
        File ghome = new File(oracleHomePath);
        // File equality compares the abstract paths, so "/u01/grid" and "/u01/grid/" match, but a
        // symbolic link and its target do not. Only homes found by getCrsType are cached; results
        // computed below are not added to homeMap.
        if (homeMap.get(ghome) != null) {
            buff = new StringBuffer("CrsType is in homeMap. It is ");
            buff.append(homeMap.get(ghome));
            OLogger.debug(buff);
            return homeMap.get(ghome);
        }
        
        if (homeInv == null) {
            return CrsType.NONE;
        }
        OUIInstallInventory inv = homeInv.getOUIInstallInventory();
        if (inv == null) {
            throw new RuntimeException("Home inventory gets a null OUIInstallInventory Object.");
        }

        CrsType type = CrsType.NONE;
        Vector homes = inv.getHomes();
        Iterator it = homes.iterator();
        while (it.hasNext()) {
            OUIOracleHomeInfo oh = (OUIOracleHomeInfo) it.next();
            buff = new StringBuffer("Current oracle home entry is : ");
            buff.append(oh.getLocation());
            OLogger.debug(buff);
            // A home is reported as SOFTWARE_INSTALLATION_ONLY only if it is registered in the
            // inventory and also holds crsctl; otherwise NONE is returned.
            if ((new File(oh.getLocation()).equals(ghome))
                    && isGridHome(oh.getLocation())) {
                type = CrsType.SOFTWARE_INSTALLATION_ONLY;
                break;
            }
        }
        return type;
    }

    /**
     * Get the version of Clusterware environment.
     *
     * @return                        String of cluster version
     *
     * @throws IllegalAccessException
     */
    public String getCrsVersion() throws IllegalAccessException {
        if (type == CrsType.NONE) {
            throw new IllegalAccessException("No CRS Enviroment detected on current system.");
        }

        // Default returned when version lookup fails, because the exception is only logged. A
        // SOFTWARE_INSTALLATION_ONLY home with no top-level component also falls back to it.
        String version = "12.1.0.0.0";

        try {
            if (type == CrsType.CRS) {
                version = info.getCRSReleaseVersionString(gridHome);
            }else if (type == CrsType.SIHA) {
                version = info.getSIHAReleaseVersionString(gridHome);
            } else {
                InstalledComponent[] topComps = homeInv.getTopLevelInstalledComponents();
                if (topComps.length < 1) {
                    throw new RuntimeException("No top-level component detected in current Oracle Home.");
                }
                // Only the first top-level component is used for the version.
                version = topComps[0].getVersion();
            }
        } catch (Exception e) {
            OLogger.printStackTrace(e);
        }

        return version;
    }

    /**
     * Load the CRS related varaibles and call the getPatchingLevel() in cluster.jar to get the patching level for chosen nodes on local system
     *
     * @return               HashMap including all <node_name,patching_level>
     */
    public static HashMap<String, String> getPatchingLevel(String oracleHomePath) {
        StringBuffer buff = new StringBuffer("Crs::getPatchingLevel call");
        OLogger.debug(buff);

        try {
            // Both library sets must be loaded before CommonFactory is used below.
            OPatchSessionHelper.loadRACRelatedLibFile();
            OPatchSessionHelper.loadCRSRelatedLibFiles(oracleHomePath);
        } catch (RuntimeException e) {
            throw new RuntimeException ("Failed to load jlib files: " + e.getMessage());
        }

        try {
            CommonFactory commonFac = CommonFactory.getInstance();
            Cluster cluster = commonFac.getCluster();
            return cluster.getPatchLevel();
        } catch (ClusterException e) {
            RuntimeException re = new RuntimeException("CRS cluster exception happens : " + e.getMessage());
            // The new exception takes the original stack trace but not the original exception as
            // its cause.
            re.setStackTrace(e.getStackTrace());
            OLogger.printStackTrace(e);
            throw re;
        } catch (ManageableEntityException e) {
            RuntimeException re = new RuntimeException("ManageableEntityException happens : " + e.getMessage());
            re.setStackTrace(e.getStackTrace());
            OLogger.printStackTrace(e);
            throw re;
        }
    }

    /**
     * Detect local node. The OUI home info is used first; if it gives no name,
     * the host name of the local machine is used.
     *
     * @return              return detected local node
     */
    public String getLocalNode() {
        String local = "";
        try {
            OUIOracleHomeInfo homeInfo = homeInv.getOUIOracleHomeInfo();
            // A failure here is reported as a RuntimeException and does not fall back to the host
            // name; only a null or empty name does.
            local = homeInfo.getLocalNode();
        } catch (Exception e) {
            throw new RuntimeException("Failed to fetch the local node name by OUI.");
        }

        if (local == null || local.equals("")) {
            try {
                InetAddress ia = InetAddress.getLocalHost();
                local = ia.getHostName().trim();
            } catch (UnknownHostException e) {
                OLogger.printStackTrace(e);
                throw new RuntimeException("Failed to detect local node name.");
            }
        }

        return local;
    }

    /*
     * A Comparator to make sequence for node.
     * Local node first, otherwise alphabet
     * sequence is applied to the nodes
     */
    class NodeComparator implements Comparator<String> {
        String localNode = "";

        /**
         * Callers pass a lower-cased localNode and lower-cased node names, so the case-insensitive
         * test and the case-sensitive compareTo agree. Example: local "n2" with {"n3","n2","n1"}
         * sorts to {"n2","n1","n3"}.
         */
        public int compare(String node1, String node2) {
            if (node1.equalsIgnoreCase(localNode)) {
                return -1;
            } else if (node2.equalsIgnoreCase(localNode)) {
                return 1;
            } else {
                return node1.compareTo(node2);
            }
        }

        protected void setLocalNode(String localNode) {
            this.localNode = localNode;
        }
    }

    /**
     * Interface to get active nodes for different category
     *
     * @param  oracleHomePath  path of oracle home
     *
     * @return                 names of all nodes
     */
    public String[] getClusterNodeList(String oracleHomePath) {
        StringBuffer buff = new StringBuffer("Crs::getClusterNodeList() called");
        OLogger.debug(buff);

        String[] nodes = new String[0];

        try {
            // Only a running CRS stack gives nodes; SIHA and SOFTWARE_INSTALLATION_ONLY return an
            // empty array. IllegalAccessException cannot occur here because type NONE
            // short-circuits the || first.
            if (type != CrsType.CRS || !isStackRunning()) {
                return nodes;
            }
        } catch (IllegalAccessException ee) {
            // do nothing
        }

        String localNode = "";

        try {
            HashMap nodeMap = info.getClusterNodeActiveRoles(gridHome); // active nodes
            nodes = new String[nodeMap.keySet().size()];
            nodeMap.keySet().toArray(nodes);

            localNode = oracle.ops.mgmt.cluster.Cluster.getLocalNode();
        } catch (Exception e) {
            throw new RuntimeException("Failed to retrieve the clusterware nodes.");
        }

        // if the target Oracle Home is not the grid home, keep only the nodes
        // where it exists; a non-cluster database in it leaves no nodes
        try {
            // For a home other than the grid home, nodes are kept only where the home directory
            // exists. A non-cluster database registered in that home empties the list, and only
            // the first database matching the home is considered.
            if (!(new File(oracleHomePath)).equals(new File(gridHome))) {
                CommonFactory cf = CommonFactory.getInstance();
                Cluster cluster = cf.getCluster();
                List<Database> databases = null;
                try {
                    databases = cluster.fetchDatabases();
                } catch (NotExistsException nee) {
                    // no database entry
                }
                HashSet<String> filterNodes = new HashSet<String>();
                for (int i = 0; i < nodes.length; i++) {
                    if (OiipgClusterOps.fileExistsOnNode(nodes[i], oracleHomePath)) {
                        filterNodes.add(nodes[i]);
                    }
                }

                // Going through a HashSet drops duplicate names and loses their order; the sort
                // below restores a fixed order.
                nodes = new String[filterNodes.size()];
                filterNodes.toArray(nodes);

                if (databases != null) {
                    for (Database sdb : databases) {
                        if ((new File(sdb.getOracleHome())).equals(new File(oracleHomePath))) {
                            if (!sdb.isClusterDatabase()) {
                                nodes = new String[0];
                            }
                            break;
                        }
                    }
                }
            }
        } catch (ManageableEntityException e) {
            throw new RuntimeException("Failed to handle configured databases.", e);
        } catch (OiipgRemoteOpsException e) {
            throw new RuntimeException("Failed to detect if Oracle Home exists in specific node or not.", e);
        }

        // sort node list
        NodeComparator nc = new NodeComparator();

        // get local node
        buff = new StringBuffer("Local node is \"" + localNode + "\"");
        OLogger.debug(buff);

        nc.setLocalNode(localNode.toLowerCase());

        // Enforce lower case for node
        buff = new StringBuffer("Detected nodes as below: \n");
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = nodes[i].toLowerCase();
            buff.append(nodes[i] + " ");
        }
        OLogger.debug(buff);

        // Sorting uses NodeComparator, so the local node comes first and the rest follow
        // alphabetically.
        Arrays.sort(nodes, nc);
        return nodes;
    }

    /**
     * Check if the CRS or HA stack is running.
     *
     * @return                        true if crs or ha is up
     *
     * @throws IllegalAccessException
     */
    public boolean isStackRunning() throws IllegalAccessException {
        boolean isStackRunning = false;
        switch (type) {
            case NONE :
                throw new IllegalAccessException("No CRS Enviroment detected on current system.");

            case CRS :
            case SIHA :
                // Without a break, CRS and SIHA fall through to default, which does nothing, so
                // the result is kept.
                try {
                    isStackRunning = isClusterwareRunning(null);
                } catch (IllegalAccessException e) {
                    throw e;
                }
            default :

                // do nothing
        }
        return isStackRunning;
    }

    /**
     * check if crs/ha is running
     *
     * @param  nodeName              node to be checked
     *
     * @return                       true if crs or ha is running on node
     *
     * @throws IllegalAccessException
     */
    public boolean isClusterwareRunning(String nodeName) throws IllegalAccessException {
        boolean isRunning = false;
        if (type != CrsType.CRS && type != CrsType.SIHA) {
            throw new IllegalAccessException("There is no clusterware env detected on current platform.");
        }

        // remote nodes are checked by a system call when root access is available
        if (nodeName != null) {
            String localNode = getLocalNode();
            // The remote system call is used only for a non-local node with root access; otherwise
            // the ClusterwareInfo checks below are used, passing the node name when one is given.
            if (!nodeName.equalsIgnoreCase(localNode) && OUIReplacer.isRootAccess(gridHome)) {
                return SystemCall.isClusterwareUp(gridHome, nodeName);
            }
        }

        // sample value is 12.1.0.0.0
        String crsVerStr = getCrsVersion();
        oracle.ops.mgmt.cluster.Version crsV = null;
        try {
            crsV = oracle.ops.mgmt.cluster.Version.getVersion(crsVerStr);
        } catch (ConfigurationException e) {
            throw new RuntimeException("Failed to get cluster version.", e);
        }
        
        try {
            if (nodeName == null || nodeName.equals(""))
            {
                if (type == CrsType.CRS)
                {
                    isRunning = info.isCRSRunning(gridHome, crsV);
                }
                else
                {
                    isRunning = info.isHARunning(gridHome);
                }
            } else {
                if (type == CrsType.CRS)
                {
                    isRunning = info.isCRSRunning(gridHome, nodeName, crsV);
                }
                else
                {
                    isRunning = info.isHARunning(gridHome, nodeName);
                }
            }
        } catch (InstallException ie) {
            // treated as not running
        }

        return isRunning;
    }
}
