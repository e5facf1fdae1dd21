/*
 * Deploys a SOA resource bundle archive from the context's composite path, using the same
 * composite manager call that deploys composites. The path must exist in every mode. In report
 * mode the deployment is skipped but still recorded as a successful step, preceded by a step that
 * notes the WLST connect later commands need. Each failure is recorded on the context builder and
 * thrown as a RuntimeException.
 */
package oracle.opatch.opatchfafmw;

import oracle.opatch.OPatchEnv;
import oracle.opatch.opatchsdk.OPatchFAStep;

final class DeploySOAResourceBundle implements Operation {
    @Override
    public void run(FMWContext c) {
        String errorMsg;
        SOACompositeManager scm = c.getDomain().getSOACompositeManager();
        SOAComposite sc = c.getSOAComposite();
        String path = sc.getPath();
        errorMsg = "";
        boolean report = OPatchEnv.isReport();
        // The existence check runs before the report check, so a missing path fails in report mode
        // too.
        if (!Util.existFile(path)) {
            errorMsg = "Resource Bundle [" + path + "] does not exist";
            RuntimeException re = new RuntimeException(errorMsg);
            OPatchStepAdapter executionStep = new OPatchStepAdapter(OPatchFAStep.CHECK_PATH_EXISTS);
            executionStep.setStepDescription("Check if the path of the Resource Bundle exists");
            executionStep.setSuccess(false);
            executionStep.setErrorMessage(errorMsg);
            c.getContextBuilder().addExecutionStep(executionStep);
            Logger.loge(errorMsg);
            Logger.loge(re);
            throw re;
        }
        // No server connection is made here; this step only documents the connect that the later
        // WLST commands depend on.
        if (report) {
            OPatchSOAStep connectPromptStep = new OPatchSOAStep(OPatchFAStep.SOA_WLST_SERVER_CONNECT);
            connectPromptStep.setStepDescription("[Connects WLST to a WebLogic Server instance as online model, this step is need by following WLST commands but not done here]");
            connectPromptStep.setSuccess(true);
            c.getContextBuilder().addExecutionStep(connectPromptStep);
        }
        Logger.logi("[SOA RESOURCE BUNDLE] Deploying Resource Bundle [" + path + "]");
        OPatchSOAStep deployRBStep = new OPatchSOAStep(OPatchFAStep.SOA_RB_DEPLOY);
        deployRBStep.setStepDescription("Deploy Resource Bundle");
        deployRBStep.setSarFile(path);
        try {
            if (!report) {
                // A false return becomes an exception, so the handler below records it on
                // deployRBStep.
                if (!scm.deployComposite(path, null)) {
                    throw new Exception("OPatch was not able to deploy the Resource Bundle [" + path + "]");
                }
            } else {
                // In report mode the step is relabelled as skipped but still marked successful.
                deployRBStep.setStepDescription("Skip Deploy Resource Bundle");
            }
            deployRBStep.setSuccess(true);
            c.getContextBuilder().addExecutionStep(deployRBStep);
        } catch (Throwable t) {
            errorMsg = "Error in deploying SOA Resource Bundle.";
            if (t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError) {
                errorMsg = errorMsg + " Class " + '\"' + t.getMessage() + '\"' + " is not found. Please check if runtime classpaths are properly set.";
            }
            // The original throwable is kept as the cause here, so its full chain reaches the log
            // and the recorded step.
            RuntimeException re = new RuntimeException(t);
            deployRBStep.setSuccess(false);
            deployRBStep.setErrorMessage(errorMsg);
            deployRBStep.setExceptionObject(re);
            c.getContextBuilder().addExecutionStep(deployRBStep);
            Logger.loge(errorMsg);
            Logger.loge(re);
            throw re;
        }
    }
}
