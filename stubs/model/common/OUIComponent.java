/*
 * Stand-in for the system model (outside code): an installed component of a home (a patch set
 * too). JAXB bean of the saved inventory (xsi:type "ouiComponent").
 */
package model.common;

import java.util.ArrayList;
import java.util.List;

public class OUIComponent
{
    private String id;
    private String name;
    private String version;
    private String description;
    private List<String> installedLanguage = new ArrayList<String>();

    public OUIComponent()
    {
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getVersion()
    {
        return version;
    }

    public String getDescription()
    {
        return description;
    }

    public List<String> getInstalledLanguage()
    {
        return installedLanguage;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setInstalledLanguage(List<String> installedLanguage)
    {
        this.installedLanguage = installedLanguage;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }
}
