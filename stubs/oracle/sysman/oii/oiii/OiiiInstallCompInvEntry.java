/*
 * Stand-in for the installer inventory (outside code): one installed component of a home, read
 * from the home's component list <OH>/inventory/components.xml:
 *
 *   <components>
 *     <component id="oracle.server" version="12.1.0.2.0" toplevel="true" type="1" langs="en,fr"
 *                highest="12.1.0.2.0" patchset="ps.db">
 *       <name>Oracle Server</name><description>Server</description></component>
 *   </components>
 *
 * id and version are required; type defaults to 1 (4 = patch set), toplevel to false, langs to
 * none, highest (the highest version of the component) to version, name to id, description to "".
 * patchset names the patch set whose patch entry updated the component (none when absent).
 */
package oracle.sysman.oii.oiii;

import java.io.File;
import java.util.Locale;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OiiiInstallCompInvEntry implements Cloneable
{
    private OiiiCompInstallID installID;
    private String name;
    private String description;
    private boolean topLevel;
    private Vector languages = new Vector();
    private String patchEntry;
    private OiiiVersion highest;

    /**
     * Reads the component list of a home; a missing or unreadable file or an entry without id or
     * version gives a RuntimeException naming the file.
     */
    public static OiiiInstallCompInvEntry[] read(File componentsXml)
    {
        try
        {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(componentsXml).getDocumentElement();
            NodeList list = root.getElementsByTagName("component");
            OiiiInstallCompInvEntry[] entries = new OiiiInstallCompInvEntry[list.getLength()];
            for (int i = 0; i < entries.length; i++)
            {
                Element c = (Element) list.item(i);
                OiiiInstallCompInvEntry e = new OiiiInstallCompInvEntry();
                String id = c.getAttribute("id");
                String version = c.getAttribute("version");
                if (id.equals("") || version.equals(""))
                {
                    throw new IllegalArgumentException("component " + (i + 1) + " has no id or version");
                }
                String type = c.getAttribute("type");
                e.installID = new OiiiCompInstallID(id, new OiiiVersion(version),
                                                    type.equals("") ? 1 : Integer.parseInt(type));
                e.name = text(c, "name", id);
                e.description = text(c, "description", "");
                e.topLevel = c.getAttribute("toplevel").equals("true");
                String highest = c.getAttribute("highest");
                e.highest = new OiiiVersion(highest.equals("") ? version : highest);
                e.patchEntry = c.getAttribute("patchset").equals("") ? null : c.getAttribute("patchset");
                String[] langs = c.getAttribute("langs").split(",");
                for (int j = 0; j < langs.length; j++)
                {
                    if (!langs[j].trim().equals(""))
                    {
                        e.languages.add(Locale.forLanguageTag(langs[j].trim().replace('_', '-')));
                    }
                }
                entries[i] = e;
            }
            return entries;
        }
        catch (Exception e)
        {
            throw new RuntimeException("Cannot read the component list " + componentsXml + ": " + e.getMessage());
        }
    }

    private static String text(Element parent, String tag, String dflt)
    {
        NodeList l = parent.getElementsByTagName(tag);
        return l.getLength() == 0 ? dflt : l.item(0).getTextContent().trim();
    }

    public OiiiInstallCompInvEntry clone()
    {
        try
        {
            OiiiInstallCompInvEntry c = (OiiiInstallCompInvEntry) super.clone();
            c.languages = new Vector(languages);
            return c;
        }
        catch (CloneNotSupportedException e)
        {
            throw new RuntimeException(e);
        }
    }

    public OiiiCompInstallID getCompInstallID()
    {
        return installID;
    }

    public String getDescription()
    {
        return description;
    }

    public OiiiVersion getHighestCompVersion()
    {
        return highest;
    }

    /** The installed languages, as java.util.Locale. */
    public Vector getLanguages()
    {
        return languages;
    }

    public String getName()
    {
        return name;
    }

    /** The id of the patch set that updated this component, null when none did. */
    public Object getPatchInvEntry()
    {
        return patchEntry;
    }

    public boolean isTopLevel()
    {
        return topLevel;
    }
}
