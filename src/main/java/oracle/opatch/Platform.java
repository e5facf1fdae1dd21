package oracle.opatch;

/**
 * A platform a patch supports: its id and description.
 */
public class Platform
{
    private String id;
    private String desc;

    /**
     * Neither value is checked, so either getter may return null.
     */
    public Platform(String id, String desc)
    {
        this.id = id;
        this.desc = desc;
    }

    public String getDesc()
    {
        return desc;
    }

    public String getID()
    {
        return id;
    }
}
