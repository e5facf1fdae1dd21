package oracle.opatch.oplan.patch;

public class ApplicabilityTarget
{

    public enum OPlanRecognizedApplicabilityTarget
    {
        ;
    }
}
