package oracle.opatch.opatchprereq;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import oracle.opatch.ConflictDetectable;
import oracle.opatch.OneOffEntry;

/**
 * Finds the files that patches share.
 */
public class ConflictHandler
{

    public ConflictHandler()
    {
    }

    /**
     * The files (or keys) the installed patch touches: what its conflict-detectable core (copy,
     * jar) and plug-in actions touch.
     */
    static HashSet filesTouched(String oracleHomePath, OneOffEntry oneoff)
    {
        // A set, so a file touched by several actions counts once.
        HashSet touched = new HashSet();
        ArrayList actions = new ArrayList(oneoff.getCoreActions());
        actions.addAll(Arrays.asList(oneoff.getPatchActions()));
        for (int i = 0; i < actions.size(); i++)
        {
            // Actions that cannot detect conflicts in this home are left out.
            if (actions.get(i) instanceof ConflictDetectable
                && ((ConflictDetectable) actions.get(i)).conflictDetectable(oracleHomePath))
            {
                String[] f = ((ConflictDetectable) actions.get(i)).filesTouched(oracleHomePath);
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
        // Stops at the first match; names compare by exact string, so one file spelled two ways is
        // not a match.
        for (int i = 0; i < oneoffs.length; i++)
        {
            HashSet touched = filesTouched(oracleHomePath, oneoffs[i]);
            for (int j = 0; j < files.length; j++)
            {
                // Empty oneoffs or files give false.
                if (touched.contains(files[j]))
                {
                    return true;
                }
            }
        }
        return false;
    }
}
