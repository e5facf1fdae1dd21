package oracle.opatch;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The central inventory: the homes registered in <central>/homes.xml.
 */
public class OUIInstallInventory
{
    private String centralInventory;

    OUIInstallInventory(String centralInventory)
    {
        this.centralInventory = centralInventory;
    }

    /**
     * Whether the installer of the current home supports mini patch sets (mini_patchset=true in
     * <OH>/oui/oui.properties).
     */
    public static boolean checkIfMiniPatchsetFunctional()
    {
        // The comparison is exact and case-sensitive: "TRUE" or a missing property gives false.
        return "true".equals(OPatchSDK.ouiProperties().getProperty("mini_patchset"));
    }

    /**
     * The registered homes (OUIOracleHomeInfo) without the removed ones; empty when the central
     * inventory has no homes.xml.
     */
    public Vector getHomes()
    {
        Vector homes = new Vector();
        File xml = new File(centralInventory, "homes.xml");
        // A missing homes.xml is not an error. Only a homes.xml that exists but cannot be read
        // throws.
        if (!xml.isFile())
        {
            return homes;
        }
        for (Element h : registeredHomes(xml))
        {
            homes.add(new OUIOracleHomeInfo(h.getAttribute("location"), h.getAttribute("name")));
        }
        return homes;
    }

    /** The home entries of the homes.xml file xml that are not marked removed. */
    public static List<Element> registeredHomes(File xml)
    {
        List<Element> homes = new ArrayList<Element>();
        try
        {
            NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml)
                .getDocumentElement().getElementsByTagName("home");
            for (int i = 0; i < list.getLength(); i++)
            {
                Element h = (Element) list.item(i);
                // getAttribute gives "" for a missing attribute, so a home is dropped only when
                // removed is exactly "true".
                if (!h.getAttribute("removed").equals("true"))
                {
                    homes.add(h);
                }
            }
        }
        catch (Exception e)
        {
            // Any parser setup or parse failure becomes an unchecked exception that names the
            // file.
            throw new RuntimeException("Cannot read the central inventory " + xml + ": " + e.getMessage());
        }
        return homes;
    }

    /** The registered entry of the home oh, null when it is not registered. */
    OUIOracleHomeInfo getHome(String oh)
    {
        Vector homes = getHomes();
        for (int i = 0; i < homes.size(); i++)
        {
            OUIOracleHomeInfo h = (OUIOracleHomeInfo) homes.get(i);
            // Locations are compared with sameFile, not as strings, and the first registered match
            // wins.
            if (InventorySessionManager.sameFile(h.getLocation(), oh))
            {
                return h;
            }
        }
        return null;
    }
}
