/*
 * Deploys one SOA composite jar through the domain's composite manager in a single call and
 * records the outcome as execution steps on the context builder. With no composite on the context
 * it does nothing; otherwise it checks the jar path, copies the jar into a per-composite temporary
 * location, deploys the copy unless in report mode, and stores the composite's default revision
 * both before and after. Failures are logged and rethrown as RuntimeException.
 */
package oracle.opatch.opatchfafmw;

import java.io.File;

import oracle.integration.platform.blocks.deploy.patch.PatchStatus;
import oracle.opatch.OPatchEnv;
import oracle.opatch.opatchfafmw.rb.RB;
import oracle.opatch.opatchsdk.OPatchFAStep;

/**
 * This class perform SOA Cmposite deployment via Single Deploy command <br>
 * It also updates operation result object.
 *
 */
final class SingleAPISOACompositeDeploy implements Operation {

	SingleAPISOACompositeDeploy() {
	}

	public void run( final FMWContext c ) {

		final SOACompositeManager scm = c.getDomain().getSOACompositeManager();
		final SOAComposite sc = c.getSOAComposite();
		boolean report = OPatchEnv.isReport();

		// With no composite, no step is added and no revision is recorded.
		if(null == sc)
			return ;

		final String path = sc.getPath();
		final String name = sc.getName();
		sc.getRevision();
		String errorMsg = "";
		String revBeforeDeploy = "", revAfterDeploy = "";

		// This check sits outside the try, so its exception reaches the caller unwrapped and no
		// revision is read.
		if(!Util.existFile(path))
		{
			errorMsg = Logger.getString( RB.Entry.SOA_COMPOSITE_NOT_EXIST, path, name );
			RuntimeException re = new RuntimeException( errorMsg );
			Logger.loge( errorMsg);
			throw re;
		}

		try{
			/* deploy composite
			 * record information (default revision) before deploy
			 * */
			revBeforeDeploy = scm.getDefaultRevision(name);
			// Read before anything is copied or deployed, so the composite keeps both the prior
			// and the resulting default revision.
			sc.setDefaultRevisionBeforeDeploy(revBeforeDeploy);
			Logger.logi("[SOA COMPOSITE] Default revision of composite before deployment ["+revBeforeDeploy+"]");

			// In report mode an always-successful connect step is added first, ahead of the
			// skipped deploy step.
			if (report) {
				/*
				 * composite apply report, WLST connect prompt
				 */
				OPatchSOAStep connectPromptStep = new OPatchSOAStep(OPatchFAStep.SOA_WLST_SERVER_CONNECT);
				connectPromptStep.setStepDescription("[Connects WLST to a WebLogic Server instance as online model, this step is need by following WLST commands but not done here]");
				connectPromptStep.setSuccess(true);
				c.getContextBuilder().addExecutionStep(connectPromptStep);
			}

			Logger.logi("Path where the jar is taken is -> "+path);
			String jarName = new File(path).getName();
			String tempLocation = Util.getTempLocation(c.getTempLocation(), name);
			// Temporary location plus separator plus the jar's file name; for example "/tmp/w" and
			// "/a/b/c.jar" give "/tmp/w/c.jar" on Unix.
			String jarWithPlan = new StringBuilder(tempLocation).append(System.getProperty("file.separator")).append(jarName).toString();

			// Any earlier copy at the target is deleted first; a failed copy throws inside the
			// try, so the catch below wraps it once more.
			Util.deleteFile(jarWithPlan);
			if (! Util.copyFile(path, jarWithPlan)) {
				errorMsg = "OPatch was not able to copy composite jar to the temporary location";
				Logger.loge( errorMsg );
				RuntimeException re = new RuntimeException( errorMsg );
				throw re;
			}

			OPatchSOAStep singleDeployStep = new OPatchSOAStep(OPatchFAStep.SOA_SINGLE_DEPLOY);
			// The step carries the copied jar's path, not the original path.
			singleDeployStep.setSarFile(jarWithPlan);

			boolean noneConfigPlan = c.isNoneConfigPlan();
			// This branch only logs; the flag itself is passed to singleDeploy.
			if( noneConfigPlan ) {
				Logger.logi( "OPatch uses configplan=\"none\" for composite deployment" );
			} else {
				Logger.logi( "OPatch uses config plan from base composite for deployment" );
			}

			if (! report) {
				singleDeployStep.setStepDescription("composite deployment with single coarse api");
				// The status goes to the context builder before it is checked; only patchSuccess
				// marks the step successful, and any other state fails it with the step summary.
				PatchStatus status = scm.singleDeploy(jarWithPlan, noneConfigPlan);
				c.getContextBuilder().setSOAOpResult(status);
				Logger.logi("Summary of the execution Steps:");
				Logger.logi(status.getStepInfoSummary());
				if ( status.getState() == PatchStatus.PATCH_STATE.patchSuccess ) {
					Logger.logi("Composite deployment successful.");
					singleDeployStep.setSuccess(true);
				}
				else {
					singleDeployStep.setSuccess(false);
					singleDeployStep.setErrorMessage("Composite deployment failed. " + status.getStepInfoSummary());
				}
			} else {
				singleDeployStep.setStepDescription("[skip] composite deployment with single coarse api");
				singleDeployStep.setSuccess(true);
			}

			// The step is added only after its success flag is set, in both modes.
			c.getContextBuilder().addExecutionStep(singleDeployStep);

			/*
			 * record information (default revision) after deploy
			 * */
			revAfterDeploy = scm.getDefaultRevision(name);
			// Read again even in report mode, where nothing was deployed.
			sc.setDefaultRevisionAfterDeploy(revAfterDeploy);
			Logger.logi("[SOA COMPOSITE] Default revision of composite after deployment ["+revAfterDeploy+"]");

		} catch (Exception e) {
			// Every exception here, including the copy failure above, is logged once and rethrown
			// wrapped.
			Logger.loge(e);
			RuntimeException re = new RuntimeException( e );
			throw re;
		}
	}
}
