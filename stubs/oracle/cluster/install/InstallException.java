/*
 * Stand-in for the clusterware libraries' checked exception InstallException.
 */
package oracle.cluster.install;

public class InstallException extends Exception
{
    public InstallException(String message)
    {
        super(message);
    }
}
