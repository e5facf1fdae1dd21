/*
 * Stand-in for the system model (outside code): an id with a description and a version (a bug, a
 * component or a platform of a saved patch). JAXB bean of the saved inventory.
 */
package model.common;

public class FlexibleDataType
{
    private String id;
    private String description;
    private String version;

    public FlexibleDataType()
    {
    }

    public String getDescription()
    {
        return description;
    }

    public String getId()
    {
        return id;
    }

    public String getVersion()
    {
        return version;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }
}
