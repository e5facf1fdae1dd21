package oracle.opatch;

/**
 * Fixed names and paths used by OPatch.
 */
public class StringResource
{
    public static final String CENTRAL_LOG_DIR = "cfgtoollogs/opatch";

    public static final String CRSCTL_COMMAND = "bin/crsctl";

    public static final String SRVCTL_COMMAND = "bin/srvctl";

    /**
     * This entry and the next are absolute paths; the command paths above are relative.
     */
    public static final String BIN_PATH = "/bin";

    public static final String USR_BIN_PATH = "/usr/bin";

    /** The script that main writes, runs and deletes to read the environment. */
    public static String getEnvScriptName()
    {
        // The name is fixed, so every run uses the same script file name.
        return "opatch_env.sh";
    }
}
