/*
 * Extracts a zip archive into a directory and reports the archive's top-level directory name,
 * which it takes from the leading path segment of the first entry.
 */
package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtilities
{

    /**
     * Extract zip into destDir and return the name of the top-level directory inside it (the
     * first path segment of the first entry). RuntimeException on failure or an empty zip.
     */
    public static String unzip(String zip, String destDir)
    {
        String top = null;
        try
        {
            ZipFile zf = new ZipFile(zip);
            try
            {
                Enumeration<? extends ZipEntry> entries = zf.entries();
                while (entries.hasMoreElements())
                {
                    ZipEntry entry = entries.nextElement();
                    String name = entry.getName();
                    // Only the first entry sets top: for an entry named patch/etc/config.xml it is
                    // patch, and later entries under other roots leave it unchanged.
                    if (top == null)
                        top = name.split("/")[0];
                    File f = new File(destDir, name);
                    if (entry.isDirectory())
                    {
                        f.mkdirs();
                        continue;
                    }
                    // Parents are also created for file entries, since an archive may list a file
                    // before its directory entry or leave that entry out.
                    f.getParentFile().mkdirs();
                    InputStream in = zf.getInputStream(entry);
                    try
                    {
                        // Files already at the destination are overwritten.
                        Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    finally
                    {
                        in.close();
                    }
                }
            }
            finally
            {
                zf.close();
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException("Failed to unzip \"" + zip + "\": " + e.getMessage(), e);
        }
        // top stays null only when the loop saw no entries.
        if (top == null)
            throw new RuntimeException("The zip file \"" + zip + "\" is empty.");
        return top;
    }
}
