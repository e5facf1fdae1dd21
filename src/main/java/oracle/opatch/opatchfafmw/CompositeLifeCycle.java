/*
 * Starts or stops one SOA composite, with the direction fixed at construction, and records each
 * action as an execution step on the context builder. It first makes sure a JMX connection exists
 * and then resolves the revision, falling back to the default when the input is empty. It builds
 * the composite DN, checks the current state and calls start or stop. Each inner handler marks its
 * step failed, sets the error text, logs and rethrows. The outer handlers turn every failure into
 * an error log and return normally.
 */
package oracle.opatch.opatchfafmw;

import oracle.opatch.opatchfafmw.rb.RB;
import oracle.opatch.opatchsdk.OPatchFAStep;

/**
 * Used to start or stop a SOA Composite as part of patching. If the Composite is
 * already started or stopped, it reports that no action was needed. If the boolean
 * start is false it will stop the composite, otherwise it will start it.
 * 
 */
final class CompositeLifeCycle implements Operation {
	
	/**
	 * True selects the start path and false the stop path, and this never changes after
	 * construction.
	 */
	private final boolean start;
	
	/**
	 * Used only as the label in the generic lifecycle error log.
	 */
	private String operation;
	
	/**
	 * Name and revision are fields so the outer handlers can log them. They start empty so a
	 * failure before they are set still logs non-null text.
	 */
	private String name = "";
	
	private String revision = "";
	
	
	CompositeLifeCycle(boolean start) {
		this.start = start;
		if(start) {
			operation = "Start Composite";
		} else {
			operation = "Stop Composite";
		}	
	}

	public void run(FMWContext context) 
	{
		// Set just before the "already in state" throw so the outer handlers log the no-action
		// message instead of the generic one.
		boolean compositeLifecycleNoNeed = false;
		try 
		{
			OPatchStepAdapter executionStep = null; 
		
			Domain domain = context.getDomain();
		
			if(!domain.connected()) {
				try {
					// The step is added before the setup attempt, so it is recorded even when
					// setup throws.
					executionStep = new OPatchStepAdapter(OPatchFAStep.SETUP_JMX_CONNECTION);
                    executionStep.setStepDescription("Setup JMX Connectivity");
					context.getContextBuilder().addExecutionStep(executionStep);
					domain.setupJMXConnection();
				}catch(Throwable t) {
					executionStep.setSuccess(false);
					executionStep.setExceptionObject(new RuntimeException(t));
					String errorMsg = "";
					if(t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError)
						errorMsg = "Class \"" + t.getMessage() +"\" is not found. Please check if runtime classpaths are properly set.";
					else
						errorMsg = t.getMessage();
					
					// A throwable with a null message leaves the step without an error message.
					if(errorMsg != null)
						executionStep.setErrorMessage(errorMsg);
					
					Logger.loge(new RuntimeException(t));
					throw t;	
				}
			}
		
			SOAComposite soaComposite = context.getSOAComposite();
		
			SOACompositeManager scm = domain.getSOACompositeManager();
		
			name = soaComposite.getName();
			revision = soaComposite.getRevision();

			// A null or empty revision triggers a lookup of the default revision for the name.
			if ((revision == null) || (revision.length() < 1)) 
			{
				executionStep = new OPatchStepAdapter(OPatchFAStep.SOA_FIND_CORRECT_REVISION);
				executionStep.setStepDescription("Trying to get the default revision since the input revision is empty.");
	            context.getContextBuilder().addExecutionStep(executionStep);
	            try {
				
	            	revision = scm.getDefaultRevision(name);
				
	            } catch(Throwable t) 
	            {
	            	executionStep.setSuccess(false);
	            	executionStep.setExceptionObject(new RuntimeException(t));
	            	String errorMsg = "";
	            	if(t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError)
	            		errorMsg = "Class \"" + t.getMessage() +"\" is not found. Please check if runtime classpaths are properly set.";
	            	else
	            		errorMsg = t.getMessage();
	            	
	            	if(errorMsg != null)
	            		executionStep.setErrorMessage(errorMsg);
				
	            	Logger.loge(new RuntimeException(t));
	            	throw t;
	            }
			}
			
			// For name "Foo" and revision "1.0" this gives "default/Foo!1.0".
			String compositeDN = "default/" + name + "!" + revision;
		
			if (this.start) 
			{
				try {
				
					executionStep = new OPatchStepAdapter(OPatchFAStep.START_SOA_COMPOSITE);
					executionStep.setStepDescription("Start SOA Composite with name \""+name+"\" and revision \""+revision+"\"");
					context.getContextBuilder().addExecutionStep(executionStep);
					if (scm.isStarted(compositeDN)) 
					{
						compositeLifecycleNoNeed = true;
						// This is thrown on purpose inside the try. The catch below marks the step
						// failed and rethrows it, so the no-action case still shows as a failed
						// step.
						throw new RuntimeException("SOA Composite with name \"" + name + " and revision \"" + revision + "\" is already started.");
					}
					scm.startComposite(name, revision);
				} catch(Throwable t) {
					executionStep.setSuccess(false);
					executionStep.setExceptionObject(new RuntimeException(t));
					String errorMsg = "";
					if(t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError)
						errorMsg = "Class \"" + t.getMessage() +"\" is not found. Please check if runtime classpaths are properly set.";
					else
						errorMsg = t.getMessage();
				
					if(errorMsg != null)
						executionStep.setErrorMessage(errorMsg);
				
					Logger.loge(new RuntimeException(t));
					throw t;
				}
			} else {
				try {
					executionStep = new OPatchStepAdapter(OPatchFAStep.STOP_SOA_COMPOSITE);
					executionStep.setStepDescription("Stop SOA Composite with name \""+name+"\" and revision \""+revision+"\"");
					context.getContextBuilder().addExecutionStep(executionStep);
					if (!scm.isStarted(compositeDN)) 
					{
						compositeLifecycleNoNeed = true;
						// This mirrors the start path: a composite that is not started counts as
						// already stopped.
						throw new RuntimeException("SOA Composite with name \"" + name + " and revision \"" + revision + "\" is already stopped.");
					}
					scm.stopComposite(name, revision);
				} catch(Throwable t) 
				{
					executionStep.setSuccess(false);
					executionStep.setExceptionObject(new RuntimeException(t));
					String errorMsg = "";
					if(t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError)
						errorMsg = "Class \"" + t.getMessage() +"\" is not found. Please check if runtime classpaths are properly set.";
					else
						errorMsg = t.getMessage();
				
					if(errorMsg != null) {
						executionStep.setErrorMessage(errorMsg);
					}
				
					Logger.loge(new RuntimeException(t));
					throw t;
				}
			}
		} catch (Exception e) 
		{
			// Neither outer handler rethrows. This one handles Exceptions, and the next one
			// handles Errors and other Throwables, so run never fails upward.
			if (!compositeLifecycleNoNeed) 
			{
				Logger.error(RB.Entry.ERROR_IN_COMPOSITE_LIFECYCLE, operation, name, revision);
			} else {
				if (start) 
				{
					Logger.error(RB.Entry.ERROR_IN_COMPOSITE_LIFECYCLE_WITH_NO_NEED_ACTION, name, revision, "started");
				} else {
					Logger.error(RB.Entry.ERROR_IN_COMPOSITE_LIFECYCLE_WITH_NO_NEED_ACTION, name, revision, "stopped");
				}
			}
		} catch (Throwable t) 
		{
			if (!compositeLifecycleNoNeed) 
			{
				Logger.error(RB.Entry.ERROR_IN_COMPOSITE_LIFECYCLE, operation, name, revision);
			} else {
				if (start) 
				{
					Logger.error(RB.Entry.ERROR_IN_COMPOSITE_LIFECYCLE_WITH_NO_NEED_ACTION, name, revision, "started");
				} else {
					Logger.error(RB.Entry.ERROR_IN_COMPOSITE_LIFECYCLE_WITH_NO_NEED_ACTION, name, revision, "stopped");
				}
			}
		}
	}
}
