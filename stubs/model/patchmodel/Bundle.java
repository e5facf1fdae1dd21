/*
 * Stand-in for the patch model of the system-model library (outside code): a bundle, that is a
 * package of sub-patches listed in its bundle.xml.
 */
package model.patchmodel;

import java.util.List;

public class Bundle extends PatchPackage
{
    private List<GenericSingletonPatch> subPatches;

    public Bundle(String patchId, String patchLocation, PatchType patchType, List<GenericSingletonPatch> subPatches)
    {
        super(patchId, patchLocation, patchType);
        this.subPatches = subPatches;
    }

    /** The sub-patches in bundle order. */
    public List<GenericSingletonPatch> getSubPatches()
    {
        return subPatches;
    }
}
