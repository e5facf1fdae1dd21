package oracle.opatch;

public class StringResource
{

    public static String BIN_PATH;

    public static String CENTRAL_LOG_DIR;

    public static String CRSCTL_COMMAND;

    public static String SRVCTL_COMMAND;

    public static String USR_BIN_PATH;

    public static Object getEnvScriptName()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
