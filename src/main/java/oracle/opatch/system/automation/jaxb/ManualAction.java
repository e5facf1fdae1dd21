/*
 * Marks an action read from a manualAction element; all its data sits in the shared action fields.
 */
package oracle.opatch.system.automation.jaxb;

public class ManualAction extends ActionType
{
}
