/*
 * Stand-in for the clusterware libraries' checked exception ManageableEntityException.
 */
package oracle.cluster.common;

public class ManageableEntityException extends Exception
{
}
