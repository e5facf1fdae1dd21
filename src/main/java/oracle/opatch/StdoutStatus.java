package oracle.opatch;

/**
 * Receives the result of a command that SystemCall ran, e.g. to log a make's output.
 */
public interface StdoutStatus
{
    /**
     * Called once the command has finished, with its return code and both outputs.
     */
    void printStdout(SystemCall.ExecReturn ret);
}
