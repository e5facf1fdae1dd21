package oracle.opatch.opatchprereq;

import oracle.opatch.OneOffEntry;

public class ConflictHandler
{

    public ConflictHandler()
    {
    }

    public static boolean isFileConflict(String a0, OneOffEntry[] a1, String[] a2)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
