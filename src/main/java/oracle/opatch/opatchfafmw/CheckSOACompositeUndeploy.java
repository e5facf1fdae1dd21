/*
 * Runs the prerequisite checks before a SOA composite revision is undeployed, using the composite
 * manager from the context's domain and a revision pair from the context. It lists the deployed
 * composites; an empty listing clears the composite from the context, records a failed step and
 * returns. Otherwise it uses isDeployed to confirm that both the revision to undeploy and the
 * previous default revision exist. It records a failed step and rethrows when a check throws or
 * finds a revision absent. Reaching the return inside the last try is the passing outcome.
 */
package oracle.opatch.opatchfafmw;

import oracle.opatch.opatchfafmw.rb.RB;
import oracle.opatch.opatchsdk.OPatchFAStep;

final class CheckSOACompositeUndeploy implements Operation
{
    @Override
    public void run(FMWContext context)
    {
        // The manager is fetched outside any try, so a failure here propagates without a recorded
        // failed step.
        SOACompositeManager scm = context.getDomain().getSOACompositeManager();
        // The array must hold at least two entries: index 0 is the previous default revision and
        // index 1 is the revision to undeploy.
        String[] compRevs = context.getCompRevisionToUndeploy();
        String prevDefaultRevision = compRevs[0];
        String revision = compRevs[1];
        
        
        String list = "";
        OPatchStepAdapter prereqStep = null;
        String errorMsg = "";
        
        
        try
        {
            list = Util.norm(scm.listDeployedComposites());
        }
        catch(Throwable t)
        {
            prereqStep = new OPatchStepAdapter(OPatchFAStep.GET_LIST_OF_SOA_COMPOSITES);
            prereqStep.setSuccess(false);
            prereqStep.setStepDescription("Try to get list of deployed SOA Composites");
            errorMsg = "OPatch was not able to get the list of deployed SOA Composites.";
            if(t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError)
            {
                errorMsg += " " + "Class \"" + t.getMessage()
                            + "\" is not found. Please check if runtime classpaths are properly set.";

            }
            prereqStep.setErrorMessage(errorMsg);
            RuntimeException re = new RuntimeException(t);
            prereqStep.setExceptionObject(re);
            context.getContextBuilder().setFailedPrereqStep(prereqStep);
            throw re;
        }

        if(Logger.debug)
        {
            Logger.debug("Details of deployed SOA Composites" + '\n' + list);
        }
        
        // An empty normalized listing means nothing is deployed; this is reported as not
        // configured and ends the method normally instead of throwing.
        if("".equals(list))
        {
            Logger.warn(RB.Entry.UNDEPLOY_NO_COMPOSITES_CONFIGURED);
            context.clearSOAComposite();
            
            prereqStep = new OPatchStepAdapter(OPatchFAStep.CHECK_SOA_COMPOSITES_CONFIGURED);
            prereqStep.setSuccess(false);
            prereqStep.setStepDescription("Check if SOA Composites are configured for redeployment");
            prereqStep.setErrorMessage(
                "No SOA Composites are configured. Composites will not be redeployed during deployment operation"
            );
            context.getContextBuilder().setFailedPrereqStep(prereqStep);
            return;
        }


        SOAComposite sc = context.getSOAComposite();
        String name = sc.getName();
        
        
        // check if the given name/revision is present
        String compositeDN = "default/" + name + '!' + revision;
        // For name Foo and revision 2.0 this checks default/Foo!2.0; an absent revision is thrown
        // inside the try, so the catch records it with that message.
        try
        {
            Logger.logi("Check if the input revision of the composite is deployed ["
                            + compositeDN + "]");
            if(!scm.isDeployed(compositeDN))
                throw new RuntimeException(
                        "The composite \"" + name + "\" with revision \"" + revision
                        + "\" is not deployed. Current Operation cannot be performed.");
            Logger.logi("Input revision of the composite is deployed");
            
        }
        catch(Throwable t)
        {
            OPatchStepAdapter isDeployedStep 
                    = new OPatchStepAdapter(OPatchFAStep.CHECK_COMPOSITE_DEPLOYED);
            isDeployedStep.setStepDescription("Find if the composite revision is deployed");
            isDeployedStep.setSuccess(false);
            if(t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError)
            {
                errorMsg = "Class \"" + t.getMessage()
                        + "\" is not found. Please check if runtime classpaths are properly set.";
            }
            else
            {
                errorMsg = t.getMessage();
            }
            
            if(errorMsg != null)
            {
                isDeployedStep.setErrorMessage(errorMsg);
            }
            RuntimeException re = new RuntimeException(t);
            isDeployedStep.setExceptionObject(re);
            context.getContextBuilder().setFailedPrereqStep(isDeployedStep);
            throw re;
        }
        
        // check if the previous default revision is present
        String prevCompositeDN = "default/" + name + '!' + prevDefaultRevision;
        // The previous default revision must still be deployed too; both checks use the same step
        // identifier and differ only in the step description.
        try
        {
            Logger.logi("Check if the previous default revision of the composite is present in the system ["
                            + prevCompositeDN + "]");
            if(!scm.isDeployed(prevCompositeDN))
                throw new RuntimeException(
                        "The composite \"" + name + "\" with revision \"" + prevDefaultRevision
                        + "\" is not present in the system. Current Operation cannot be performed.");
            Logger.logi("previous default revision of the composite is present in the system");
            // After a non-empty listing, this is the only exit from the method that records no
            // failed step.
            return;
        }
        catch(Throwable t)
        {
            OPatchStepAdapter isDeployedStep 
                    = new OPatchStepAdapter(OPatchFAStep.CHECK_COMPOSITE_DEPLOYED);
            isDeployedStep.setStepDescription("Find if the previous default revision is present");
            isDeployedStep.setSuccess(false);
            if(t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError)
            {
                errorMsg = "Class \"" + t.getMessage()
                        + "\" is not found. Please check if runtime classpaths are properly set.";
            }
            else
            {
                errorMsg = t.getMessage();
            }
            
            if(errorMsg != null)
            {
                isDeployedStep.setErrorMessage(errorMsg);
            }
            RuntimeException re = new RuntimeException(t);
            isDeployedStep.setExceptionObject(re);
            context.getContextBuilder().setFailedPrereqStep(isDeployedStep);
            throw re;
        }
    }
}
