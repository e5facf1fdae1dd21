package oracle.opatch;

/**
 * A component by name and version.
 */
public class Component
{
    /**
     * Public fields that stay null until the caller sets them.
     */
    public String name;
    public String version;

    public Component()
    {
    }
}
