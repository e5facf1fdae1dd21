/*
 * Gathers the relative paths and the BI home of the patch's BIP entries and passes them, with the
 * patch location, ID and interview properties, to OpatchEntryPoint.deploy. One BIP_DEPLOY
 * execution step is added to the context builder in either outcome, marked as success or failure.
 * A failure is also logged and rethrown wrapped.
 */
package oracle.opatch.opatchfafmw;

import java.io.File;
import java.util.Properties;

import oracle.as.biapps.patch.framework.opatch.OpatchEntryPoint;
import oracle.opatch.opatchsdk.OPatchFAStep;

/**
 * Deploys the BIP content of the patch through the BI patch framework.
 */
final class DeployBIP implements Operation {

	public void run(FMWContext context) {
		String oracleHome = context.getOracleHome();
		String patchLocation = context.getPatchLocation();
		String patchID = context.getPatchID();
		String errorMsg = "";
		// The array is sized from the BIP collection, and the loop fills one slot per entry.
		String[] copyListRelativeToOracleHome = new String[(context.getBIP()).size()];
		String biHome = "";
		Logger.logi("[BIP] BIP Deploy List: ");
		int count = 0;
		for (BIP bi : context.getBIP()) {
			copyListRelativeToOracleHome[count] = bi.getRelativePath();
			// This is overwritten on each pass, so the BI home of the last entry is the one used.
			// With no entries it stays empty.
			biHome = bi.getBIHome();
			Logger.logi(bi.toString());
			count++;
		}
		for (int i = 0; i < count; i++) {
			Logger.logi("Copy path relative to OH: "
					+ copyListRelativeToOracleHome[i]);
		}

		Logger.logi("[BIP] Oracle home : " + oracleHome);
		Logger.logi("[BIP] Patch archive root : " + patchLocation);
		Logger.logi("[BIP] Patch ID : " + patchID);

		Properties properties = context.getInterviewProperties();
		// Null properties are only logged and are still passed to deploy unchanged.
		if (properties == null) {
			Logger.logi("[BIP] Since property object is null, "
					+ "there are no interview elements defined in automation.xml");
		}

		new File(oracleHome);
		File explodedPatchArchiveRoot = new File(patchLocation);
		File biHomeObj = new File(biHome);

		OPatchStepAdapter bipDeployStep = new OPatchStepAdapter(OPatchFAStep.BIP_DEPLOY);
		bipDeployStep.setStepDescription("Deploy BIP");

		try {
			OpatchEntryPoint.deploy(biHomeObj, explodedPatchArchiveRoot, copyListRelativeToOracleHome, patchID,
					properties);
			bipDeployStep.setSuccess(true);
			context.getContextBuilder().addExecutionStep(bipDeployStep);
		} catch (Throwable t) {
			errorMsg = "Error in deploying BIP. ";
			if ((t instanceof ClassNotFoundException) || (t instanceof NoClassDefFoundError)) {
				errorMsg += " " + "Class \"" + t.getMessage()
						+ "\" is not found. Please check if runtime classpaths are properly set.";
			}
			// The wrapper keeps the original throwable as its cause, while the step's error text
			// holds only the generic message and the classpath hint.
			RuntimeException re = new RuntimeException(t);
			bipDeployStep.setSuccess(false);
			bipDeployStep.setErrorMessage(errorMsg);
			bipDeployStep.setExceptionObject(re);
			context.getContextBuilder().addExecutionStep(bipDeployStep);
			Logger.logi("[BIP DEPLOY ERROR] " + re.getMessage());
			Logger.loge(re);
			throw re;
		}
	}
}
