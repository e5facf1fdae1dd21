/*
 * Marks an action read from a lifecycleAction element; all its data sits in the shared action
 * fields.
 */
package oracle.opatch.system.automation.jaxb;

public class LifecycleAction extends ActionType
{
}
