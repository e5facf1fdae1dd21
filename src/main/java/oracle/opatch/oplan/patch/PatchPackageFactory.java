package oracle.opatch.oplan.patch;

import java.io.File;
import model.patchmodel.PatchPackage;

public class PatchPackageFactory
{

    public static PatchPackageFactory getInstance()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public PatchPackagesBag getPatchPackageBagInstance()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public PatchPackage getPatchPackageFromDir(File a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
