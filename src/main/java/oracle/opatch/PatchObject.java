package oracle.opatch;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The patch in a directory: its metadata (<patch>/etc/config/patch.xml), its actions
 * (<patch>/etc/config/actions.xml) and its payload (<patch>/files). Formats in README.md.
 */
public class PatchObject
{
    /** Tags of the actions the tool carries out itself; every other tag names a plug-in action. */
    static final List CORE_ACTIONS = Arrays.asList(new String[]{"copy", "jar", "make"});

    /**
     * One entry of actions.xml: the component it belongs to, its tag, its attribute names and
     * values (parallel lists, in document order), its line and its text.
     */
    public static class ActionEntry
    {
        public PatchComponent component;
        public String tag;
        /**
         * names and values share indexes, so always add to both together.
         */
        public ArrayList names = new ArrayList();
        public ArrayList values = new ArrayList();
        public int line;
        public String raw;
    }

    private String filesLoc;
    private PatchInventory inv;
    private ArrayList actionEntries = new ArrayList();
    private ArrayList coreActions;
    private ArrayList normalPluginActions;
    private ArrayList delayedPluginActions;
    private String cookedPatchID;
    private PreReadMeAction preReadMeAction;
    private PreScriptAction preScriptAction;
    private InitReadMeAction initReadMeAction;
    private InitScriptAction initScriptAction;
    private PostReadMeAction postReadMeAction;
    private PostScriptAction postScriptAction;

    /** Reads the patch in the directory patchLoc; a directory that holds no patch gives a RuntimeException. */
    public PatchObject(String patchLoc)
    {
        // A patch directory keeps its metadata under etc/config, unlike an installed record.
        this(new File(patchLoc, "etc" + File.separator + "config"), patchLoc + File.separator + "files");
    }

    /** Reads the patch.xml and actions.xml in configDir; the payload is at filesLoc. */
    PatchObject(File configDir, String filesLoc)
    {
        File xml = new File(configDir, "patch.xml");
        if (!xml.isFile())
        {
            throw new RuntimeException("No patch found: " + xml + " does not exist.");
        }
        this.filesLoc = filesLoc;
        inv = new PatchInventory(xml);
        File actions = new File(configDir, "actions.xml");
        // actions.xml is optional. Without it the patch has no actions of any kind.
        if (actions.isFile())
        {
            // Must run after patch.xml is read, because findComponent matches against its
            // component lists.
            readActions(actions);
        }
    }

    private void readActions(File xml)
    {
        try
        {
            SAXParserFactory.newInstance().newSAXParser().parse(xml, new DefaultHandler()
            {
                Locator locator;
                PatchComponent component;

                public void setDocumentLocator(Locator l)
                {
                    locator = l;
                }

                public void startElement(String uri, String local, String tag, Attributes atts)
                {
                    // Entries are recorded only inside a component element; elements outside one
                    // are ignored.
                    if (tag.equals("component"))
                    {
                        component = findComponent(atts.getValue("id"), atts.getValue("version"));
                    }
                    else if (component != null)
                    {
                        ActionEntry e = new ActionEntry();
                        e.component = component;
                        e.tag = tag;
                        // The line the parser reports for the element, where its start tag ends.
                        // Error messages use it.
                        e.line = locator.getLineNumber();
                        StringBuffer raw = new StringBuffer("<").append(tag);
                        for (int i = 0; i < atts.getLength(); i++)
                        {
                            e.names.add(atts.getQName(i));
                            e.values.add(atts.getValue(i));
                            raw.append(' ').append(atts.getQName(i)).append("=\"");
                            // Values are escaped again so raw is well-formed XML. & is replaced
                            // first so that the later replacements are not escaped twice.
                            raw.append(atts.getValue(i).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"));
                            raw.append('"');
                        }
                        // raw is always self-closing, so any text or children of the element are
                        // not kept.
                        e.raw = raw.append("/>").toString();
                        actionEntries.add(e);
                    }
                }

                public void endElement(String uri, String local, String tag)
                {
                    if (tag.equals("component"))
                    {
                        // The end of any component clears the scope, so the end of an inner
                        // component also ends the outer one.
                        component = null;
                    }
                }
            });
        }
        catch (Exception e)
        {
            throw new RuntimeException("Cannot read the patch actions " + xml + ": " + e.getMessage());
        }
    }

    /** The required or optional component of that id, else a new one. */
    private PatchComponent findComponent(String id, String version)
    {
        // Required components are searched first, so an id in both lists resolves to the required
        // one.
        PatchComponent[][] lists = {inv.required, inv.optional};
        for (int i = 0; i < lists.length; i++)
        {
            for (int j = 0; j < lists[i].length; j++)
            {
                if (lists[i][j].getID().equals(id))
                {
                    return lists[i][j];
                }
            }
        }
        // An id in neither list gets a new object for each component element naming it, with the
        // version given there.
        return new PatchComponent(id, version);
    }

    /** The entries of actions.xml (ActionEntry), in document order. */
    public ArrayList getActionEntries()
    {
        return actionEntries;
    }

    /**
     * The core actions (CopyAction, JarAction, MakeAction) of the entries tagged copy, jar and
     * make, in document order; built once. A missing attribute gives a RuntimeException naming
     * the line.
     */
    public ArrayList getCoreActions()
    {
        // Built once. Later calls return the same list, so changes a caller makes to it persist.
        if (coreActions != null)
        {
            return coreActions;
        }
        ArrayList actions = new ArrayList();
        for (int i = 0; i < actionEntries.size(); i++)
        {
            ActionEntry e = (ActionEntry) actionEntries.get(i);
            PatchAction action = null;
            if (e.tag.equals("copy"))
            {
                action = new CopyAction(e.component, attribute(e, "file"), e.line);
            }
            else if (e.tag.equals("jar"))
            {
                // JarAction takes its line as an Integer; the other two take an int.
                action = new JarAction(e.component, attribute(e, "jarName"), attribute(e, "path"),
                                       attribute(e, "className"), Integer.valueOf(e.line));
            }
            else if (e.tag.equals("make"))
            {
                action = new MakeAction(e.component, attribute(e, "makefile"), attribute(e, "target"), e.line);
            }
            // Plug-in tags give no core action and are skipped here.
            if (action != null)
            {
                action.setRawActionEntry(e.raw);
                actions.add(action);
            }
        }
        coreActions = actions;
        return coreActions;
    }

    private String attribute(ActionEntry e, String name)
    {
        // The first matching name is used. An empty value is accepted; only a missing attribute
        // throws.
        int k = e.names.indexOf(name);
        if (k < 0)
        {
            throw new RuntimeException("Patch " + getPatchID() + ": the " + e.tag + " action at line " + e.line
                                       + " has no attribute \"" + name + "\"");
        }
        return (String) e.values.get(k);
    }

    /**
     * Builds the plug-in actions once: for each entry whose tag is not a core action, an
     * oracle.opatch.opatchactions.<tag>Action made from the entry's attributes plus the pair
     * PATCH_FILES_LOCATION_TAG = <patch>/files; delayed="true" puts it in the delayed list.
     */
    private void buildPluginActions()
    {
        // Both lists are assigned together, so checking one is enough.
        if (normalPluginActions != null)
        {
            return;
        }
        ArrayList normal = new ArrayList();
        ArrayList delayed = new ArrayList();
        for (int i = 0; i < actionEntries.size(); i++)
        {
            ActionEntry e = (ActionEntry) actionEntries.get(i);
            if (CORE_ACTIONS.contains(e.tag))
            {
                continue;
            }
            // Copies, so the added pair does not enter the entry that getActionEntries shares.
            ArrayList names = new ArrayList(e.names);
            ArrayList values = new ArrayList(e.values);
            names.add("PATCH_FILES_LOCATION_TAG");
            values.add(filesLoc);
            PatchAction action;
            try
            {
                // The tag is used as written, so it is case-sensitive. Tag foo needs
                // oracle.opatch.opatchactions.fooAction with a (PatchComponent, ArrayList,
                // ArrayList, Integer) constructor.
                action = (PatchAction) Class.forName("oracle.opatch.opatchactions." + e.tag + "Action")
                    .getConstructor(PatchComponent.class, ArrayList.class, ArrayList.class, Integer.class)
                    .newInstance(e.component, names, values, Integer.valueOf(e.line));
            }
            catch (InvocationTargetException ex)
            {
                // A constructor that throws is reported with its own message.
                throw new RuntimeException("Patch " + getPatchID() + ": the action at line " + e.line
                                           + " is not valid: " + ex.getCause().getMessage());
            }
            catch (Exception ex)
            {
                // Any other failure is reported as an unknown action: missing class or
                // constructor, no access, or a class that is not a PatchAction.
                throw new RuntimeException("Patch " + getPatchID() + ": unknown action \"" + e.tag
                                           + "\" at line " + e.line);
            }
            action.setRawActionEntry(e.raw);
            // Only the exact value "true" delays. Both lists keep document order.
            int k = e.names.indexOf("delayed");
            (k >= 0 && "true".equals(e.values.get(k)) ? delayed : normal).add(action);
        }
        // Assigned only after every entry is built, so a throw leaves both unset and the next call
        // builds again.
        normalPluginActions = normal;
        delayedPluginActions = delayed;
    }

    public ListIterator getAllDelayedPluginActions()
    {
        buildPluginActions();
        return delayedPluginActions.listIterator();
    }

    public ListIterator getAllNormalPluginActions()
    {
        buildPluginActions();
        return normalPluginActions.listIterator();
    }

    /** The storage id of this patch in the current run; null until the run sets it. */
    public String getCookedPatchID()
    {
        return cookedPatchID;
    }

    public void setCookedPatchID(String cookedPatchID)
    {
        this.cookedPatchID = cookedPatchID;
    }

    /** The components the patch requires. */
    public PatchComponent[] getPatchComponents()
    {
        // Only the required components; optional ones are not included.
        return inv.required;
    }

    public String getPatchID()
    {
        return inv.patchID;
    }

    public PatchInventory getPatchInventory()
    {
        return inv;
    }

    public boolean isPortalPatch()
    {
        return inv.portal;
    }

    public void setInitReadMeAction(InitReadMeAction a)
    {
        initReadMeAction = a;
    }

    public void setInitScriptAction(InitScriptAction a)
    {
        initScriptAction = a;
    }

    public void setPostReadMeAction(PostReadMeAction a)
    {
        postReadMeAction = a;
    }

    public void setPostScriptAction(PostScriptAction a)
    {
        postScriptAction = a;
    }

    public void setPreReadMeAction(PreReadMeAction a)
    {
        preReadMeAction = a;
    }

    public void setPreScriptAction(PreScriptAction a)
    {
        preScriptAction = a;
    }

    /** The entry this patch would have once installed in the home oh (no applied date yet). */
    public OneOffEntry toOneOffEntry(String oh) throws ExitOPatchException
    {
        // The empty applied properties give an applied date of "". The entry shares this patch's
        // metadata and cached actions.
        return new OneOffEntry(this, new java.util.Properties());
    }
}
