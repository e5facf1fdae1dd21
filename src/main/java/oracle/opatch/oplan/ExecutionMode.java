/*
 * The mode a plan is executed in; OPATCH is its only constant.
 */
package oracle.opatch.oplan;

public enum ExecutionMode
{
    OPATCH;
}
