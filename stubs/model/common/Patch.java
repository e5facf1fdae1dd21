/*
 * Stand-in for the system model (outside code): an installed interim patch of a home. JAXB bean of
 * the saved inventory (xsi:type "patch"); every property has a getter and a setter so it is saved.
 */
package model.common;

import java.util.ArrayList;
import java.util.List;

public class Patch
{
    private String patchID;
    private String uniquePatchID;
    private String patchDescription;
    private String appliedDate;
    private String creationDate;
    private String patchLanguage;
    private String minimumOPatchVersion;
    private String patchType;
    private boolean rollbackable;
    private boolean sqlPatch;
    private String sqlPatchDatabaseStartupMode;
    private String constituent;
    private List<FlexibleDataType> bug = new ArrayList<FlexibleDataType>();
    private List<FlexibleDataType> requiredComponent = new ArrayList<FlexibleDataType>();
    private List<FlexibleDataType> optionalComponent = new ArrayList<FlexibleDataType>();
    private List<FlexibleDataType> osPlatform = new ArrayList<FlexibleDataType>();
    private List<String> prereqPatch = new ArrayList<String>();
    private List<String> wlsPrereqPatch = new ArrayList<String>();
    private List<String> prereqBug = new ArrayList<String>();
    private List<String> overlayPatch = new ArrayList<String>();
    private List<String> coreqPatch = new ArrayList<String>();
    private List<String> executable = new ArrayList<String>();
    private List<String> file = new ArrayList<String>();
    private ArrayList<String> patchAction = new ArrayList<String>();

    public Patch()
    {
    }

    public String getPatchID()
    {
        return patchID;
    }

    public void setPatchID(String patchID)
    {
        this.patchID = patchID;
    }

    public String getUniquePatchID()
    {
        return uniquePatchID;
    }

    public void setUniquePatchID(String uniquePatchID)
    {
        this.uniquePatchID = uniquePatchID;
    }

    public String getPatchDescription()
    {
        return patchDescription;
    }

    public void setPatchDescription(String patchDescription)
    {
        this.patchDescription = patchDescription;
    }

    public String getAppliedDate()
    {
        return appliedDate;
    }

    public void setAppliedDate(String appliedDate)
    {
        this.appliedDate = appliedDate;
    }

    public String getCreationDate()
    {
        return creationDate;
    }

    public void setCreationDate(String creationDate)
    {
        this.creationDate = creationDate;
    }

    public String getPatchLanguage()
    {
        return patchLanguage;
    }

    public void setPatchLanguage(String patchLanguage)
    {
        this.patchLanguage = patchLanguage;
    }

    public String getMinimumOPatchVersion()
    {
        return minimumOPatchVersion;
    }

    public void setMinimumOPatchVersion(String minimumOPatchVersion)
    {
        this.minimumOPatchVersion = minimumOPatchVersion;
    }

    public String getPatchType()
    {
        return patchType;
    }

    public void setPatchType(String patchType)
    {
        this.patchType = patchType;
    }

    public boolean isRollbackable()
    {
        return rollbackable;
    }

    public void setRollbackable(boolean rollbackable)
    {
        this.rollbackable = rollbackable;
    }

    public boolean isSqlPatch()
    {
        return sqlPatch;
    }

    public void setSqlPatch(boolean sqlPatch)
    {
        this.sqlPatch = sqlPatch;
    }

    public String getSqlPatchDatabaseStartupMode()
    {
        return sqlPatchDatabaseStartupMode;
    }

    public void setSqlPatchDatabaseStartupMode(String sqlPatchDatabaseStartupMode)
    {
        this.sqlPatchDatabaseStartupMode = sqlPatchDatabaseStartupMode;
    }

    public String getConstituent()
    {
        return constituent;
    }

    public void setConstituent(String constituent)
    {
        this.constituent = constituent;
    }

    public List<FlexibleDataType> getBug()
    {
        return bug;
    }

    public void setBug(List<FlexibleDataType> bug)
    {
        this.bug = bug;
    }

    public List<FlexibleDataType> getRequiredComponent()
    {
        return requiredComponent;
    }

    public void setRequiredComponent(List<FlexibleDataType> requiredComponent)
    {
        this.requiredComponent = requiredComponent;
    }

    public List<FlexibleDataType> getOptionalComponent()
    {
        return optionalComponent;
    }

    public void setOptionalComponent(List<FlexibleDataType> optionalComponent)
    {
        this.optionalComponent = optionalComponent;
    }

    public List<FlexibleDataType> getOsPlatform()
    {
        return osPlatform;
    }

    public void setOsPlatform(List<FlexibleDataType> osPlatform)
    {
        this.osPlatform = osPlatform;
    }

    public List<String> getPrereqPatch()
    {
        return prereqPatch;
    }

    public void setPrereqPatch(List<String> prereqPatch)
    {
        this.prereqPatch = prereqPatch;
    }

    public List<String> getWlsPrereqPatch()
    {
        return wlsPrereqPatch;
    }

    public void setWlsPrereqPatch(List<String> wlsPrereqPatch)
    {
        this.wlsPrereqPatch = wlsPrereqPatch;
    }

    public List<String> getPrereqBug()
    {
        return prereqBug;
    }

    public void setPrereqBug(List<String> prereqBug)
    {
        this.prereqBug = prereqBug;
    }

    public List<String> getOverlayPatch()
    {
        return overlayPatch;
    }

    public void setOverlayPatch(List<String> overlayPatch)
    {
        this.overlayPatch = overlayPatch;
    }

    public List<String> getCoreqPatch()
    {
        return coreqPatch;
    }

    public void setCoreqPatch(List<String> coreqPatch)
    {
        this.coreqPatch = coreqPatch;
    }

    public List<String> getExecutable()
    {
        return executable;
    }

    public void setExecutable(List<String> executable)
    {
        this.executable = executable;
    }

    public List<String> getFile()
    {
        return file;
    }

    public void setFile(List<String> file)
    {
        this.file = file;
    }

    public ArrayList<String> getPatchAction()
    {
        return patchAction;
    }

    public void setPatchAction(ArrayList<String> patchAction)
    {
        this.patchAction = patchAction;
    }
}
