package oracle.opatch;

/**
 * A component a patch requires or may touch, by id and version.
 */
public class PatchComponent
{
    private String id;
    private String version;

    /**
     * Both values are kept as given. version is "" when the metadata omits it.
     */
    public PatchComponent(String id, String version)
    {
        this.id = id;
        this.version = version;
    }

    public String getID()
    {
        return id;
    }

    public String getVersion()
    {
        return version;
    }
}
