/*
 * Reads or writes one configuration attribute of a named server over a freshly set up JMX
 * connection, as the context's ServerAttribute says; a read value is stored on the context
 * builder.
 */
package oracle.opatch.opatchfafmw;

final class ServerConfigAttributes implements Operation
{    
  @Override
  public void run(FMWContext c)
  {
    try
    {
      FMWContext.ServerAttribute sa = c.getServerAttribute();
      String server = sa.getServerName();
      String attribute = sa.getAttribute();
      Domain d = c.getDomain();
      d.setupJMXConnection();
      if (sa.isGetAttribute())
      {
        Object value = d.getServerConfigAttribute(server, attribute);
        c.getContextBuilder().setAttributeValue(value);
      }
      else
      {
        String attrValue = sa.getAttrValue();
        String objType = sa.getObjectType();
        boolean isErrorOnActiveEdit = sa.isErrorOnPrevEdit();
        d.setServerConfigAttribute(server, attribute, attrValue, objType, isErrorOnActiveEdit);
      }
    }
    catch (Exception e)
    {
      // Any exception becomes a RuntimeException keeping its message and stack trace, but not the
      // cause.
      RuntimeException re = new RuntimeException(e.getMessage());
      re.setStackTrace(e.getStackTrace());
      throw re;
    }
  }
}
