/*
 * Checked exception that keeps its message in errorMsg as well as in the superclass.
 */
package oracle.opatch.gi;

public class ConfigCollectionException extends Exception
{
  /**
   * Stays empty when the exception is built from a cause alone.
   */
  String errorMsg = "";

  public ConfigCollectionException(String message)
  {
    super(message);
    errorMsg = message;
  }

  public ConfigCollectionException(Throwable t)
  {
    super(t);
  }

  public ConfigCollectionException(String message, Throwable t)
  {
    super(message, t);
    errorMsg = message;
  }
}
