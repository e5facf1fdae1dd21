package oracle.opatch;

import java.io.File;

/**
 * The patching model of a home.
 */
public class PatchingModel
{
    /**
     * 1 for "oneoff" (the default), 2 for "snowball", 0 for any other value of patching_model in
     * <OH>/inventory/home.properties.
     */
    public static int returnModelCode(String oh)
    {
        // A home without the key reads as "oneoff", so it gives 1, not 0. The comparisons are
        // case-sensitive.
        String model = InventorySessionManager.readProperties(
            new File(oh, "inventory" + File.separator + "home.properties")).getProperty("patching_model", "oneoff");
        if (model.equals("oneoff"))
        {
            return 1;
        }
        return model.equals("snowball") ? 2 : 0;
    }
}
