/*
 * Marks an action read from a commandAction element; all its data sits in the shared action
 * fields.
 */
package oracle.opatch.system.automation.jaxb;

public class CommandAction extends ActionType
{
}
