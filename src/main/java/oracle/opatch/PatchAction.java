package oracle.opatch;

import java.io.File;

/**
 * An action of a patch on one of its components, built from one entry of the patch's
 * actions.xml.
 */
public abstract class PatchAction
{
    protected PatchComponent patchComponent;
    protected int lineNumber;
    /**
     * Set by the reader after construction; null until then.
     */
    private String rawActionEntry;

    protected PatchAction(PatchComponent pc, int lineNumber)
    {
        this.patchComponent = pc;
        this.lineNumber = lineNumber;
    }

    /** The action's entry as it stands in the patch's actions.xml. */
    public String getRawActionEntry()
    {
        return rawActionEntry;
    }

    void setRawActionEntry(String rawActionEntry)
    {
        this.rawActionEntry = rawActionEntry;
    }

    /** Copies the file src to dest when src exists; true when it did. */
    static boolean copyIfExists(File src, File dest)
    {
        // A missing source, or a directory, is not an error. The caller decides from the result.
        if (!src.isFile())
        {
            return false;
        }
        // True only means src was a file when checked. Copy failures are whatever copyFile does
        // with them.
        SystemCall.copyFile(src, dest);
        return true;
    }
}
