/*
 * Stand-in for the system model (outside code): an installed home. The same bean is the home of a
 * saved inventory (oracle.opatch.InventoryInstance, written and read with JAXB) and the home entity
 * of a system configuration.
 */
package model.common;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlTransient;

import model.BaseClass;

public class OracleHome extends BaseClass
{
    private String path;
    private String patchingModel;
    private String inventoryLocation;
    private String homeType;
    private String owner;
    private boolean isShared;
    private String oracleBaseLocation;
    private List<Host> hosts = new ArrayList<Host>();
    private List topLevelOUI = new ArrayList();

    public OracleHome()
    {
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getPatchingModel()
    {
        return patchingModel;
    }

    public void setPatchingModel(String patchingModel)
    {
        this.patchingModel = patchingModel;
    }

    public String getInventoryLocation()
    {
        return inventoryLocation;
    }

    public void setInventoryLocation(String inventoryLocation)
    {
        this.inventoryLocation = inventoryLocation;
    }

    /** "crs" for a clusterware home, "rac" for a database home, anything else otherwise. */
    public String getHomeType()
    {
        return homeType;
    }

    public void setHomeType(String homeType)
    {
        this.homeType = homeType;
    }

    public String getOwner()
    {
        return owner;
    }

    public void setOwner(String owner)
    {
        this.owner = owner;
    }

    public boolean getIsShared()
    {
        return isShared;
    }

    public void setIsShared(boolean isShared)
    {
        this.isShared = isShared;
    }

    public String getOracleBaseLocation()
    {
        return oracleBaseLocation;
    }

    public void setOracleBaseLocation(String oracleBaseLocation)
    {
        this.oracleBaseLocation = oracleBaseLocation;
    }

    @XmlTransient
    public List<Host> getHosts()
    {
        return hosts;
    }

    /** The home's top-level components (OUIComponent); the first gives the home's version. */
    @XmlTransient
    public List getTopLevelOUI()
    {
        return topLevelOUI;
    }

    public void setTopLevelOUI(List topLevelOUI)
    {
        this.topLevelOUI = topLevelOUI;
    }
}
