package oracle.opatch.opatchsdk;

/***
 * Startup modes of the database for SQL patching.
 */

public enum SQLPatchStartupMode
{
  /**
   * toString gives the lowercase mode word, not the constant name.
   */
  UPGRADE("upgrade"),NORMAL("normal");

  private String mode;

  SQLPatchStartupMode(final String modeName)
  {
    mode = modeName;
  }

  public String toString()
  {
    return mode;
  }

}
