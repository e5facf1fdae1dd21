/*
 * Lists the SOA composites deployed on the domain, or every revision of one named composite, and
 * prints the result to log and console. Each phase is recorded as an OPatchStepAdapter on the
 * context builder: a JMX setup step only when the domain is not yet connected, then a listing
 * step. Failures are marked on the latest step and reported through Logger.error; the outer catch
 * itself rethrows nothing.
 */
package oracle.opatch.opatchfafmw;

import oracle.opatch.opatchfafmw.rb.RB;
import oracle.opatch.opatchsdk.OPatchFAStep;

final class ListDeployedComposites implements Operation 
{  
  @Override
  public void run(FMWContext c)
  {
    // Tracks the most recent step so the catch blocks mark the step that was running when the
    // failure occurred.
    OPatchStepAdapter executionStep = null;
    try
    {
      Domain d = c.getDomain();
      if (!d.connected()) {
        try
        {
          executionStep = new OPatchStepAdapter(OPatchFAStep.SETUP_JMX_CONNECTION);
          executionStep.setStepDescription("Setup JMX Connectivity");
          c.getContextBuilder().addExecutionStep(executionStep);
          d.setupJMXConnection();
        }
        catch (Throwable t)
        {
          executionStep.setSuccess(false);
          executionStep.setExceptionObject(new RuntimeException(t));
          String errorMsg = "";
          // Class-loading failures get a classpath hint; other errors use their message, which may
          // be null, hence the check before setting it.
          if ((t instanceof ClassNotFoundException) || 
            ((t instanceof NoClassDefFoundError)))
          {
        	  errorMsg = "Class \"" + t.getMessage() + 
            "\" is not found. Please check if runtime classpaths are properly set.";
          } else {
        	  errorMsg = t.getMessage();
          }
          if (errorMsg != null) {
            executionStep.setErrorMessage(errorMsg);
          }
          Logger.loge(new RuntimeException(t));
          // The rethrow lands in the outer catch, which marks this same setup step again and sets
          // its generic message.
          throw t;
        }
      }
      SOACompositeManager scm = d.getSOACompositeManager();
      String name = c.getSOAComposite().getName();
      executionStep = new OPatchStepAdapter(OPatchFAStep.SOA_LIST_DEPLOYED_COMPOSITES);
      // An empty name lists every composite; a null name takes the named branch.
      if ("".equals(name))
      {
        executionStep.setStepDescription("Listing all the deployed composites.");
        c.getContextBuilder().addExecutionStep(executionStep);
        this.details = scm.listDeployedComposites();
        // A null or empty result is treated as nothing deployed.
        if ((this.details == null) || ("".equals(this.details))) {
          Logger.logAndPrint("\n No Composites have been deployed to this server.");
        } else {
          Logger.logAndPrint("\n" + this.details);
        }
      }
      else
      {
        executionStep.setStepDescription("Listing all the revisions of the composite: " + name);
        c.getContextBuilder().addExecutionStep(executionStep);
        this.details = scm.listDeployedComposites(name);
        if ((this.details == null) || ("".equals(this.details)))
        {
          Logger.logAndPrint("\nNo revision of the composite with \"" + name + 
            "\" has been found deployed on the soa-infra. Please verify the name of the composite.");
        }
        else
        {
          Logger.logAndPrint("\nFollowing revisions of the composite \"" + name + 
            "\" have been found deployed on the soa-infra:");
          Logger.logAndPrint("\n" + this.details);
        }
      }
    }
    catch (Throwable t)
    {
      // Failures from connection setup or listing end up here and are marked on the most recently
      // created step, or on a new listing step when none was created yet.
      if (executionStep == null) {
        executionStep = new OPatchStepAdapter(OPatchFAStep.SOA_LIST_DEPLOYED_COMPOSITES);
        executionStep.setStepDescription("Listing the deployed composites.");
        c.getContextBuilder().addExecutionStep(executionStep);
      }
      executionStep.setSuccess(false);
      executionStep.setExceptionObject(new RuntimeException(t));
      String errorMsg = "Unable to List the deployed composites.";
      executionStep.setErrorMessage(errorMsg);
      Logger.log(t.getMessage());
      Logger.error(RB.Entry.ERROR_LISTING_DEPLOYED_COMPOSITES);
    }
  }
  
  /**
   * Text returned by the last listing, null or empty when nothing was found; starts empty.
   */
  String details = "";
}
