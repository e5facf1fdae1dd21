package oracle.opatch;

/**
 * A session that can print its usage.
 */
public interface Help
{
    /**
     * Whether help was asked for; displayHelp() prints the usage.
     */
    boolean helpPresent();

    void displayHelp();
}
