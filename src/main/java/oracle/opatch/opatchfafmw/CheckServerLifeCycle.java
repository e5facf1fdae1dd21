/*
 * Validates the Node Manager credentials, then asks the Node Manager about every target server.
 * Failures are collected instead of stopping at the first one. A credential failure records a
 * failed step and rethrows at once, so no server is checked. Per-server failures are merged into
 * one failed prerequisite step and one error log, and the method then returns normally.
 */
package oracle.opatch.opatchfafmw;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.opatch.OPatchException;
import oracle.opatch.opatchfafmw.rb.RB;
import oracle.opatch.opatchsdk.OPatchFAStep;

/**
 * Checks the Node Manager credentials and that the state of every target
 * server can be obtained from the Node Manager.
 */
final class CheckServerLifeCycle implements Operation {

	public void run(FMWContext context) {
		OPatchStepAdapter prereqStep = null;
        Set<String> servers = context.getTargets().getTargets();
        // Both are created only on the first failure, so a non-null list means at least one server
        // failed. They stay null when every server responds.
        List<String> list = null;
        StringBuffer buff = null;
		Domain domain = context.getDomain();
		
		try {
			domain.checkNMCredential();
		} catch (FMWException e) {
			prereqStep = new OPatchStepAdapter(OPatchFAStep.CHECK_NODE_MANAGER_CREDENTIALS);
     		prereqStep.setSuccess(false);
     		prereqStep.setStepDescription("Check the credentials of the Node manager");
     		prereqStep.setErrorMessage(e.getMessage());
     		prereqStep.setExceptionObject(new RuntimeException(e));
     		context.getContextBuilder().setFailedPrereqStep(prereqStep);
     		throw e;
		}
		
		if (Logger.debug)
			Logger.debug("Running CheckServerLifeCycle for Servers " + servers.toString());
        
        for (String server : servers) {
            try {
                domain.connectedToNM(server);
            } catch (OPatchException e) {
                if (list == null) {
                    list = new ArrayList<String>(5);
                }
                list.add(server);
                if (buff == null) {
                	buff = new StringBuffer();
                }
                // Adds one newline-terminated message per failed server, in the same order as the
                // names in the list.
                buff.append(e.getMessage() + "\n");
            }
        }
		
		if (list != null) {
			// The message combines the failing server names, the collected error text and the log
			// file location.
			String errorMsg =  Logger.getString(RB.Entry.CHECK_SERVER_LIFE_CYCLE_FAILED, list.toString(), buff.toString(), context.getLogFileLocation());
			prereqStep = new OPatchStepAdapter(OPatchFAStep.CHECK_SERVER_STATE_FROM_NODE_MANAGER);
            prereqStep.setSuccess(false);
            prereqStep.setStepDescription("Check Server state from Node Manager \"" + list.toString() + "\"");
			prereqStep.setErrorMessage(errorMsg);
			context.getContextBuilder().setFailedPrereqStep(prereqStep);
			Logger.error(RB.Entry.CHECK_SERVER_LIFE_CYCLE_FAILED, list.toString(), buff.toString(), context.getLogFileLocation());
		}
	}
}
