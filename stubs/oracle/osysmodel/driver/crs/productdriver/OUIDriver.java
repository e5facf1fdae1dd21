/*
 * Stand-in for the system model's installer driver: file owner lookup.
 */
package oracle.osysmodel.driver.crs.productdriver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class OUIDriver
{

    /**
     * Owner user name of f; null when f is missing or its owner cannot be read.
     */
    public static String checkFileOwner(File f)
    {
        try
        {
            return f.exists() ? Files.getOwner(f.toPath()).getName() : null;
        }
        catch (IOException e)
        {
            return null;
        }
    }
}
