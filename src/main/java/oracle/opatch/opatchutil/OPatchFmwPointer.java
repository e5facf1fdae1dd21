/*
 * Declares a public class with no fields or methods.
 */
package oracle.opatch.opatchutil;

public class OPatchFmwPointer
{
}
