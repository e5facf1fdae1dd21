package oracle.opatch.oplan;

import model.SystemInstance;
import oracle.opatch.oplan.patch.PatchPackagesBag;
import oracle.opatch.system.automation.jaxb.DeploymentSubType;
import oracle.opatch.system.automation.jaxb.DeploymentType;
import oracle.opatch.system.automation.jaxb.Operation;
import oracle.opatch.system.automation.jaxb.Strategy;

/**
 * What a plan is made of: the system's homes, the operation and the patches. The deployment type,
 * sub-type, strategy and execution mode are kept as given; each has one value.
 */
public class OplanAccess
{
    /**
     * Package-private so that OplanFacade reads these fields directly.
     */
    SystemInstance system;
    DeploymentType deploymentType;
    DeploymentSubType deploymentSubType;
    Operation operation;
    Strategy strategy;
    ExecutionMode mode;
    /**
     * Null until setPatches. Plan generation reads it, so set it before generating a plan.
     */
    PatchPackagesBag patches;

    public OplanAccess(SystemInstance system, DeploymentType deploymentType, DeploymentSubType deploymentSubType,
                       Operation operation, Strategy strategy, ExecutionMode mode)
    {
        this.system = system;
        this.deploymentType = deploymentType;
        this.deploymentSubType = deploymentSubType;
        this.operation = operation;
        this.strategy = strategy;
        this.mode = mode;
    }

    public OplanFacade getOplanFacade()
    {
        // A new facade per call, sharing this access, so a later setPatches call is seen by it.
        return new OplanFacade(this);
    }

    public void setPatches(PatchPackagesBag patches)
    {
        this.patches = patches;
    }
}
