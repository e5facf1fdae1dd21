package oracle.opatch;

/**
 * Checks the installer version of the current home.
 */
public class OUIVersion
{
    /** The oldest installer version this tool works with. */
    static final String REQUIRED = "10.2";

    /** True when the home's installer version is at least 10.2. */
    public static boolean isOUICompatible()
    {
        return compare(OPatchSDK.getOUIVersion(), REQUIRED) >= 0;
    }

    /**
     * Compares two dotted versions part by part as numbers, a missing part counting as 0
     * ("10.2" = "10.2.0", "9.2" < "10.2"); a version that is not numeric counts as lower.
     */
    static int compare(String v1, String v2)
    {
        // split drops trailing empty strings, so "10.2." compares as "10.2".
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        try
        {
            for (int i = 0; i < Math.max(a.length, b.length); i++)
            {
                int x = i < a.length ? Integer.parseInt(a[i]) : 0;
                int y = i < b.length ? Integer.parseInt(b[i]) : 0;
                if (x != y)
                {
                    return x < y ? -1 : 1;
                }
            }
            return 0;
        }
        catch (NumberFormatException e)
        {
            // Also returned when v2 is not numeric, so compare("x", "x") is -1, not 0.
            return -1;
        }
    }
}
