/*
 * A class with no fields or methods, so it defines no behaviour.
 */
package oracle.opatch;

public class PreScriptAction
{
}
