package oracle.opatch.opatchprereq;

import java.util.HashSet;

import oracle.opatch.ConflictDetectable;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;

/**
 * Finds the files that patches share.
 */
public class ConflictHandler
{

    public ConflictHandler()
    {
    }

    /**
     * The files (or keys) the installed patch touches: the files it copied and what its
     * conflict-detectable plug-in actions touch.
     */
    static HashSet filesTouched(String oracleHomePath, OneOffEntry oneoff)
    {
        HashSet touched = new HashSet();
        String[][] files = oneoff.getFilesTouched();
        for (int i = 0; i < files.length; i++)
        {
            touched.add(files[i][0]);
        }
        PatchAction[] actions = oneoff.getPatchActions();
        for (int i = 0; i < actions.length; i++)
        {
            if (actions[i] instanceof ConflictDetectable
                && ((ConflictDetectable) actions[i]).conflictDetectable(oracleHomePath))
            {
                String[] f = ((ConflictDetectable) actions[i]).filesTouched(oracleHomePath);
                for (int j = 0; j < f.length; j++)
                {
                    touched.add(f[j]);
                }
            }
        }
        return touched;
    }

    /** True when one of the installed patches oneoffs touches one of the files. */
    public static boolean isFileConflict(String oracleHomePath, OneOffEntry[] oneoffs, String[] files)
    {
        for (int i = 0; i < oneoffs.length; i++)
        {
            HashSet touched = filesTouched(oracleHomePath, oneoffs[i]);
            for (int j = 0; j < files.length; j++)
            {
                if (touched.contains(files[j]))
                {
                    return true;
                }
            }
        }
        return false;
    }
}
