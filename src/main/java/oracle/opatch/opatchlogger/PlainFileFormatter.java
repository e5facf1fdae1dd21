/*
 * Declares an empty public class with no members of its own.
 */
package oracle.opatch.opatchlogger;

public class PlainFileFormatter
{
}
