package oracle.opatch.oplan.patch;

/**
 * The kinds of home a sub-patch of a bundle targets; the names are those of bundle.xml and of
 * OracleHome.getHomeType().
 */
public class ApplicabilityTarget
{

    public enum OPlanRecognizedApplicabilityTarget
    {
        /**
         * Lowercase names, because callers use valueOf with lowercased home types.
         */
        crs, rac;
    }
}
