package oracle.opatch.oplan.oplan;

public class OPlan
{

    public static String getVersionInfo()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
