/*
 * Stand-in for the patch model of the system-model library (outside code): a single patch, alone
 * or as a sub-patch of a bundle with the kinds of home it targets ("crs", "rac").
 */
package model.patchmodel;

import java.util.ArrayList;
import java.util.List;

public class GenericSingletonPatch extends PatchPackage
{
    private List<String> targets = new ArrayList<String>();

    public GenericSingletonPatch(String patchId, String patchLocation)
    {
        super(patchId, patchLocation, PatchType.SINGLETON);
    }

    public List<String> getTargets()
    {
        return targets;
    }
}
