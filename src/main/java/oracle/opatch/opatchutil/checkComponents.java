/*
 * Declares a public class with no members besides the default ones.
 */
package oracle.opatch.opatchutil;

public class checkComponents
{
}
