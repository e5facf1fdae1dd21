package oracle.opatch.oplan.patch;

import java.util.List;
import model.patchmodel.GenericSingletonPatch;
import model.patchmodel.PatchPackage;
import oracle.osysmodel.patchsdk.PatchPackageException;

public class PatchPackagesBag
{

    public void add(PatchPackage a0) throws PatchPackageException
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public List<GenericSingletonPatch> getPatchesForTargetType(ApplicabilityTarget.OPlanRecognizedApplicabilityTarget a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
