package oracle.opatch.oplan.oplan;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The plan engine's own version, the first line of the resource version.txt beside this class.
 */
public class OPlan
{

    public static String getVersionInfo() throws Exception
    {
        BufferedReader br = new BufferedReader(new InputStreamReader(OPlan.class.getResourceAsStream("version.txt"), "UTF-8"));
        try
        {
            // Only the first line is read, with its surrounding blank space trimmed.
            return br.readLine().trim();
        }
        finally
        {
            br.close();
        }
    }
}
