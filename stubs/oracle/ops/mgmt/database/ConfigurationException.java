/*
 * Stand-in for the clusterware libraries' checked exception ConfigurationException.
 */
package oracle.ops.mgmt.database;

public class ConfigurationException extends Exception
{
    public ConfigurationException(String message)
    {
        super(message);
    }
}
