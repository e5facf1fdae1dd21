/*
 * Runs the prerequisite checks that must pass before a new revision of a SOA composite is
 * deployed. It uses the composite manager from the context's domain and the composite name, path
 * and revision held in the context. It lists the deployed composites, confirms a base composite
 * and a default revision exist, and confirms the input revision is not yet deployed. It then
 * prepares scratch files under the temp location, exports the default revision, checks for JDev
 * customizations, extracts its plan, exports its updates, attaches the plan to a copy of the input
 * jar and merges the updates into a result jar. A normal return that recorded no failed step is
 * the passing outcome.
 */
package oracle.opatch.opatchfafmw;

import java.io.File;

import oracle.fabric.deploy.jaxb2.UpdateType;
import oracle.opatch.opatchfafmw.rb.RB;
import oracle.opatch.opatchsdk.OPatchFAStep;

/**
 * Prerequisite check for deploying a new revision of a SOA composite. Each failure is recorded
 * once through setFailedPrereqStep. Hard failures then rethrow as RuntimeException, while "not
 * configured", "no temp location" and "JDev customization" outcomes return without an exception.
 */
final class CheckSOACompositeDeploy implements Operation
{
    @Override
    public void run(FMWContext context)
    {
        // scm and list are declared outside the try because every later step uses them; the catch
        // always rethrows, so they are only read after a successful listing.
        SOACompositeManager scm = null;
        String list = "";
        OPatchStepAdapter prereqStep = null;
        
        try
        {
            scm = context.getDomain().getSOACompositeManager();
            list = Util.norm(scm.listDeployedComposites());
        }
        catch(Throwable t)
        {
            prereqStep = new OPatchStepAdapter(OPatchFAStep.GET_LIST_OF_SOA_COMPOSITES);
            prereqStep.setSuccess(false);
            prereqStep.setStepDescription("Try to get list of deployed SOA Composites");
            String errorMsg = "OPatch was not able to get the list of deployed SOA Composites.";
            // A missing class gets its name and a classpath hint appended to the message; other
            // throwables keep only the generic message, with the cause kept inside the wrapped
            // exception.
            if(t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError)
            {
                errorMsg += " " + "Class \"" + t.getMessage()
                            + "\" is not found. Please check if runtime classpaths are properly set.";

            }
            prereqStep.setErrorMessage(errorMsg);
            // The same RuntimeException is stored on the step and then thrown, so the recorded
            // step and the caller see one object wrapping the original throwable.
            RuntimeException re = new RuntimeException(t);
            prereqStep.setExceptionObject(re);
            context.getContextBuilder().setFailedPrereqStep(prereqStep);
            throw re;
        }

        String errorMsg = "";
        String compositeDN = "";
        String newCompositeDN = "";
        
        String defaultRevision = "";
        if(Logger.debug)
        {
            Logger.debug("Details of deployed SOA Composites" + '\n' + list);
        }
        
        SOAComposite sc = context.getSOAComposite();
        String name = sc.getName();
        String path = sc.getPath();
        String revision = sc.getRevision();
        
        try
        {
            // A missing base composite is signalled by throwing inside the try, so it flows into
            // the catch below and its message becomes the step's error message.
            if(!scm.isBaseCompositeDeployed(name))
                throw new RuntimeException(
                        "No Base composite is deployed for the composite \"" + name + "\"");
            Logger.logi("Base composite for composite with name \"" + name + "\" is found");
        }
        catch(Throwable t)
        {
            prereqStep = new OPatchStepAdapter(OPatchFAStep.CHECK_SOA_BASE_COMPOSITE_CONFIGURED);
            prereqStep.setSuccess(false);
            prereqStep.setStepDescription("Check if Base composite is configured");
            
            if(t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError)
                errorMsg = "Class \"" + t.getMessage()
                            + "\" is not found. Please check if runtime classpaths are properly set.";
            else
                errorMsg = t.getMessage();
            
            // getMessage() can be null for a throwable built without a message; in that case the
            // step's error message is left unset.
            if(errorMsg != null)
                prereqStep.setErrorMessage(errorMsg);
            
            RuntimeException re = new RuntimeException(t);
            prereqStep.setExceptionObject(re);
            context.getContextBuilder().setFailedPrereqStep(prereqStep);
            throw re;
        }
        

        try
        {
            defaultRevision = Util.norm(scm.getDefaultRevision(name)); 
        }
        catch(Throwable t)
        {
            prereqStep = new OPatchStepAdapter(OPatchFAStep.SOA_GET_DEFAULT_REVISION);
            prereqStep.setSuccess(false);
            
            if(t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError)
            {
                errorMsg = "Class \"" + t.getMessage()
                            + "\" is not found. Please check if runtime classpaths are properly set.";
            }
            else
            {
                errorMsg = t.getMessage();
            }
            
            prereqStep.setStepDescription("Get the default revision of the composite");
            RuntimeException re = new RuntimeException(t);
            if(errorMsg != null)
                prereqStep.setErrorMessage(errorMsg);
            context.getContextBuilder().setFailedPrereqStep(prereqStep);
            prereqStep.setExceptionObject(re);
            throw re;
        }
        // Passes only when a default revision was returned and the normalized listing contains the
        // text name[revision]; for example, name Foo with default revision 1.0 needs Foo[1.0] in
        // the list. Otherwise the composite is cleared from the context so it is not redeployed,
        // and the method returns normally with the failed step recorded.
        if("".equals(defaultRevision) || list.indexOf(name + "[" + defaultRevision + "]") == -1)
        {
            Logger.warn(RB.Entry.DEPLOY_SOA_COMPOSITES_NOT_CONFIGURED, name);
            context.clearSOAComposite();
            
            prereqStep = new OPatchStepAdapter(OPatchFAStep.CHECK_SOA_BASE_COMPOSITE_CONFIGURED);
            prereqStep.setSuccess(false);
            prereqStep.setStepDescription("Check if base SOA Composite is configured");
            prereqStep.setErrorMessage(
                    "SOA Composite is not configured. Composite will not be redeployed during deployment operation."
            );
            context.getContextBuilder().setFailedPrereqStep(prereqStep);
            return;
        }

        // Check if same composite (name and revision) is deployed
        try
        {
            // The distinguished name has the form default/name!revision, for example
            // default/Foo!2.0 for name Foo and input revision 2.0; finding it deployed is an error
            // because the new revision must not already exist.
            compositeDN = "default/" + name + '!' + revision;
            Logger.logi("Check if the input revision of the composite is not deployed ["
                            + compositeDN + "]");
            if(scm.isDeployed(compositeDN))
                throw new RuntimeException(
                        "The composite \"" + name + "\" with revision \"" + revision
                        + "\" is already deployed. Current Operation cannot be performed.");
            Logger.logi("Input revision of the composite is not deployed");
            
        }
        catch(Throwable t)
        {
            OPatchStepAdapter isDeployedStep 
                    = new OPatchStepAdapter(OPatchFAStep.CHECK_COMPOSITE_DEPLOYED);
            isDeployedStep.setStepDescription("Find if the composite revision is not deployed");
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
        
        
        
        // This records a failed step, logs an error and returns, so no path is built from a null
        // temp location.
        if(context.getSOAComposite() != null
                && context.getTempLocation() == null)
        {
            prereqStep = new OPatchStepAdapter(OPatchFAStep.CHECK_SOA_TEMP_LOCATION);
            prereqStep.setSuccess(false);
            prereqStep.setStepDescription("Check if temp location is accessible");
            prereqStep.setErrorMessage("Temp location not specified or doesn't have the read/write permissions");
            context.getContextBuilder().setFailedPrereqStep(prereqStep);
            Logger.error(RB.Entry.TEMP_LOCATION_NOT_AVAILABLE);
            return;
        }


        
        // The input composite jar at path must exist; this failure is logged and thrown without
        // recording a failed step.
        if(!Util.existFile(path))
        {
            errorMsg = Logger.getString(RB.Entry.SOA_COMPOSITE_NOT_EXIST, path, name);
            Logger.loge(errorMsg);
            RuntimeException re = new RuntimeException(errorMsg);
            throw re;
        }

        // The scratch directory is derived from the context's temp location and the composite name
        // by Util.getTempLocation.
        String tempLocation = Util.getTempLocation(context.getTempLocation(), name);
        Logger.logi("Temporary Location used to store jars generated in SOA Composite Prerequisite checks"
                       + " -> [" + tempLocation + "]");
        // Every scratch file shares this prefix. With tempLocation /tmp/x, name Foo and default
        // revision 1.0 on a system whose separator is /, the prefix is /tmp/x/sca_Foo_rev1.0- and
        // the export target becomes /tmp/x/sca_Foo_rev1.0-composite.jar.
        String scratchPrefix = new StringBuilder(tempLocation).append(System.getProperty("file.separator")).append("sca_")
                .append(name).append("_rev").append(defaultRevision).append("-").toString();
        
        
        String composite = scratchPrefix + "composite.jar";
        String customization = scratchPrefix + "customization.jar";
        String property = scratchPrefix + "property.jar";
        String runtime = scratchPrefix + "runtime.jar";
        String plan = scratchPrefix + "configplan.xml";
        String log = scratchPrefix + "mergelog.xml";
        String result = scratchPrefix + "result.jar";
        
        // Delete temporary files
        Util.deleteFile(composite);
        // Clearing leftovers matters because later steps judge success by whether a file exists;
        // the composite, plan, customization and result checks would otherwise see files left by
        // an earlier run.
        Util.deleteFile(customization);
        Util.deleteFile(property);
        Util.deleteFile(runtime);
        Util.deleteFile(plan);
        Util.deleteFile(log);
        Util.deleteFile(result);
        
        // Copy jar with plan to scratch path
        Logger.logi("Path where the jar is taken is -> " + path);
        // Only the file name of path is kept, and the copy is built from context.getTempLocation()
        // rather than the derived tempLocation; for path /a/b/Foo.jar the copy lands at that
        // location plus /Foo.jar.
        String jarName = new File(path).getName();       
        String jarWithPlan 
                = new StringBuilder(context.getTempLocation()).append(System.getProperty("file.separator"))
                        .append(jarName).toString();

        // Delete file (under scratch path) if it exist
        Util.deleteFile(jarWithPlan);
        
        // The JDev check, plan attach and merge below all work on this copy rather than on the jar
        // at path; copyFile reports failure by returning false, which is logged and thrown without
        // a recorded step.
        if(!Util.copyFile(path, jarWithPlan))
        {
            errorMsg = "OPatch was not able to copy the 'jar with plan' to temporary scratch area";
            Logger.loge(errorMsg);
            RuntimeException re = new RuntimeException(errorMsg);
            throw re;
        }

        // From here on, compositeDN names the default revision, which is the one exported and
        // merged from, and no longer the input revision checked above.
        compositeDN = "default/" + name + '!' + defaultRevision;
        newCompositeDN = "default/" + name + '!' + revision;
        
        
        // Call exportComposite API of SOA without updates
        try
        {
            Logger.logi("[SOA COMPOSITE] Export composite ");
            // Exports the default revision with UpdateType.NONE into the composite scratch jar,
            // which every later SOA call reads.
            scm.exportComposite(UpdateType.NONE, compositeDN, composite);
        }
        catch(Throwable t)
        {
            OPatchStepAdapter exportStep = new OPatchStepAdapter(OPatchFAStep.SOA_EXPORT_COMPOSITE);
            exportStep.setStepDescription("export composite");
            errorMsg = "Error in export composite in SOA Deploy [" + compositeDN + "].";

            if(t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError)
                errorMsg += " " + "Class \"" + t.getMessage()
                            + "\" is not found. Please check if runtime classpaths are properly set.";
            exportStep.setSuccess(false);
            RuntimeException re = new RuntimeException(t);
            exportStep.setExceptionObject(re);
            exportStep.setErrorMessage(errorMsg);
            context.getContextBuilder().setFailedPrereqStep(exportStep);
            throw re;
        }
        
        // The export can return without writing the jar, so its existence is checked separately
        // before the jar is passed on.
        if(!Util.existFile(composite))
        {
            String msg = "Could not find SOA Composite jar";
            OPatchStepAdapter checkCompositeJar 
                    = new OPatchStepAdapter(OPatchFAStep.CHECK_SOA_COMPOSITE_JAR);
            checkCompositeJar.setStepDescription("check if composite jar is generated");
            checkCompositeJar.setSuccess(false);           
            checkCompositeJar.setErrorMessage(msg);
            context.getContextBuilder().setFailedPrereqStep(checkCompositeJar);
            Logger.loge(msg);
            throw new RuntimeException(msg);
        }
            
        OPatchStepAdapter jdevCustStep = null;

        // Check if customizations were applied through jdev
        try
        {
            Logger.logi("[SOA COMPOSITE] Check JDev customizations");
            // Compares the exported composite with the copied input jar. When customizations need
            // manual steps, the step is recorded and the method returns without an exception,
            // skipping plan extraction, update export, attach and merge.
            if (scm.isJdevCustomizationRequired(composite, jarWithPlan)) {
                errorMsg = Logger.getString(RB.Entry.SOA_COMPOSITE_JDEV_CUST, defaultRevision, name, sc.getPath());
                jdevCustStep = new OPatchStepAdapter(OPatchFAStep.SOA_JDEV_CUSTOMIZATION_CHECK);
                jdevCustStep.setStepDescription("Check JdevCustomizations");
                
                jdevCustStep.setSuccess(false);
                jdevCustStep.setErrorMessage(errorMsg);
                context.getContextBuilder().setFailedPrereqStep(jdevCustStep);
                Logger.logi("[SOA COMPOSITE JDev customizations are present. Require manual steps to support further prerequisite checks.");
                return;
            }
        }
        catch(Throwable t)
        {
            jdevCustStep = new OPatchStepAdapter(OPatchFAStep.SOA_JDEV_CUSTOMIZATION_CHECK);
            jdevCustStep.setStepDescription("Check JdevCustomizations");
            errorMsg = "Error in executing jdev customizations API.";

            if(t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError)
                errorMsg += " " + "Class \"" + t.getMessage()
                            + "\" is not found. Please check if runtime classpaths are properly set.";     
            jdevCustStep.setSuccess(false);
            jdevCustStep.setErrorMessage(errorMsg);
            RuntimeException re = new RuntimeException(t);
            jdevCustStep.setExceptionObject(re);
            context.getContextBuilder().setFailedPrereqStep(jdevCustStep);
            throw re;      
        }

        // Extract the plan of the exported composite into the plan file
        try
        {
            Logger.logi("[SOA COMPOSITE] Extract plan");
            // Writes the exported composite's plan to the configplan.xml scratch file; the attach
            // step below runs only if that file exists.
            scm.extractPlan(composite, plan);
        }
        catch(Throwable t)
        {
            OPatchStepAdapter extractPlanStep = new OPatchStepAdapter(OPatchFAStep.SOA_EXTRACT_PLAN);
            extractPlanStep.setStepDescription("extract plan");
            errorMsg = "Error in extract plan.";

            if(t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError)
                errorMsg += " " + "Class \"" + t.getMessage()
                            + "\" is not found. Please check if runtime classpaths are properly set.";            
            extractPlanStep.setSuccess(false);
            RuntimeException re = new RuntimeException(t);
            extractPlanStep.setExceptionObject(re);
            extractPlanStep.setErrorMessage(errorMsg);
            context.getContextBuilder().setFailedPrereqStep(extractPlanStep);
            throw re;
        }
        
        try
        {
            Logger.logi("[SOA COMPOSITE] Export updates");
            // Exports all updates of the default revision into the customization scratch jar; that
            // jar's existence later decides whether a merge runs.
            scm.exportUpdates(UpdateType.ALL, compositeDN, customization);
        }
        catch(Throwable t)
        {
            OPatchStepAdapter exportUpdateStep = new OPatchStepAdapter(OPatchFAStep.SOA_EXPORT_UPDATES);
            exportUpdateStep.setStepDescription("export all updates");
            errorMsg = "Error in executing export all Updates.";

            if(t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError)
                errorMsg += " " + "Class \"" + t.getMessage()
                            + "\" is not found. Please check if runtime classpaths are properly set.";
            exportUpdateStep.setSuccess(false);
            RuntimeException re = new RuntimeException(t);
            exportUpdateStep.setExceptionObject(re);
            exportUpdateStep.setErrorMessage(errorMsg);
            context.getContextBuilder().setFailedPrereqStep(exportUpdateStep);
            throw re;      
        }
        
        // With no extracted plan file the attach is skipped without any recorded step; it runs
        // before the merge because the merge reads the copied jar.
        if(Util.existFile(plan))
        {
            try
            {
                Logger.logi("[SOA COMPOSITE] Attach plan");
                scm.attachPlan(jarWithPlan, plan, true);
            }
            catch(Throwable t)
            {
                OPatchStepAdapter attachPlanStep = new OPatchStepAdapter(OPatchFAStep.SOA_ATTACH_PLAN);
                attachPlanStep.setStepDescription("attach plan");
                errorMsg = "Error in executing attach plan.";

                if(t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError)
                    errorMsg += " " + "Class \"" + t.getMessage()
                                + "\" is not found. Please check if runtime classpaths are properly set.";
                attachPlanStep.setSuccess(false);
                RuntimeException re = new RuntimeException(t);
                attachPlanStep.setExceptionObject(re);
                attachPlanStep.setErrorMessage(errorMsg);
                context.getContextBuilder().setFailedPrereqStep(attachPlanStep);
                throw re;      
            }
        }

        // No customization jar means no updates to merge, so the method falls through to the final
        // return with no failed step recorded.
        if(Util.existFile(customization))
        {
            OPatchStepAdapter mergeUpdatesStep = null;
            try
            {
                Logger.logi("[SOA COMPOSITE] Merge updates");
                scm.mergeUpdates(result, composite, jarWithPlan, customization, log);
                // Success of the merge is judged by whether the result jar was written. A missing
                // result is recorded as a failed step but, unlike a thrown error, ends the method
                // normally.
                if(Util.existFile(result))
                {
                    return;
                }
                else
                {
                    mergeUpdatesStep = new OPatchStepAdapter(OPatchFAStep.SOA_MERGE_UPDATES);
                    mergeUpdatesStep.setStepDescription("merge updates");
                    errorMsg = "OPatch was not able to merge updates using SOA's merge tool.";
                    
                    mergeUpdatesStep.setSuccess(false);
                    mergeUpdatesStep.setErrorMessage(errorMsg);
                    context.getContextBuilder().setFailedPrereqStep(mergeUpdatesStep);
                    return;
                }
            }
            catch(Throwable t)
            {
                mergeUpdatesStep = new OPatchStepAdapter(OPatchFAStep.SOA_MERGE_UPDATES);
                mergeUpdatesStep.setStepDescription("merge updates");
                errorMsg = "Error in merge updates.";

                if(t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError)
                    errorMsg += " " + "Class \"" + t.getMessage()
                                + "\" is not found. Please check if runtime classpaths are properly set.";
                mergeUpdatesStep.setSuccess(false);
                mergeUpdatesStep.setErrorMessage(errorMsg);
                RuntimeException re = new RuntimeException(t);
                mergeUpdatesStep.setExceptionObject(re);
                context.getContextBuilder().setFailedPrereqStep(mergeUpdatesStep);
                throw re;      
            }
        }
        
        return;
        
    }

}
