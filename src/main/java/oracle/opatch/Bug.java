package oracle.opatch;

/**
 * A bug fixed by a patch: its id and its description.
 */
public class Bug
{
    private String id;
    private String desc;

    /**
     * Both values are stored as given, without checks.
     */
    public Bug(String id, String desc)
    {
        this.id = id;
        this.desc = desc;
    }

    public String getBugID()
    {
        return id;
    }

    public String getDesc()
    {
        return desc;
    }
}
