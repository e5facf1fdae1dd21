/*
 * Deploys a SOA composite jar from the context through the domain's composite manager, and pauses
 * EDN event delivery while the deployment runs. It checks that the jar path exists, copies the jar
 * into a per-composite temporary folder, disables EDN delivery and deploys the copy. The finally
 * block turns delivery back on whenever the flag shows that disabling was attempted. Each stage
 * records a success or failure step on the context builder before it moves on or throws, so the
 * recorded steps show how far the run got. Failures leave as RuntimeException.
 */
package oracle.opatch.opatchfafmw;

import java.io.File;

import oracle.opatch.opatchfafmw.rb.RB;
import oracle.opatch.opatchsdk.OPatchFAStep;

final class DeployBaseSOAComposite implements Operation {
    @Override
    public void run(FMWContext c) {
        String errorMsg;
        SOACompositeManager scm = null;
        OPatchStepAdapter executionStep = null;
        scm = c.getDomain().getSOACompositeManager();
        SOAComposite sc = c.getSOAComposite();
        // With no composite in the context, the method does nothing and records no step.
        if (sc != null) {
            String compositeName = sc.getName();
            String revision = sc.getRevision();
            String path = sc.getPath();
            // Used only in log and error text. For example, name "OrderFlow" and revision "1.0"
            // give "default/OrderFlow!1.0".
            String newCompositeDN = "default/" + compositeName + "!" + revision;
            errorMsg = "";
            // Stays false until disabling is attempted, so failures in the path and copy stages
            // leave EDN delivery untouched in the finally block.
            boolean enableEDN = false;
            try {
                // A missing source jar is recorded as a failed CHECK_PATH_EXISTS step before
                // anything is copied or disabled.
                if (!Util.existFile(path)) {
                    errorMsg = Logger.getString(RB.Entry.SOA_COMPOSITE_NOT_EXIST, path, compositeName);
                    RuntimeException re = new RuntimeException(errorMsg);
                    executionStep = new OPatchStepAdapter(OPatchFAStep.CHECK_PATH_EXISTS);
                    executionStep.setStepDescription("Check SOA Composite exists");
                    executionStep.setErrorMessage(errorMsg);
                    executionStep.setExceptionObject(re);
                    executionStep.setSuccess(false);
                    c.getContextBuilder().addExecutionStep(executionStep);
                    Logger.loge(errorMsg);
                    throw re;
                }
                Logger.logi("Path where the jar is taken is -> " + path);
                String tempLocation = c.getTempLocation();
                String tempSOALocation = Util.getTempLocation(tempLocation, compositeName);
                String jarName = new File(path).getName();
                // The jar keeps its own file name inside the per-composite temporary folder. For
                // example, path "/x/sca_Order.jar" becomes tempSOALocation, then the platform
                // separator, then "sca_Order.jar".
                StringBuilder tempJarLocation = new StringBuilder(tempSOALocation);
                tempJarLocation.append(System.getProperty("file.separator")).append(jarName);
                String deployJar = tempJarLocation.toString();
                // A copy left from an earlier run is removed first, so the copy below writes a
                // fresh file; the deployment uses this copy, not the original path.
                Util.deleteFile(deployJar);
                boolean result = Util.copyFile(path, deployJar);
                if (!result) {
                    errorMsg = "OPatch was not able to copy composite jar to the temporary location";
                    Logger.loge(errorMsg);
                    RuntimeException re = new RuntimeException(errorMsg);
                    executionStep = new OPatchStepAdapter(OPatchFAStep.COPY_JAR_TO_TEMP_LOCATION);
                    executionStep.setStepDescription("Copy composite Jar to temporary location");
                    executionStep.setSuccess(false);
                    executionStep.setErrorMessage(errorMsg);
                    executionStep.setExceptionObject(re);
                    c.getContextBuilder().addExecutionStep(executionStep);
                    throw re;
                }
                Logger.logi("[SOA COMPOSITE] Disable EDN Events Delivery");
                OPatchSOAStep disableEdnStep = new OPatchSOAStep(OPatchFAStep.SOA_DISABLE_EDN_EVENTS);
                disableEdnStep.setStepDescription("Disable EDN Events Delivery");
                // enableEDN is set on both branches: on success so delivery is restored after the
                // deploy, and on failure so the finally block still tries to turn delivery back on
                // after a partial disable.
                try {
                    scm.disableEDNEvents();
                    enableEDN = true;
                    disableEdnStep.setSuccess(true);
                    c.getContextBuilder().addExecutionStep(disableEdnStep);
                } catch (Throwable t) {
                    errorMsg = "Error in Disable EDN Events Delivery.";
                    // Missing-class errors get an extra hint about runtime classpaths; the other
                    // handlers add the same hint.
                    if (t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError) {
                        errorMsg = errorMsg + " Class " + '\"' + t.getMessage() + '\"' + " is not found. Please check if runtime classpaths are properly set.";
                    }
                    disableEdnStep.setSuccess(false);
                    disableEdnStep.setErrorMessage(errorMsg);
                    // The rewrap keeps the original message and stack trace but not the throwable
                    // itself as cause.
                    RuntimeException re = new RuntimeException(t.getMessage());
                    re.setStackTrace(t.getStackTrace());
                    disableEdnStep.setExceptionObject(re);
                    c.getContextBuilder().addExecutionStep(disableEdnStep);
                    Logger.loge(errorMsg);
                    Logger.loge(re);
                    enableEDN = true;
                    throw re;
                }
                Logger.logi("[SOA COMPOSITE] Deploying Base SOA Composite [" + newCompositeDN + "]");
                OPatchSOAStep deployStep = new OPatchSOAStep(OPatchFAStep.SOA_DEPLOY_COMPOSITE);
                deployStep.setStepDescription("Deploy Composite");
                deployStep.setSarFile(deployJar);
                try {
                    // A false return is turned into an exception, so it lands in the generic
                    // handler below and is recorded on deployStep.
                    boolean deployResult = scm.deployComposite(deployJar, null);
                    if (!deployResult) {
                        errorMsg = "OPatch was not able to deploy the composite [" + newCompositeDN + "]";
                        throw new Exception(errorMsg);
                    }
                    deployStep.setSuccess(true);
                    // On success the timeout-check step is recorded as passed, ahead of the deploy
                    // step.
                    OPatchStepAdapter soaServerRespTimeoutStep = new OPatchStepAdapter(OPatchFAStep.CHECK_SOA_SERVER_REQUEST_RESPONSE);
                    soaServerRespTimeoutStep.setStepDescription("Check for timeout related issues in SOA deployment requests");
                    soaServerRespTimeoutStep.setSuccess(true);
                    c.getContextBuilder().addExecutionStep(soaServerRespTimeoutStep);
                    c.getContextBuilder().addExecutionStep(deployStep);
                } catch (SOATimeoutException t) {
                    errorMsg = "Timeout occurred when deploying SOA composite [" + newCompositeDN + "]. No SOA artifact recovery will be initiated.";
                    OPatchStepAdapter soaServerRespTimeoutStep = new OPatchStepAdapter(OPatchFAStep.CHECK_SOA_SERVER_REQUEST_RESPONSE);
                    soaServerRespTimeoutStep.setStepDescription("Check for timeout related issues in SOA deployment requests");
                    soaServerRespTimeoutStep.setSuccess(false);
                    RuntimeException re = new RuntimeException(t);
                    soaServerRespTimeoutStep.setExceptionObject(re);
                    c.getContextBuilder().addExecutionStep(soaServerRespTimeoutStep);
                    Logger.loge(errorMsg);
                    Logger.loge(re);
                    enableEDN = true;
                    throw re;
                } catch (Throwable t) {
                    errorMsg = "Error in deploying SOA composite [" + newCompositeDN + "].";
                    if (t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError) {
                        errorMsg = errorMsg + " Class " + '\"' + t.getMessage() + '\"' + " is not found. Please check if runtime classpaths are properly set.";
                    }
                    deployStep.setErrorMessage(errorMsg);
                    deployStep.setSuccess(false);
                    RuntimeException re = new RuntimeException(t.getMessage());
                    re.setStackTrace(t.getStackTrace());
                    deployStep.setExceptionObject(re);
                    c.getContextBuilder().addExecutionStep(deployStep);
                    Logger.loge(errorMsg);
                    Logger.loge(re);
                    enableEDN = true;
                    throw re;
                }
            } catch (Throwable t) {
                RuntimeException re = new RuntimeException(t.getMessage());
                re.setStackTrace(t.getStackTrace());
                throw re;
            } finally {
                // Runs after success and after failure; the flag is true only once the disable
                // call has been attempted.
                if (enableEDN) {
                    OPatchSOAStep enableEdnStep = new OPatchSOAStep(OPatchFAStep.SOA_ENABLE_EDN_EVENTS);
                    enableEdnStep.setStepDescription("Enable EDN Events Delivery");
                    try {
                        Logger.logi("[SOA COMPOSITE] Enable EDN Events Delivery");
                        // If re-enabling succeeds, any exception already leaving the try block
                        // still propagates.
                        scm.enableEDNEvents();
                        enableEdnStep.setSuccess(true);
                        enableEDN = false;
                        c.getContextBuilder().addExecutionStep(enableEdnStep);
                    } catch (Throwable t) {
                        errorMsg = "Error in Enable EDN Events Delivery API.";
                        if (t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError) {
                            errorMsg = errorMsg + " Class " + '\"' + t.getMessage() + '\"' + " is not found. Please check if runtime classpaths are properly set.";
                        }
                        enableEdnStep.setSuccess(false);
                        enableEdnStep.setErrorMessage(errorMsg);
                        RuntimeException re = new RuntimeException(t.getMessage());
                        re.setStackTrace(t.getStackTrace());
                        enableEdnStep.setExceptionObject(re);
                        // A failed re-enable is recorded as a recovery step rather than an
                        // execution step. The exception thrown here replaces any exception already
                        // leaving the try block.
                        c.getContextBuilder().addRecoveryStep(enableEdnStep);
                        enableEDN = false;
                        Logger.loge(errorMsg);
                        Logger.loge(re);
                        throw re;
                    }
                }
            }
        }
    }
}
