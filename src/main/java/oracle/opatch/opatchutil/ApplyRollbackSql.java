/*
 * Declares a public class with no fields or methods of its own.
 */
package oracle.opatch.opatchutil;

public class ApplyRollbackSql
{
}
