/*
 * Resolves the composite DN the same way as the lifecycle operation, connecting over JMX first if
 * needed. It then writes whether that composite is started into the context builder, without
 * recording any step. Any failure is rethrown as a RuntimeException that carries a classpath hint
 * or the original message, plus the original stack trace.
 */
package oracle.opatch.opatchfafmw;

/**
 * Used to get the status of a SOA Composite.
 * 
 */
final class CompositeStatus implements Operation {

	public void run(FMWContext context) {
		try {
			Domain domain = context.getDomain();
			
			if(!domain.connected()) {
				domain.setupJMXConnection();
			}
			
			SOAComposite soaComposite = context.getSOAComposite();
			
			SOACompositeManager scm = domain.getSOACompositeManager();
			
			String name = soaComposite.getName();
			String revision = soaComposite.getRevision();
			
		    if((revision == null) || (revision.length() < 1)){
				revision = scm.getDefaultRevision(name);
		    }
			String compositeDN = "default/" + name + "!" + revision;
			
			// Both outcomes write the flag explicitly, true when started and false otherwise.
			if(!scm.isStarted(compositeDN)) {
				//set the composite-up as false
				context.getContextBuilder().setSOACompositeUp(false);
			}else{
				context.getContextBuilder().setSOACompositeUp(true);
		    }
		}catch(Throwable t) {
			String errorMsg = "";
			if( t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError)
				errorMsg = "Class \"" + t.getMessage() +"\" is not found. Please check if runtime classpaths are properly set.";
			else
				errorMsg = t.getMessage();
			
			RuntimeException re = new RuntimeException(errorMsg);
			re.setStackTrace(t.getStackTrace());
			throw re;
		}
	}
}
