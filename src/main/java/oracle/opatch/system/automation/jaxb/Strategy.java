/*
 * Enumerates strategies; MANUAL is its only constant.
 */
package oracle.opatch.system.automation.jaxb;

public enum Strategy
{
    MANUAL;
}
