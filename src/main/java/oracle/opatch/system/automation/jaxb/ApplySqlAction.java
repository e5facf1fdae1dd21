/*
 * Marks an action read from an applySqlAction element; all its data sits in the shared action
 * fields.
 */
package oracle.opatch.system.automation.jaxb;

public class ApplySqlAction extends ActionType
{
}
