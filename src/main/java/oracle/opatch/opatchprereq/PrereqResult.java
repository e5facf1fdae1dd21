package oracle.opatch.opatchprereq;

/**
 * The outcome of one prerequisite check: passed or failed, and a message that says what was
 * found (for a failure: what failed, one line per finding).
 */
public class PrereqResult
{
    private PrereqResult.ExecuteStatus result;
    private String message;

    public PrereqResult(PrereqResult.ExecuteStatus result, String message)
    {
        this.result = result;
        this.message = message;
    }

    /** FAILED when the message holds findings, else PASSED with the given message. */
    static PrereqResult of(StringBuffer findings, String passMessage)
    {
        // An empty buffer means the check passed. The findings are trimmed, so a failure text
        // never starts or ends with blank space.
        return findings.length() > 0 ? new PrereqResult(ExecuteStatus.FAILED, findings.toString().trim())
                                     : new PrereqResult(ExecuteStatus.PASSED, passMessage);
    }

    public PrereqResult.ExecuteStatus getResult()
    {
        return result;
    }

    public String getMessage()
    {
        return message;
    }

    public enum ExecuteStatus
    {
        PASSED, FAILED;
    }
}
