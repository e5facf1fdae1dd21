package oracle.opatch.opatchprereq;

public class OPatchChecks
{
}
