/*
 * Stand-in for the patch model of the system-model library (outside code): a bundle marked as a
 * system patch (bundle.xml with system="true").
 */
package model.patchmodel;

import java.util.List;

public class EngineeredSystemPatch extends Bundle
{
    public EngineeredSystemPatch(String patchId, String patchLocation, List<GenericSingletonPatch> subPatches)
    {
        super(patchId, patchLocation, PatchType.SYSTEM_PATCH, subPatches);
    }
}
