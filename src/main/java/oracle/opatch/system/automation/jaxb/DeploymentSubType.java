/*
 * Enumerates deployment sub-types; ROLLING_UPGRADE is its only constant.
 */
package oracle.opatch.system.automation.jaxb;

public enum DeploymentSubType
{
    ROLLING_UPGRADE;
}
