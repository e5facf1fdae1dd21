package oracle.opatch.oplan;

import model.SystemInstance;
import oracle.opatch.oplan.patch.PatchPackagesBag;
import oracle.opatch.system.automation.jaxb.DeploymentSubType;
import oracle.opatch.system.automation.jaxb.DeploymentType;
import oracle.opatch.system.automation.jaxb.Operation;
import oracle.opatch.system.automation.jaxb.Strategy;

public class OplanAccess
{

    public OplanAccess(SystemInstance a0, DeploymentType a1, DeploymentSubType a2, Operation a3, Strategy a4, ExecutionMode a5)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public OplanFacade getOplanFacade()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public void setPatches(PatchPackagesBag a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
