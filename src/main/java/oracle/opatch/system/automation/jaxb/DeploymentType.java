/*
 * Enumerates deployment types; IN_PLACE is its only constant.
 */
package oracle.opatch.system.automation.jaxb;

public enum DeploymentType
{
    IN_PLACE;
}
