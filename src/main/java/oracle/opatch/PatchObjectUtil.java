package oracle.opatch;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Helpers on patches and their paths.
 */
public class PatchObjectUtil
{
    /** The path with "/" turned into the platform's separator. */
    public static String getPlatformDependentPath(String path)
    {
        // Only '/' is replaced. A '\' that is already in the path stays as it is, even on a
        // platform whose separator is '/'.
        return path.replace('/', File.separatorChar);
    }

    /**
     * The patch directories at loc: loc itself when it holds a patch, else each sub-directory
     * that holds one, by name; a RuntimeException when there is none.
     */
    public static String[] getPatchLocations(String loc)
    {
        File dir = new File(loc);
        ArrayList patches = new ArrayList();
        if (isPatch(dir))
        {
            patches.add(dir.getPath());
        }
        else
        {
            // listFiles returns null when loc is not a readable directory. The list then stays
            // empty, and the exception below is thrown.
            File[] subs = dir.listFiles();
            if (subs != null)
            {
                // listFiles gives no fixed order, so the sub-directories are sorted by name to
                // make the result the same on every run.
                Arrays.sort(subs);
                for (int i = 0; i < subs.length; i++)
                {
                    if (isPatch(subs[i]))
                    {
                        patches.add(subs[i].getPath());
                    }
                }
            }
        }
        if (patches.isEmpty())
        {
            throw new RuntimeException("No patch found in " + loc + ".");
        }
        return (String[]) patches.toArray(new String[patches.size()]);
    }

    private static boolean isPatch(File dir)
    {
        // A directory counts as a patch only when etc/config/patch.xml under it is a regular file.
        return new File(dir, "etc" + File.separator + "config" + File.separator + "patch.xml").isFile();
    }
}
