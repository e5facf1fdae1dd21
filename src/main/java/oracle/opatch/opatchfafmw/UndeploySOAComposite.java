/*
 * Undoes the deployment of one SOA composite revision and puts the revision that was default
 * before it back in place. The work runs as a fixed chain on the domain's composite manager:
 * disable EDN events, undeploy the revision, activate the earlier revision, then make it default.
 * A finally block always re-enables events and reads back the current default revision. Each step
 * is recorded in the context builder as an OPatchStepAdapter marked success or failure. The first
 * failure is rethrown as a RuntimeException and skips the remaining steps in the chain.
 */
package oracle.opatch.opatchfafmw;

import oracle.opatch.opatchsdk.OPatchFAStep;

final class UndeploySOAComposite implements Operation
{
    @Override
    public void run(FMWContext context)
    {
        SOACompositeManager scm = context.getDomain().getSOACompositeManager();
        SOAComposite soaComposite = context.getSOAComposite();
        String compositeName = soaComposite.getName();
        // compRevisions must hold at least two entries: index 0 is the revision that was default
        // before, index 1 the revision to remove; with fewer entries
        // ArrayIndexOutOfBoundsException is thrown before any step runs.
        String[] compRevisions = context.getCompRevisionToUndeploy();
        String prevDefaultRevision = compRevisions[0];
        String compositeRev = compRevisions[1];
        // Stays empty unless the lookup in the finally block succeeds.
        String defaultRevAfterUndeploy = "";

        // compositeDN - format: default/<compName>!<compRevision>
        String compositeDN = "default/" + compositeName + '!' + compositeRev;
        String errorMsg = "";
        // Every failing step clears this before rethrowing, so the finally block can tell whether
        // it follows a clean run or is running while an exception unwinds.
        boolean success = true;
        // Records the revision about to be undeployed on the composite model before anything
        // changes on the server.
        soaComposite.setDefaultRevisionBeforeUndeploy(compositeRev);
        Logger.logi("Composite Revision that will be used to Undeploy [" + compositeRev + "]");
        // Steps run strictly in order; once one rethrows, the later ones in this block are skipped
        // but the finally block still runs.
        try
        {
            Logger.logi("[SOA COMPOSITE] Disable EDN Events");
            OPatchStepAdapter oStepAdapterDisable = new OPatchStepAdapter(OPatchFAStep.SOA_DISABLE_EDN_EVENTS);
            oStepAdapterDisable.setStepDescription("Disable Edn Events Delivery");
            try
            {
                // Event delivery stays disabled through undeploy, activation and default
                // assignment, and is restored only in the finally block.
                scm.disableEDNEvents();
                oStepAdapterDisable.setSuccess(true);
                context.getContextBuilder().addExecutionStep(oStepAdapterDisable);
            }
            catch (Throwable t)
            {
                errorMsg = "Error in Disable EDN Events Delivery.";
                oStepAdapterDisable.setSuccess(false);
                oStepAdapterDisable.setErrorMessage(errorMsg);
                // Wrapping the Throwable in an unchecked RuntimeException lets it leave run
                // without a throws clause; the same wrapper is attached to the step record, logged
                // and thrown.
                RuntimeException re = new RuntimeException(t);
                oStepAdapterDisable.setExceptionObject(re);
                context.getContextBuilder().addExecutionStep(oStepAdapterDisable);
                Logger.loge(errorMsg);
                Logger.loge(re);
                success = false;
                throw re;
            }

            Logger.logi("[SOA COMPOSITE] Undeploy SOA Composite [" + compositeDN + "]");
            OPatchStepAdapter oStepAdapterUnDeploy = new OPatchStepAdapter(OPatchFAStep.SOA_UNDEPLOY_COMPOSITE);
            oStepAdapterUnDeploy.setStepDescription("Undeploy SOA Composite");
            try
            {
                // As with every step here, the adapter is added to the context builder once, after
                // its outcome is set, whether the call succeeded or failed.
                scm.undeployComposite(compositeDN);
                oStepAdapterUnDeploy.setSuccess(true);
                context.getContextBuilder().addExecutionStep(oStepAdapterUnDeploy);
            }
            catch (Throwable t)
            {
                errorMsg = "Error in undeploying Composite [" + compositeDN + "]";
                oStepAdapterUnDeploy.setSuccess(false);
                oStepAdapterUnDeploy.setErrorMessage(errorMsg);
                RuntimeException re = new RuntimeException(t);
                oStepAdapterUnDeploy.setExceptionObject(re);
                context.getContextBuilder().addExecutionStep(oStepAdapterUnDeploy);
                Logger.loge(errorMsg);
                Logger.loge(re);
                success = false;
                throw re;
            }

            // DN of the previous revision, so it can be made active again
            String prevCompositeDN = "default/" + compositeName + '!' + prevDefaultRevision;

            // Make the previous version (which was "default" right before the undeploy) to be active
            Logger.logi("[SOA COMPOSITE] Activate the previously deployed composite [" + prevCompositeDN + "]");
            OPatchStepAdapter oStepAdapterActivate = new OPatchStepAdapter(OPatchFAStep.SOA_MAKE_RIGHT_COMPOSITE_ACTIVE);
            oStepAdapterActivate.setStepDescription("Activate the previously deployed composite");
            try
            {
                // Uses compRevisions[0]; if that is "1.0", the DN activated is "default/Foo!1.0".
                scm.activateComposite(prevCompositeDN);
                oStepAdapterActivate.setSuccess(true);
                context.getContextBuilder().addExecutionStep(oStepAdapterActivate);
            }
            catch (Throwable t)
            {
                errorMsg = "Error in activating previously deployed SOA Composite [" + prevCompositeDN + "]";
                oStepAdapterActivate.setSuccess(false);
                oStepAdapterActivate.setErrorMessage(errorMsg);
                RuntimeException re = new RuntimeException(t);
                oStepAdapterActivate.setExceptionObject(re);
                context.getContextBuilder().addExecutionStep(oStepAdapterActivate);
                success = false;
                Logger.loge(errorMsg);
                Logger.loge(re);
                throw re;
            }

            // Assign the "default" revision to the previously deployed composite
            Logger.logi("[SOA COMPOSITE] Assign default to the previously deployed composite ["
                    + prevCompositeDN + "]");
            OPatchStepAdapter oStepAdapterAssignDefault = new OPatchStepAdapter(OPatchFAStep.SOA_ASSIGN_DEFAULT_COMPOSITE);
            oStepAdapterAssignDefault.setStepDescription("Assign default to previously deployed composite");
            try
            {
                // Reached only when activation succeeded, because a failed activation rethrows
                // first.
                scm.assignDefaultComposite(prevCompositeDN);
                oStepAdapterAssignDefault.setSuccess(true);
                context.getContextBuilder().addExecutionStep(oStepAdapterAssignDefault);
            }
            catch (Throwable t)
            {
                errorMsg = "Error in assigning 'default' to the SOA Composite ["
                        + prevCompositeDN + "]";
                oStepAdapterAssignDefault.setSuccess(false);
                oStepAdapterAssignDefault.setErrorMessage(errorMsg);
                RuntimeException re = new RuntimeException(t);
                oStepAdapterAssignDefault.setExceptionObject(re);
                context.getContextBuilder().addExecutionStep(oStepAdapterAssignDefault);
                success = false;
                Logger.loge(errorMsg);
                Logger.loge(re);
                throw re;
            }
        }
        finally
        {
            // Runs after success and after failure; if this block throws while an earlier step's
            // exception is propagating, Java discards that earlier exception and this one
            // propagates instead.
            Logger.logi("[SOA COMPOSITE] Enable EDN Events Delivery.");
            OPatchStepAdapter oStepAdapterEnable = new OPatchStepAdapter(OPatchFAStep.SOA_ENABLE_EDN_EVENTS);
            oStepAdapterEnable.setStepDescription("Enable EDN Events Delivery");
            try
            {
                scm.enableEDNEvents();
                oStepAdapterEnable.setSuccess(true);
                // Re-enabling events is filed under execution steps after a clean run, and under
                // recovery steps when an earlier step failed.
                if (success)
                    context.getContextBuilder().addExecutionStep(oStepAdapterEnable);
                else
                    context.getContextBuilder().addRecoveryStep(oStepAdapterEnable);
            }
            catch (Throwable t)
            {
                errorMsg = "Error in executing enableEDNEvents API";
                oStepAdapterEnable.setSuccess(false);
                oStepAdapterEnable.setErrorMessage(errorMsg);
                RuntimeException exObj = new RuntimeException(t);
                oStepAdapterEnable.setExceptionObject(exObj);
                if (success)
                    context.getContextBuilder().addExecutionStep(oStepAdapterEnable);
                else
                    context.getContextBuilder().addRecoveryStep(oStepAdapterEnable);
                Logger.loge(errorMsg);
                Logger.loge(exObj);
                // Throwing here skips the default-revision lookup below, so
                // setDefaultRevisionAfterUndeploy is not called.
                throw exObj;
            }

            OPatchStepAdapter oStepAdapterDefRev = new OPatchStepAdapter(OPatchFAStep.SOA_GET_DEFAULT_REVISION);
            oStepAdapterDefRev.setStepDescription("Get default revision after undeployment");
            try
            {
                // Asks the server which revision of compositeName is default now, whether or not
                // the earlier steps succeeded.
                defaultRevAfterUndeploy = scm.getDefaultRevision(compositeName);
                oStepAdapterDefRev.setSuccess(true);
                if (success)
                    context.getContextBuilder().addExecutionStep(oStepAdapterDefRev);
                else
                    context.getContextBuilder().addRecoveryStep(oStepAdapterDefRev);
                // Set only after both the lookup and its step record succeed.
                soaComposite.setDefaultRevisionAfterUndeploy(defaultRevAfterUndeploy);
            }
            catch (Throwable t)
            {
                errorMsg = "Error in getting default revision after undeployment";
                oStepAdapterDefRev.setSuccess(false);
                oStepAdapterDefRev.setErrorMessage(errorMsg);
                RuntimeException re = new RuntimeException(t);
                oStepAdapterDefRev.setExceptionObject(re);
                if (success)
                    context.getContextBuilder().addExecutionStep(oStepAdapterDefRev);
                else
                    context.getContextBuilder().addRecoveryStep(oStepAdapterDefRev);
                Logger.loge(errorMsg);
                Logger.loge(re);
                throw re;
            }
            // Reached only when both finally steps succeed; if an earlier step failed, its
            // exception resumes propagating after this line.
            Logger.logi("[SOA COMPOSITE] Default Revision after undeploy composite  [" + defaultRevAfterUndeploy + "]");
        }
    }
}
