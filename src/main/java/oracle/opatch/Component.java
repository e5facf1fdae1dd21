package oracle.opatch;

public class Component
{

    public String name;

    public String version;

    public Component()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
