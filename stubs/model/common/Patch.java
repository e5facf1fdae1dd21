package model.common;

import java.util.ArrayList;
import java.util.List;

public class Patch
{

    public Patch()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public List<FlexibleDataType> getBug()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getPatchID()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setAppliedDate(Object a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setBug(List<FlexibleDataType> a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setConstituent(Object a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setCoreqPatch(List<String> a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setCreationDate(Object a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setExecutable(List<String> a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setFile(List<String> a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setMinimumOPatchVersion(Object a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setOptionalComponent(List<FlexibleDataType> a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setOsPlatform(List<FlexibleDataType> a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setOverlayPatch(List<String> a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setPatchAction(ArrayList<String> a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setPatchDescription(Object a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setPatchID(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setPatchLanguage(Object a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setPatchType(Object a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setPrereqBug(List<String> a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setPrereqPatch(List<String> a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setRequiredComponent(List<FlexibleDataType> a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setRollbackable(Object a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setSqlPatch(boolean a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setSqlPatchDatabaseStartupMode(Object a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setUniquePatchID(Object a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setWlsPrereqPatch(List<String> a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
