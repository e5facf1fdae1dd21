/*
 * Stand-in for the patch model of the system-model library (outside code): a patch package read
 * from a directory, i.e. a bundle of patches or a single patch.
 */
package model.patchmodel;

public class PatchPackage
{
    private String patchId;
    private String patchLocation;
    private PatchType patchType;

    public PatchPackage(String patchId, String patchLocation, PatchType patchType)
    {
        this.patchId = patchId;
        this.patchLocation = patchLocation;
        this.patchType = patchType;
    }

    public String getPatchId()
    {
        return patchId;
    }

    /** Absolute, normalised directory of the package. */
    public String getPatchLocation()
    {
        return patchLocation;
    }

    public PatchType getPatchType()
    {
        return patchType;
    }
}
