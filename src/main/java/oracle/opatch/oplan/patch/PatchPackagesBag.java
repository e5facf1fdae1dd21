package oracle.opatch.oplan.patch;

import java.util.ArrayList;
import java.util.List;
import model.patchmodel.Bundle;
import model.patchmodel.GenericSingletonPatch;
import model.patchmodel.PatchPackage;

/**
 * The patch packages handed to the plan.
 */
public class PatchPackagesBag
{
    /**
     * Packages stay in the order they were added. getPatchPackages hands out this list itself, so
     * changes made through it change the bag.
     */
    private List<PatchPackage> packages = new ArrayList<PatchPackage>();

    public void add(PatchPackage pp)
    {
        packages.add(pp);
    }

    public List<PatchPackage> getPatchPackages()
    {
        return packages;
    }

    /**
     * The sub-patches of the bag's bundles that target the given kind of home, in bundle order.
     */
    public List<GenericSingletonPatch> getPatchesForTargetType(ApplicabilityTarget.OPlanRecognizedApplicabilityTarget target)
    {
        List<GenericSingletonPatch> patches = new ArrayList<GenericSingletonPatch>();
        for (PatchPackage pp : packages)
        {
            // Only bundles carry sub-patches; any other package adds nothing here.
            if (!(pp instanceof Bundle))
                continue;
            for (GenericSingletonPatch sub : ((Bundle)pp).getSubPatches())
            {
                // Matched on the enum constant's name, so a target must be spelled exactly as that
                // name. No match gives an empty list, never null.
                if (sub.getTargets().contains(target.name()))
                    patches.add(sub);
            }
        }
        return patches;
    }
}
