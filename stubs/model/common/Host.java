/*
 * Stand-in for the system model (outside code): a host of the configuration. One node name
 * serves as its host name, name and display name.
 */
package model.common;

import model.BaseClass;

public class Host extends BaseClass
{
    private String name;

    public Host(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public String getNodeName()
    {
        return name;
    }

    public String getHostName()
    {
        return name;
    }

    public String getDisplayName()
    {
        return name;
    }
}
