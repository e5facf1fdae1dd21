package oracle.opatch;

/** 
 * This class is to represent a component in inventory. 
 */
public class InventoryComponent extends Component implements Comparable
{
    // The external component name 
    String externalName;

    private InventoryComponent(){}

    /**
     * Sets the inherited name and version fields along with the human readable name.
     */
    public InventoryComponent(String name, String externalName, String version)
    {
        this.name = name;
        this.version = version;
        this.externalName = externalName;
    }


    /**
     * @return The human readable component name.
     */
    public String getExternalName()
    {
        return externalName;
    }

    /** 
     *  How to display an inventory component. 
     */ 
    public String toString(){
        return null;
    }
      
    /**
     * Orders by name, then by version.
     */
    public int compareTo(Object obj)
    {
        InventoryComponent ic = (InventoryComponent) obj;
        int ret = name.compareTo(ic.name);
        return ret != 0 ? ret : version.compareTo(ic.version);
    }

    public static void main(String[] argv)
    {
        String name = "oracle.rdbms.ds";
        String exName = "Oracle Relational Database DS Component";
        String version = "9.0.2.0.1";
        InventoryComponent ic1 = new InventoryComponent(name, exName, version);
        name = "oracle.server";
        InventoryComponent ic2 = new InventoryComponent(name, exName, version);
        if (ic1.compareTo(ic2) == 0)
        {
            System.out.println("Two components are equals using compareTo()");
        }
        System.out.println(ic1.toString());
        System.out.println(ic2.toString());

    }
}
