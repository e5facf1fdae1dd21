/*
 * Stand-in for the system model's clusterware product driver (outside code): builds the system
 * configuration (hosts and homes) from local files only. The central inventory is the system
 * property oracle.installer.custom_inventory, else the one that <ORACLE_HOME>/oraInst.loc names;
 * its homes.xml lists the homes (<home location crs removed><node name/></home>). Per home: type
 * "crs" (flagged crs="true" or holding bin/crsctl.bin), "rac" (holding bin/srvctl) or "other";
 * owner = owner of the home directory; one entity per registered node (else the local node);
 * oracle_base from <OH>/inventory/home.properties; the top-level components of
 * <OH>/inventory/components.xml.
 */
package oracle.osysmodel.driver.crs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.SystemInstance;
import model.common.Host;
import model.common.OUIComponent;
import model.common.OracleHome;

import oracle.opatch.InventorySessionManager;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OUIInstallInventory;

import oracle.sysman.oii.oiii.OiiiInstallCompInvEntry;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CrsProductDriver
{
    private HashMap<String, Host> hosts = new HashMap<String, Host>();

    public CrsProductDriver()
    {
    }

    /** The configuration of the given homes, which must be registered in the central inventory. */
    public SystemInstance buildConfigGraph(ArrayList<String> homes)
    {
        return buildConfigGraph(homes, false);
    }

    /** The configuration of the given homes; force takes unregistered homes too. */
    public SystemInstance buildConfigGraph(ArrayList<String> homes, boolean force)
    {
        List<Element> registered = registeredHomes();
        SystemInstance si = new SystemInstance();
        for (String path : homes)
        {
            Element entry = null;
            for (Element e : registered)
            {
                if (InventorySessionManager.sameFile(e.getAttribute("location"), path))
                {
                    entry = e;
                }
            }
            if (entry == null && !force)
            {
                throw new RuntimeException("The home \"" + path + "\" is not registered in the central inventory.");
            }
            addHome(si, entry == null ? new File(path).getAbsolutePath() : entry.getAttribute("location"), entry);
        }
        return si;
    }

    /** The configuration of every home registered in the central inventory. */
    public SystemInstance constructConfigGraph()
    {
        SystemInstance si = new SystemInstance();
        for (Element e : registeredHomes())
        {
            addHome(si, e.getAttribute("location"), e);
        }
        return si;
    }

    private void addHome(SystemInstance si, String path, Element entry)
    {
        File home = new File(path);
        String type = "other";
        if ((entry != null && entry.getAttribute("crs").equals("true")) || new File(home, "bin/crsctl.bin").exists())
        {
            type = "crs";
        }
        else if (new File(home, "bin/srvctl").exists())
        {
            type = "rac";
        }
        ArrayList<String> nodes = new ArrayList<String>();
        NodeList list = entry == null ? null : entry.getElementsByTagName("node");
        for (int i = 0; list != null && i < list.getLength(); i++)
        {
            nodes.add(((Element) list.item(i)).getAttribute("name"));
        }
        if (nodes.isEmpty())
        {
            nodes.add(oracle.ops.mgmt.cluster.Cluster.getLocalNode());
        }
        List topLevel = new ArrayList();
        File components = new File(home, "inventory/components.xml");
        if (components.isFile())
        {
            for (OiiiInstallCompInvEntry c : OiiiInstallCompInvEntry.read(components))
            {
                if (c.isTopLevel())
                {
                    OUIComponent oc = new OUIComponent();
                    oc.setId(c.getCompInstallID().getName());
                    oc.setName(c.getName());
                    oc.setVersion(c.getCompInstallID().getVersion().getVerString());
                    oc.setDescription(c.getDescription());
                    topLevel.add(oc);
                }
            }
        }
        String owner;
        try
        {
            owner = Files.getOwner(home.toPath()).getName();
        }
        catch (IOException e)
        {
            throw new RuntimeException("Cannot read the owner of the home \"" + path + "\": " + e.getMessage());
        }
        for (String node : nodes)
        {
            Host host = hosts.get(node.toLowerCase());
            if (host == null)
            {
                host = new Host(node);
                hosts.put(node.toLowerCase(), host);
                si.getEntities().add(host);
            }
            OracleHome oh = new OracleHome();
            oh.setPath(path);
            oh.setHomeType(type);
            oh.setOwner(owner);
            oh.setOracleBaseLocation(InventorySessionManager.readProperties(new File(home, "inventory/home.properties")).getProperty("oracle_base"));
            oh.getHosts().add(host);
            oh.setTopLevelOUI(topLevel);
            si.getEntities().add(oh);
        }
    }

    /** The home entries of homes.xml that are not marked removed. */
    private static List<Element> registeredHomes()
    {
        String central = System.getProperty("oracle.installer.custom_inventory");
        if (central == null || central.equals(""))
        {
            central = OPatchEnv.getCentralInvLoc(System.getProperty("ORACLE_HOME", "") + File.separator + "oraInst.loc");
        }
        return OUIInstallInventory.registeredHomes(new File(central, "homes.xml"));
    }
}
