/*
 * Maps each operation code to an Operation, picking server or application variants from the
 * context's target type, and runs it with the shared context. Prerequisites run first by
 * recursion, and the completed set stops a code from running twice in one driver, so a
 * prerequisite shared by several operations runs once. Afterwards the builder's recorded steps may
 * be reported, and a failed prerequisite step becomes an exception.
 */
package oracle.opatch.opatchfafmw;

import java.util.EnumSet;
import java.util.List;

import oracle.opatch.OPatchEnv;
import oracle.opatch.opatchfafmw.rb.RB;

public final class FMWProductDriver 
{
  FMWProductDriver(FMWContext c)
  {
    this.c = c;
    this.completed = EnumSet.noneOf(FMWContext.OperationCode.class);
  }
  
  /**
   * Runs the given operation after its prerequisite; operations already
   * completed are skipped.
   * @param o
   */
  public void run(FMWContext.OperationCode o)
  {
    // A null code, a code outside the context's allowed set and an already completed code all
    // return without error, so a disallowed prerequisite only logs a warning and its dependent
    // operation still runs.
    if (o == null) {
      return;
    }
    if (!c.getAllowedOperations().contains(o)) {
      Logger.warn(RB.Entry.OPERATION_NOT_ALLOWED, c.getAllowedOperations().toString());
      return;
    }
    if (this.completed.contains(o)) {
      return;
    }
    // Recursion walks the whole prerequisite chain; each link is skipped if already completed, and
    // an exception from a prerequisite propagates before this operation is built.
    if (o.prereq() != null) {
      run(o.prereq());
    }
    Operation op = null;
    switch (o)
    {
    case STOP:
    case STOP_NSERVER: 
      // Target types other than SERVER and APPLICATION leave op null.
      switch (c.getTargets().getType())
      {
      case SERVER: 
        op = new ServerLifeCycle(false);
        break;
      case APPLICATION: 
        op = new ApplicationLifeCycle(false);
      }
      break;
    case START: 
    case START_NSERVER: 
      switch (c.getTargets().getType())
      {
      case SERVER: 
        op = new ServerLifeCycle(true);
        break;
      case APPLICATION: 
        op = new ApplicationLifeCycle(true);
      }
      break;
    case SERVER_CONFIG_ATTRIBUTE: 
      op = new ServerConfigAttributes();
      break;
    case COMPOSITE_STATUS: 
      op = new CompositeStatus();
      break;
    case PREREQ_LIFE_CYCLE: 
      switch (c.getTargets().getType())
      {
      case SERVER: 
        op = new CheckServerLifeCycle();
        break;
      case APPLICATION: 
        op = new CheckApplicationLifeCycle();
      }
      break;
    case PREREQ_ADMIN_SERVER_AVAILABLE: 
      op = new CheckAdminServer();
      break;
    case PREREQ_CONFIGURATION: 
      op = new CheckConfiguration();
      break;
    case PREREQ_SOA_SERVER_AVAILABLE: 
      op = new CheckSOAServer();
      break;
    case PREREQ_SOA_COMPOSITE_DEPLOY: 
      op = new CheckSOACompositeDeploy();
      break;
    case PREREQ_SOA_COMPOSITE_UNDEPLOY: 
      op = new CheckSOACompositeUndeploy();
      break;
    case PREREQ_BIP_DEPLOY: 
      op = new CheckBIPDeploy();
      break;
    case PREREQ_BIP_UNDEPLOY: 
      op = new CheckBIPUndeploy();
      break;
    case PREREQ_COMPOSITE_LIFECYCLE:
    	op = new CheckCompositeLifecycle();
    	break;
    case DEPLOY_SOA_COMPOSITE:
    	
    	// The multiple-steps flag takes precedence; otherwise the single-call deploy is used only
    	// when Util reports it available, falling back to the multi-step deploy.
    	if(this.c.getContextBuilder().isCompositeDeployWithMultipleSteps()){
    		Logger.logi("Deploying with multiple steps only as this is invoked with deploy API targeted for RUP1/V1 only");
    		op = new DeploySOAComposite();
    	}else if(Util.checkSingleAPIForSOADeploy()){
    		Logger.logi("Deploying with SOA single deploy API");
    		op = new SingleAPISOACompositeDeploy();
    	}else{
    		Logger.logi("SOA Single deploy API could not be found. Deploying with multiple steps.");
    		op = new DeploySOAComposite();
    	}
    	break;
    case UNDEPLOY_SOA_COMPOSITE: 
      op = new UndeploySOAComposite();
      break;
    case DEPLOY_SOA_RESOURCE_BUNDLE:
    	op = new DeploySOAResourceBundle();
    	break;
    case DEPLOY_LDIF: 
      op = new DeployLDIF();
      break;
    case STOP_COMPOSITE:
    	op = new CompositeLifeCycle(false);
    	break;
    case START_COMPOSITE:
    	op = new CompositeLifeCycle(true);
    	break;
    case DEPLOY_BIP: 
      op = new DeployBIP();
      break;
    case UNDEPLOY_BIP:
      op = new UndeployBIP();
      break;
    case LIST_DEPLOYED_COMPOSITES: 
      op = new ListDeployedComposites();
      break;
    case DEPLOY_BASE_SOA_COMPOSITE: 
      op = new DeployBaseSOAComposite();
      break;
    case PREREQ_BASE_SOA_COMPOSITE_DEPLOY: 
      op = new CheckBaseSOACompositeDeploy();
    }
    if (op == null) {
      Logger.error(RB.Entry.OPERATION_NOT_SUPPORTED, new Object[] { o.name() });
    }
    Logger.log(RB.Entry.RUNNING_OPERATION, new Object[] { o.name() });
    try
    {
      op.run(this.c);
      // In report mode the recorded steps are logged and the list returned by getExecutionSteps is
      // cleared before the next operation.
      if (OPatchEnv.isReport())
      {
        List<OPatchStepAdapter> steps = this.c.getContextBuilder().getExecutionSteps();
        if ((steps != null) && (steps.size() > 0))
        {
          String reportString = OPatchStepAdapter.getStepString(steps);
          Logger.log(reportString);
          this.c.getContextBuilder().getExecutionSteps().clear();
        }
      }
      // An operation can return normally yet leave a failed prerequisite step on the builder; its
      // message is then thrown and rewrapped by the Throwable handler below.
      boolean failed = this.c.getContextBuilder().getFailedPrereqStep() != null;
      if (failed) {
        throw new RuntimeException(this.c.getContextBuilder().getFailedPrereqStep().getErrorMessage());
      }
      Logger.log(RB.Entry.OPERATION_COMPLETED, new Object[] { o.name() });
    }
    catch (FMWException e)
    {
      Logger.log(RB.Entry.OPERATION_FAILED, new Object[] { o.name() });
      throw e;
    }
    catch (Throwable t)
    {
      // Any other throwable, checked ones included, becomes a RuntimeException with the same
      // message and stack trace but no cause attached.
      Logger.log(RB.Entry.OPERATION_FAILED, new Object[] { o.name() });
      
      RuntimeException re = new RuntimeException(t.getMessage());
      re.setStackTrace(t.getStackTrace());
      throw re;
    }
    // Reached only when no exception escaped, so a failed operation stays out of the set and is
    // attempted again on the next call.
    this.completed.add(o);
  }
  
  public void close()
  {
    JMXConnection.close();
  }
  
  /**
   * This Method gives the provision to ignore pre-steps like checkAdminServerAvaiable,
   * checkConfiguration and the life cycle prerequisite check.
   */
  public void resetAndIgnorePreStepsForLifeCycleOperation()
  {
	  // Clearing makes earlier operations runnable again; the three prerequisite codes are then
	  // marked done so run skips them, even when reached as prerequisites.
	  completed.clear();
	  completed.add(FMWContext.OperationCode.PREREQ_ADMIN_SERVER_AVAILABLE);
	  completed.add(FMWContext.OperationCode.PREREQ_CONFIGURATION);
      completed.add(FMWContext.OperationCode.PREREQ_LIFE_CYCLE);      
  }
  
  /**
   * Context passed to every Operation; its builder collects execution steps and failed
   * prerequisite information across operations.
   */
  private final FMWContext c;
  private final EnumSet<FMWContext.OperationCode> completed;
}
