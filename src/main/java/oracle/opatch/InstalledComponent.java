/*
 * Holds one installed component (id, name, description, languages, top-level flag and one or more
 * version strings), either read from an inventory entry or built directly from a name and
 * versions. The inventory constructor rejects an entry with no install ID, name, id, description
 * or version by throwing NullPointerException. mergeComponents() folds components that share an id
 * into one whose versions are the union sorted by VERSION_ORDER and whose other fields come from
 * the member with the highest version. compareTo() orders by case-insensitive name and then by
 * version text, and clone() copies the versions array while sharing the language Vector and
 * install ID.
 */
package oracle.opatch;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import oracle.opatch.opatchlogger.OLogger;
import oracle.sysman.oii.oiii.OiiiCompInstallID;
import oracle.sysman.oii.oiii.OiiiInstallCompInvEntry;
import oracle.sysman.oii.oiii.OiiiVersion;

/** 
 * The class to represent an installed Component related to a patch.
 */
public class InstalledComponent implements Cloneable, Comparable
{
    /**
     * Name taken from the install ID; mergeComponents() uses it as the key that groups duplicates.
     */
    private String id;
    private String name;
    private String desc;
    /**
     * One element when built from an inventory entry; after a merge, every version from the merged
     * components, in ascending VERSION_ORDER.
     */
    private String[] versions = new String[0];
    /**
     * Set by the inventory constructor and copied by clone() and mergeComponents(); the
     * name-and-versions constructor leaves it null.
     */
    private String highestVersion;
    /**
     * Filled from the inventory entry's languages; InventoryInstance later casts each element to
     * Locale.
     */
    private Vector langs = new Vector();
    private OiiiCompInstallID compInstallID;
    /**
     * Null for components made by the name-and-versions constructor, which is why clone() checks
     * it before cloning.
     */
    private OiiiInstallCompInvEntry compInvEntry;
    private boolean isTopLevel = false;

    /**
     * Orders dotted versions part by part, numbers as numbers ("9.2.0" before "10.1.0") and before
     * other parts, which compare as text; a version that has more parts comes after its prefix.
     */
    private static final Comparator VERSION_ORDER = new Comparator()
    {
        public int compare(Object v1, Object v2)
        {
            String[] a = ((String) v1).split("\\.");
            String[] b = ((String) v2).split("\\.");
            for (int i = 0; i < a.length && i < b.length; i++)
            {
                // At most 18 digits, so the part always fits in a long and Long.valueOf cannot
                // overflow.
                boolean numA = a[i].matches("\\d{1,18}");
                boolean numB = b[i].matches("\\d{1,18}");
                // Example: "10.1.0" against "9.2.0" compares 10 with 9 as numbers and returns
                // positive, where plain text order would put "10" first; "1a" against "2" returns
                // positive because the numeric part wins.
                int ret = numA && numB ? Long.valueOf(a[i]).compareTo(Long.valueOf(b[i]))
                        : numA != numB ? (numA ? -1 : 1) : a[i].compareTo(b[i]);
                if (ret != 0)
                    return ret;
            }
            // Reached only when one version is a prefix of the other, e.g. "9.2" against "9.2.0"
            // gives 2 - 3 = -1.
            return a.length - b.length;
        }
    };

    /**
     * Sets only name, versions and the top-level flag; id, description, install ID, inventory
     * entry and highest version stay null and languages stay empty.
     */
    public InstalledComponent(String product, String[] versions,
                             boolean isTopLevel)
    {
        this.name = product;
        this.versions = versions;
        this.isTopLevel = isTopLevel;
    }

    /**
     * Used by clone() and mergeComponents(), which assign langs and highestVersion themselves
     * afterwards because this constructor does not set them.
     */
    private InstalledComponent(String id, String name, String desc,
                               String[] versions,
                               OiiiCompInstallID compInst,
                               OiiiInstallCompInvEntry compInvEntry,
                               boolean isTopLevel)
    {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.compInstallID = compInst;
        this.compInvEntry = compInvEntry;
        this.isTopLevel = isTopLevel;
        this.versions = versions;
    }

    public InstalledComponent(OiiiInstallCompInvEntry compInvEntry)
    	throws NullPointerException
    {
        // Each missing input is reported as a NullPointerException rather than producing a
        // half-filled component.
        if(compInvEntry == null) {
            throw new NullPointerException(
            "InstalledComponent::InstallComponent(OiiiCompInvEntry)"+
            " got a null param.");
        }

        this.compInvEntry = compInvEntry;
        compInstallID = compInvEntry.getCompInstallID();
        if (compInstallID == null)
        {
            throw new NullPointerException(
             "InstalledComponent::InstallComponent(OiiiCompInvEntry)"+
                            " got a null OiiiCompInstallID object.");
        }
        name = compInvEntry.getName();
        desc = compInvEntry.getDescription();
        id   = compInstallID!=null?compInstallID.getName():null;
        isTopLevel = compInvEntry.isTopLevel();
        langs = compInvEntry.getLanguages();

        OiiiVersion ver = null;
        ver = compInstallID!=null?compInstallID.getVersion():null;

        // Only when the mini-patchset check passes and the entry carries no patch inventory entry
        // does the highest version come from getHighestCompVersion(); every other path uses the
        // install ID's own version.
        if (OUIInstallInventory.checkIfMiniPatchsetFunctional())
        {
            if (compInvEntry.getPatchInvEntry()!= null)
            {
                highestVersion = ver.getVerString();
            }
            else
            {
                OiiiVersion hver = compInvEntry.getHighestCompVersion();
                // getHighestCompVersion() may return null here, leaving highestVersion null; the
                // null check after this block does not look at highestVersion.
                highestVersion =  hver!=null?hver.getVerString():null;
            }
        }
        else
        {
            highestVersion = ver.getVerString();
        }
        // The component starts with exactly one version; more are added only by mergeComponents().
        versions = new String[1];
        versions[0] =  ver!=null?ver.getVerString():null;

        // The message is logged at debug level before the throw, so the failing values appear in
        // the log as well as in the exception.
        if (name == null || desc == null || versions[0] == null 
             || id == null){
            StringBuffer buff = new StringBuffer(
                  "InstalledComponent::InstallComponent(OiiiCompInvEntry): ");
            buff.append(" either name, id, ver, desc is null: ");
            buff.append(name); 
            buff.append(", ");
            buff.append(id);
            buff.append(", ");
            buff.append(versions[0]);
            buff.append(", ");
            buff.append(desc);
            OLogger.debug(buff);
            throw new NullPointerException(buff.toString());
        }
    }

    public OiiiCompInstallID getCompInstallID()
    {
        return compInstallID;
    }

    public OiiiInstallCompInvEntry getCompInvEntry()
    {
        return compInvEntry;
    }

    public String getID()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public Vector getLanguages(){
        return langs;
    }

    public String getDesc()
    {
        return desc;
    }

    /**
     * Reads only the first element; after mergeComponents() sorts the versions this is the lowest
     * version.
     */
    public String getVersion()
    {
        return versions[0];
    }

   /*
    * Returns the highest version recorded for this component.
    */ 
    public String getHighestVersion()
    {
        return highestVersion;
    }

    public String[] getVersions()
    {
        // Returns the internal array itself, so a caller that changes an element changes this
        // component and what getVersion() reports.
        return versions;
    }


    /**
     * Return the value of isTopLevel. 
     */
     boolean isTopLevel()
     {
         return isTopLevel;
     }

    /**
     * return "true" if isTopLevel is true.
     * return "false", otherwise
     */
     public String getTopLevelDesc()
     {
         // Text form of the flag for output that prints it as a string.
         if (isTopLevel)
             return "true";
         else 
             return "false";
     }
        

   /**
     *  Return a negative integer, zero, or a positive integer as this
     *  object is less than, equal to, or greater than the specified object.
     *  @param obj - The obj to compare.
     */
    public int compareTo(Object obj)
    {
        // Anything that is not an InstalledComponent, including null since instanceof is false for
        // it, sorts before this one with -1.
        if( (obj instanceof InstalledComponent))
        {
            InstalledComponent ic = (InstalledComponent) obj;
            String itsName = ic.getName();
            String itsVer  = ic.getVersion();
            String myName = this.getName();
            String myVer  = this.getVersion();

            // Upper-casing makes the name comparison ignore case, so "oracle.rdbms" and
            // "ORACLE.RDBMS" tie and fall through to the version check.
            myName = myName.toUpperCase();
            itsName = itsName.toUpperCase();
            int ret = myName.compareTo(itsName);
            // Versions compare as plain text here, not with VERSION_ORDER, so "10.1.0" sorts
            // before "9.2.0" because '1' is below '9'.
            if (ret == 0)
                return myVer.compareTo(itsVer);
            else
                return ret;
        }
        else
            return -1; 
    }

    /**
     * The clone method overriding the java.lang.Object.clone()
     *
     * @return the cloned object.
     */
    public Object clone() {
        // Keeps all versions; a component built by the first public constructor has no entry.
        OiiiInstallCompInvEntry compInvEntry = this.compInvEntry == null ? null :
                (OiiiInstallCompInvEntry)this.compInvEntry.clone();
        // The clone gets its own copy of the versions array but shares the install ID object with
        // this component.
        InstalledComponent c = new InstalledComponent(id, name, desc, versions.clone(),
                                                      compInstallID, compInvEntry, isTopLevel);
        // The language Vector is shared, not copied, so changes to it show in both the original
        // and the clone.
        c.langs = langs;
        c.highestVersion = highestVersion;
        return c;
    }


    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append("[InstalledComponent: id= "); buff.append(id);
        buff.append(", name= "); buff.append(name);
        buff.append(", top-level= "); buff.append(isTopLevel);
        buff.append(", desc = "); buff.append(desc);
        buff.append(", versions = (");
        // Every version, the last included, is followed by ", ", e.g. "(9.2.0, 10.1.0, )".
        for (int i=0; i<versions.length; i++)
        {
           String v = versions[i];
           buff.append(v);
           buff.append(", ");
        }
        buff.append(")");
        buff.append("]");

        return buff.toString();

    }
    /**
     * Groups components by id in a TreeMap; a later component with an id already seen is merged
     * into the stored one, so any number of duplicates collapse into a single component for that
     * id.
     */
    static  InstalledComponent[]  mergeComponents(
                 InstalledComponent[] comps)
    {
        try
        {
            TreeMap tree = new TreeMap();

            for (int i = 0 ; i < comps.length; i++)
            {
                InstalledComponent c = comps[i];
                String id = c.getID();
                // The map holds one entry per id, and the stored entry may already be the result
                // of earlier merges.
                if (tree.containsKey(id))
                {
                    InstalledComponent  iden 
                                = (InstalledComponent)tree.get(id);
                	String[] idenVersions = iden.getVersions();
                	String[] thisVersions = c.getVersions();
	                int idenLen = idenVersions.length;
	                int thisLen = thisVersions.length;
                    // The last element is taken as the highest version: a merged array is sorted
                    // ascending, and a component from the inventory constructor has just one
                    // version.
                    String idenHighestVer = idenVersions[idenLen-1];
			        String thisHighestVer = thisVersions[thisLen-1];
                    InstalledComponent highestComp =  c;
                    // Versions compare part by part as numbers; on a tie the component seen later
                    // is kept.
                    if (VERSION_ORDER.compare(idenHighestVer, thisHighestVer) > 0)
                        highestComp = iden;
                    String name = highestComp.getName();
                    String desc = highestComp.getDesc();
                    OiiiCompInstallID compInst 
                              = highestComp.getCompInstallID();
                    // The inventory entry of the highest installed version.
                    OiiiInstallCompInvEntry compInvEntry 
                             = highestComp.getCompInvEntry();
                    boolean isTopLevel = highestComp.isTopLevel();
                    // Duplicate strings are kept, so merging two components that both list "9.2.0"
                    // yields that version twice.
                    int totalLen  = idenLen + thisLen;
                    String[] newVersions = new String[totalLen];
                    for (int j = 0; j < idenLen; j++)
                        newVersions[j] = idenVersions[j];
                    for (int j = 0; j < thisLen; j++)
                        newVersions[idenLen+j] = thisVersions[j];
                    // Sort the versions here by default
				    Arrays.sort(newVersions, VERSION_ORDER);
                    InstalledComponent newComp
                                =   new InstalledComponent(id, name, desc, 
                                                           newVersions, 
                                                           compInst,
                                                           compInvEntry,
                                                           isTopLevel);
                    newComp.langs = highestComp.getLanguages();
                    // highestVersion is copied from the chosen component rather than recomputed
                    // from the merged array.
                    newComp.highestVersion = highestComp.getHighestVersion();
                    // Remove the old one and add newComp there.
                    tree.remove(id);
                    tree.put(id, newComp);
                }
                else
                    tree.put(id, c);
            }
		    int size  = tree.size();
            // With no duplicate ids the input array is returned unchanged and in its original
            // order, not in id order.
            if (size == comps.length)
            {
               // no  duplicate comps 
                return comps;
            }
            else // Duplicates Components
            {
                // The rebuilt array follows the TreeMap's key order, i.e. ascending id by String
                // comparison.
                comps = new InstalledComponent[size];
                Set set = tree.entrySet();
	            Iterator iter = set.iterator();
	            int i = 0;
                while (iter.hasNext())
                {
                    Map.Entry me = (Map.Entry)iter.next();
                    InstalledComponent c = 
                                (InstalledComponent )me.getValue();
                    comps[i] = c;
                    i++;
                }
            }
        }
        catch (Throwable t)
        {
            // Any failure is only logged at debug level, and the method then returns whatever
            // comps holds instead of throwing.
            OLogger.debug("InstalledComponent::mergeComponents(): components not merged: " + t);
        }
        return comps;
    }
    public static void main(String[] args)
   {
   }
 }
