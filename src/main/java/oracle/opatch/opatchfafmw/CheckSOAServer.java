/*
 * Checks that the domain can supply a SOA composite manager and that soa-infra reports it is ready
 * to accept requests. Each failure is recorded as a failed prerequisite step on the context
 * builder. The check runs in two phases, getting the manager and then asking whether it is ready.
 * Any error thrown while getting the manager or asking about readiness is rethrown as a
 * RuntimeException. A manager that reports "not ready" is only recorded and logged, and the method
 * returns normally, so callers must check the builder.
 */
package oracle.opatch.opatchfafmw;

import oracle.opatch.opatchfafmw.rb.RB;
import oracle.opatch.opatchsdk.OPatchFAStep;

final class CheckSOAServer implements Operation {

	public void run(FMWContext context) {
		OPatchStepAdapter prereqStep = null;
		SOACompositeManager scm = null;
		
		// Catches any Throwable, including linkage errors raised while the SOA classes are loaded,
		// not only exceptions.
		try {
		    scm  = context.getDomain().getSOACompositeManager();
			
			// A null manager is recorded and logged but does not throw; the method returns, so the
			// readiness check below is not reached.
			if (scm == null) {
				prereqStep = new OPatchStepAdapter(OPatchFAStep.CHECK_SOA_SERVER_AVAILABLE);
				prereqStep.setSuccess(false);
                prereqStep.setStepDescription("Check if SOA Server is available");
				prereqStep.setErrorMessage(Logger.getString(RB.Entry.SOA_SERVER_NOT_FOUND));
                context.getContextBuilder().setFailedPrereqStep(prereqStep);
				Logger.error(RB.Entry.SOA_SERVER_NOT_FOUND);
				return;
			}
		}catch (Throwable e) {
			String errorMsg = "Error in connecting to SOA Server.";
			// A class-loading failure adds a classpath hint after the generic text, and the
			// missing class name is taken from the throwable's message.
			if( e instanceof ClassNotFoundException || e instanceof NoClassDefFoundError)
				errorMsg += " " + "Class \"" + e.getMessage() +"\" is not found. Please check if runtime classpaths are properly set.";
			
			prereqStep = new OPatchStepAdapter(OPatchFAStep.CHECK_SOA_SERVER_AVAILABLE);
			prereqStep.setSuccess(false);
            prereqStep.setStepDescription("Check if SOA Server is available");
			prereqStep.setErrorMessage(errorMsg);
			// The step keeps a wrapper with the original as its cause. The exception thrown below
			// copies only the message and stack trace, so no cause chain travels upward.
			prereqStep.setExceptionObject(new RuntimeException(e));
			context.getContextBuilder().setFailedPrereqStep(prereqStep);
			
			RuntimeException re = new RuntimeException(e.getMessage());
			re.setStackTrace(e.getStackTrace());
			throw re;
		}
		
		
		try {	
			// Reached only when the manager is non-null. A false result records
			// CHECK_SOA_SERVER_STATUS_READY as failed without throwing.
			if(!scm.isSOAPlatformReady()) {
				prereqStep = new OPatchStepAdapter(OPatchFAStep.CHECK_SOA_SERVER_STATUS_READY);
				prereqStep.setSuccess(false);
                prereqStep.setStepDescription("Check if soa-infra is ready to accept requests");
				prereqStep.setErrorMessage("SOA Server/soa-infra is not ready to accept requests.");
                context.getContextBuilder().setFailedPrereqStep(prereqStep);
		        Logger.error(RB.Entry.SOA_SERVER_NOT_READY);
			}
            else {
                Logger.logi("The soa-infra application is ready to accept deployment requests.");
            }
			
		}catch (Throwable t) {
			
			String errorMsg = "Error in executing SOA API while checking if soa-infra is ready to accept requests.";
			if(t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError)
				errorMsg += " " + "Class \"" + t.getMessage() +"\" is not found. Please check if runtime classpaths are properly set.";
			
			OPatchStepAdapter serverReadyStep = new OPatchStepAdapter(OPatchFAStep.CHECK_SOA_SERVER_STATUS_READY);
			serverReadyStep.setSuccess(false);
            serverReadyStep.setStepDescription("Check if soa-infra is ready to accept requests");
			serverReadyStep.setErrorMessage(errorMsg);
			// The same exception object is stored on the step and then thrown, so both carry the
			// same message and stack trace.
			RuntimeException re = new RuntimeException(t.getMessage());
			re.setStackTrace(t.getStackTrace());
			serverReadyStep.setExceptionObject(re);
			context.getContextBuilder().setFailedPrereqStep(serverReadyStep);
				
			throw re;
		}
	}
}
