/*
 * Declares a public class that has no members of its own.
 */
package oracle.opatch.opatchutil;

public class OPatchUtilHelper
{
}
