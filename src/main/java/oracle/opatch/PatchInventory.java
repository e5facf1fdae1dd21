/*
 * Parses a patch.xml with DOM into package-private fields that OneOffEntry and PatchObject read
 * directly, and the public getters return them. The constructor reads everything at once and fails
 * fast on an unreadable file or a root that is not <patch> with an id. Missing attributes become
 * defaults or "". Repeated elements become arrays, so a missing section gives an empty array, not
 * null. Element lookups search all descendants, so nesting depth does not matter.
 */
package oracle.opatch;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The metadata of a patch, read from its patch.xml (format in README.md).
 */
public class PatchInventory
{
    /** The message shown when the instances must be shut down; null when they need not be. */
    public String instanceShutdownMessage;

    /**
     * Each array below is sized from a NodeList length, so it is never null, only possibly empty.
     */
    String patchID;
    String uniqueID;
    String description;
    String creationDate;
    String minOPatchVersion;
    String model;
    String language;
    String patchType;
    String constituent;
    String sqlStartupMode;
    boolean translatable;
    boolean portal;
    boolean rollbackable;
    boolean composite;
    boolean sqlPatch;
    Bug[] bugs;
    PatchComponent[] required;
    PatchComponent[] optional;
    Platform[] platforms;
    String[] prereqs;
    String[] coreqs;
    String[] overlays;
    String[] prereqBugs;
    String[] executables;
    WLSPatch[] wlsPrereqs;

    /** Reads patchXml; a file that is missing, malformed or has no patch id gives a RuntimeException. */
    PatchInventory(File patchXml)
    {
        Element root;
        try
        {
            // Parser errors of any kind are rewrapped as a RuntimeException naming the file.
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(patchXml).getDocumentElement();
        }
        catch (Exception e)
        {
            throw new RuntimeException("Cannot read the patch metadata " + patchXml + ": " + e.getMessage());
        }
        patchID = root.getAttribute("id");
        // DOM getAttribute returns "" for an absent attribute, so "" here means no id.
        if (!root.getTagName().equals("patch") || patchID.equals(""))
        {
            throw new RuntimeException("The patch metadata " + patchXml + " has no <patch id=...> root.");
        }
        uniqueID = root.getAttribute("uniqueId");
        creationDate = root.getAttribute("creationDate");
        minOPatchVersion = root.getAttribute("minOPatchVersion");
        // attr treats an absent and an empty attribute alike, e.g. no model attribute gives
        // "oneoff".
        model = attr(root, "model", "oneoff");
        language = attr(root, "language", "en");
        patchType = attr(root, "patchType", "singleton");
        constituent = root.getAttribute("constituent");
        // Only the exact string "true" sets translatable, portal and composite. rollbackable is
        // the reverse: it holds unless the attribute is exactly "false", so a missing attribute
        // means rollbackable.
        translatable = root.getAttribute("translatable").equals("true");
        portal = root.getAttribute("portal").equals("true");
        rollbackable = !root.getAttribute("rollbackable").equals("false");
        composite = root.getAttribute("composite").equals("true");
        description = text(root, "description");
        if (description == null)
        {
            description = "";
        }
        // Unlike description, this stays null when there is no <shutdown> element, which is how
        // callers tell that no shutdown is needed.
        instanceShutdownMessage = text(root, "shutdown");
        // item(0) is null when there is no sqlPatch element; only the first one found is used.
        Element sql = (Element) root.getElementsByTagName("sqlPatch").item(0);
        sqlPatch = sql != null;
        sqlStartupMode = sql == null ? "" : sql.getAttribute("startupMode");

        NodeList l = root.getElementsByTagName("bug");
        bugs = new Bug[l.getLength()];
        for (int i = 0; i < bugs.length; i++)
        {
            // Each bug pairs its id attribute with its trimmed text content.
            bugs[i] = new Bug(((Element) l.item(i)).getAttribute("id"), l.item(i).getTextContent().trim());
        }
        required = components(root, "requiredComponent");
        optional = components(root, "optionalComponent");
        l = root.getElementsByTagName("platform");
        platforms = new Platform[l.getLength()];
        for (int i = 0; i < platforms.length; i++)
        {
            Element e = (Element) l.item(i);
            platforms[i] = new Platform(e.getAttribute("id"), e.getAttribute("desc"));
        }
        prereqs = values(root, "prereqPatch", "id");
        coreqs = values(root, "coreqPatch", "id");
        overlays = values(root, "overlayPatch", "id");
        prereqBugs = values(root, "prereqBug", "id");
        executables = values(root, "executable", "path");
        String[] wls = values(root, "wlsPrereqPatch", "id");
        wlsPrereqs = new WLSPatch[wls.length];
        for (int i = 0; i < wls.length; i++)
        {
            wlsPrereqs[i] = new WLSPatch(wls[i]);
        }
    }

    private static String attr(Element e, String name, String dflt)
    {
        String v = e.getAttribute(name);
        return v.equals("") ? dflt : v;
    }

    private static String text(Element root, String tag)
    {
        NodeList l = root.getElementsByTagName(tag);
        // Takes the first matching descendant anywhere under root; an element that is present but
        // empty gives "", not null.
        return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
    }

    private static String[] values(Element root, String tag, String attribute)
    {
        NodeList l = root.getElementsByTagName(tag);
        String[] v = new String[l.getLength()];
        for (int i = 0; i < v.length; i++)
        {
            // One value per matching element in document order; an element lacking the attribute
            // contributes "".
            v[i] = ((Element) l.item(i)).getAttribute(attribute);
        }
        return v;
    }

    private static PatchComponent[] components(Element root, String tag)
    {
        // Both arrays come from the same tag lookup, so they have equal length and index i pairs
        // each id with its own version.
        String[] ids = values(root, tag, "id");
        String[] versions = values(root, tag, "version");
        PatchComponent[] c = new PatchComponent[ids.length];
        for (int i = 0; i < c.length; i++)
        {
            c[i] = new PatchComponent(ids[i], versions[i]);
        }
        return c;
    }

    /**
     * The getters hand out the internal arrays themselves, so callers share them with this object.
     */
    public String[] getCoreqOneOffs()
    {
        return coreqs;
    }

    public String getFormatCreationDate()
    {
        return creationDate;
    }

    public String getMinOPatchVersion()
    {
        return minOPatchVersion;
    }

    public String[] getOverLayOneOffs()
    {
        return overlays;
    }

    /** The unique patch id. */
    public String getPSENumber()
    {
        return uniqueID;
    }

    public String getPatchDescription()
    {
        return description;
    }

    public String getPatchLanguage()
    {
        return language;
    }

    /** "oneoff" or "snowball". */
    public String getPatchModel()
    {
        return model;
    }

    public String[] getPrereqBugList()
    {
        return prereqBugs;
    }

    public String[] getPrereqOneOffs()
    {
        return prereqs;
    }

    public WLSPatch[] getWlsPrereqOneOffs()
    {
        return wlsPrereqs;
    }

    public boolean isTranslatable()
    {
        return translatable;
    }
}
