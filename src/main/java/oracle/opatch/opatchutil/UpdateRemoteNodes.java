/*
 * Declares a public class with no fields, constructors or methods.
 */
package oracle.opatch.opatchutil;

public class UpdateRemoteNodes
{
}
