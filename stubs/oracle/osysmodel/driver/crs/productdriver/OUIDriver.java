package oracle.osysmodel.driver.crs.productdriver;

import java.io.File;

public class OUIDriver
{

    public static String checkFileOwner(File a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
