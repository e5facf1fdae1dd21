/*
 * Checked exception that keeps its message in errorMsg as well as in the superclass.
 */
package oracle.opatch.gi;

public class CommandFailureException extends Exception
{
  /**
   * Stays empty when the exception is built from a cause alone.
   */
  String errorMsg = "";

  public CommandFailureException(String message)
  {
    super(message);
    errorMsg = message;
  }

  public CommandFailureException(Throwable t)
  {
    super(t);
  }

  public CommandFailureException(String message, Throwable t)
  {
    super(message, t);
    errorMsg = message;
  }
}
