package oracle.opatch.opatchprereq;

public class PrereqResult
{

    public PrereqResult.ExecuteStatus getResult()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public enum ExecuteStatus
    {
        FAILED;
    }
}
