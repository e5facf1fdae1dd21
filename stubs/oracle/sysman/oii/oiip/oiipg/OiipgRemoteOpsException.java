/*
 * Stand-in for the installer's checked exception OiipgRemoteOpsException.
 */
package oracle.sysman.oii.oiip.oiipg;

public class OiipgRemoteOpsException extends Exception
{
    public OiipgRemoteOpsException(String message)
    {
        super(message);
    }
}
