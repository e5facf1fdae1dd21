/*
 * Wraps a deploy action element and checks whether its artifact can be deployed into the bound
 * Oracle Home. doPrereq is the central path: it needs a non-empty home and an enclosing patch,
 * then locks the home. It then runs either the installed-patch checks or the dry-run checks, and
 * tries to unlock in a finally block. Each failed check builds a failed step with
 * OPatchUtils.constructFailedStep, records it through setFailedPrereqStep, logs it and throws
 * OPatchException. getCompleteDeployFilePath builds the deploy path, which the dry-run check
 * compares against copy actions. clone gives the copy its own element from dael.clone().
 */
package oracle.opatch.opatchsdk;

import java.io.File;
import java.util.Map;
import java.util.Vector;

import oracle.opatch.FMWClientFactory;
import oracle.opatch.PatchComponent;
import oracle.opatch.fmwpatchverbs.AutomationElement;
import oracle.opatch.fmwpatchverbs.DeployActionEl;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PrereqAPI;

/**
 * This class acts as a wrapper for the deploy action element. It provides a client to get information about the deploy action.
 */

public class OPatchDeployAction extends OPatchFAAutomationAction implements Cloneable
{
  //------------------------------------------------------------------------
  //  VARIABLES
  //------------------------------------------------------------------------
  protected DeployActionEl dael = null;

  //------------------------------------------------------------------------
  //  CONSTRUCTOR
  //------------------------------------------------------------------------
  /**
   * @param ael AutomationElement for Deploy Action
   */
  protected OPatchDeployAction(AutomationElement ael)
  {
    // The superclass is set up first, and the cast throws ClassCastException if ael is not a
    // DeployActionEl.
    super(ael);
    this.dael = (DeployActionEl)ael;
  }//end constructor

  /**
   * Leaves dael null, so the getters, toString and clone depend on dael being assigned afterwards.
   */
  protected OPatchDeployAction()
  {
  }

  //------------------------------------------------------------------------
  //  METHODS
  //------------------------------------------------------------------------

  @Override protected Map constructMap()
  {
    return super.constructMap();
  }


  /**
   * Runs the deploy prerequisites for fAOperation, whose text appears only in the not-installed
   * message. The first failing check records a step and ends the method with an OPatchException.
   * On success it returns normally after unlocking the home.
   */
  protected void doPrereq(OPatchFAOperation fAOperation) throws OPatchException
  {
    String oracleHomePath= getOracleHome();
    OPatchException ex=null;
    OPatchStepOperation step=null;

    if (oracleHomePath!=null && !oracleHomePath.equals(""))
    {
      OPatchPatch patch=getWrapperPatch();

      // This check runs before locking, so this failure needs no unlock.
      if (patch==null)
      {
        String errorMsg = "OPatch was not able to find out the patch to which this " 
                          + "artifact is mapped.";
        String stepMsg = "Check if there is a patch associated with the artifact.";
        step=OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_ENCLOSED_PATCH_FOR_ARTIFACT,stepMsg,errorMsg,null);
        setFailedPrereqStep(step);
        OLogger.justlog(OLogger.INFO,step.toString());
        throw new OPatchException(errorMsg);
      }

      try
      {

        try
        {
          // If locking fails, the failure is recorded as CHECK_LOCK_HOME with a RuntimeException
          // that carries the original message and stack. The rethrown exception is then rewrapped
          // by the outer catch, and the finally block still tries to unlock.
          OPatchUtils.lockHome(oracleHomePath);
        }
        catch(OPatchException ope)
        {
          String errorMsg = "Not able to lock the Oracle Home \"" 
                            + oracleHomePath + "\"";
          String stepMsg = "Check if we are able to lock the Oracle Home.";
          RuntimeException runtimeException=new RuntimeException(ope.getMessage());
          runtimeException.setStackTrace(ope.getStackTrace());
          step=OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_LOCK_HOME,stepMsg,errorMsg,runtimeException);
          setFailedPrereqStep(step);
          OLogger.justlog(OLogger.INFO,step.toString());
          throw ope;
        }//end catch


        // Real run: the patch must already be applied in the home, and its install must have
        // copied this artifact's file.
        if (!isDryRun())
        {
          if (!OPatchUtils.isApplied(patch,oracleHomePath))
          {
            String errorMsg = "OPatch requires that Patch \"" 
                              + patch.getPatchLanguageId() + "\" be " 
                              + "installed in Oracle Home \"" 
                              + oracleHomePath + "\" for the FA operation "
                              + "\"" + fAOperation.toString() + "\"";
            String stepMsg = "Check if FA Patch is installed.";
            step=OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_FA_PATCH_INSTALLED,stepMsg,errorMsg,null);
            setFailedPrereqStep(step);
            OLogger.justlog(OLogger.INFO,step.toString());
            throw new OPatchException(errorMsg);          
          }//end if            

          // This default is read only when isFileCopied returns, because an exception from that
          // call leaves through the catch below.
          boolean isFileCopied=true;
          try
          {
            isFileCopied=OPatchUtils.isFileCopied(patch,this,oracleHomePath);
          }
          catch(Exception e)
          {
            String errorMsg = "OPatch was not able to verify if the artifact was copied " 
                              + "during the installation of the patch \"" 
                              + patch.getPatchLanguageId() + "\"";
            String stepMsg = "Check if the artifact file is copied.";
            RuntimeException runtimeException=new RuntimeException(e.getMessage());
            runtimeException.setStackTrace(e.getStackTrace());
            step=OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_ARTIFACT_COPY,stepMsg,errorMsg,runtimeException);
            setFailedPrereqStep(step);
            OLogger.justlog(OLogger.INFO,step.toString());
            OPatchException re = new OPatchException(errorMsg);
            re.setStackTrace(e.getStackTrace());
            throw re;
          }//end catch

          if(!isFileCopied)
          {
            String errorMsg = "OPatch will not able to deploy this artifact as the " 
                              + "corresponding file was not copied during installation of" 
                              + " the patch \"" + patch.getPatchLanguageId() + "\"" ;
            String stepMsg = "Check if the artifact file is copied.";
            step=OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_ARTIFACT_COPY,stepMsg,errorMsg,null);
            setFailedPrereqStep(step);
            OLogger.justlog(OLogger.INFO,step.toString());
            throw new OPatchException(errorMsg);
          }//end if
        }// end if
        else
        {
          // Dry run: the patch is not applied yet, so PrereqAPI.checkComponents fills includedpc
          // with the PatchComponents this home accepts.
          Vector includedpc = new Vector();
          PrereqAPI.checkComponents(getOracleHome(),patch.po,includedpc);
          // includedpc = vector of PatchComponent, these components can be patched to the ORACLE_HOME

          Vector validActions=new Vector();

          // Gathers every action of every accepted component. For example, components with 3 and 0
          // actions give 3 valid actions, while none at all fails below.
          for (int count = 0;count < includedpc.size(); count++)
          {
            PatchComponent validPC = (PatchComponent)includedpc.get(count);
            OPatchComponent oPC = new OPatchComponent(validPC);
            OPatchAction[] oa = patch.getActions(oPC);
            for(int j = 0 ;j <oa.length;j++)
            {
              validActions.add(oa[j]);
            }
          }//end for
                    
          if(validActions.size()==0)
          {
            String errorMsg = "OPatch will not able to deploy this artifact as there " 
                              + "are no valid patch actions to be applied for the Oracle Home.";
            String stepMsg = "Check if copy action can be performed.";
            step=OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_ARTIFACT_COPY,stepMsg,errorMsg,null);
            setFailedPrereqStep(step);
            OLogger.justlog(OLogger.INFO,step.toString());
            throw new OPatchException(errorMsg);
          }//end if


          OPatchPatchType patchType= patch.getPatchType();
          // Only snowball patches get the copy-action match and the file-version check; other
          // patch types pass once some valid action exists.
          if(patchType== OPatchPatchType.SNOWBALL)
          {
            OPatchCopyAction copyAct=null;
            // Canonical paths let different spellings of the same file match. If several copy
            // actions match, the last one is kept. An IOException from getCanonicalPath reaches
            // the outer Throwable catch.
            for(int i=0;i< validActions.size();i++)
            {
              OPatchAction act = (OPatchAction)validActions.get(i);
              if(act instanceof OPatchCopyAction)
              {
                OPatchCopyAction cpAction = (OPatchCopyAction)act;
                String caFile1= cpAction.getCompleteFilePath(oracleHomePath);
                String caFile2=getCompleteDeployFilePath();
                String cp1Can=new File(caFile1).getCanonicalPath();
                String cp2Can=new File(caFile2).getCanonicalPath();

                if(cp1Can.equals(cp2Can))
                {
                  copyAct=(OPatchCopyAction)act;
                }//end if
              }//end if
            }//end for

            if(copyAct==null)
            {
              String errorMsg = "OPatch will not able to deploy this artifact as " 
                                + "there is no equivalent copy action in the patch.";
              String stepMsg = "Check for the presence of copy action in the patch.";
              step = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_ARTIFACT_COPY,stepMsg,errorMsg,null);
              setFailedPrereqStep(step);
              OLogger.justlog(OLogger.INFO,step.toString());
              throw new OPatchException(errorMsg);
            }//end if

            // A false result from PrereqAPI.checkFileVersion for the matched copy action fails the
            // prerequisite.
            if(!PrereqAPI.checkFileVersion(oracleHomePath,copyAct.getCopyAction()))
            {
              String errorMsg = "OPatch will not able to deploy this artifact " 
                                + "as the equivalent copy action has version less " 
                                + "than or equal to the ones installed in Oracle Home.";
              String stepMsg = "Check if copy action can be performed.";
              step = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_ARTIFACT_COPY,stepMsg,errorMsg,null);
              setFailedPrereqStep(step);
              OLogger.justlog(OLogger.INFO,step.toString());
              throw new OPatchException(errorMsg);
            }//end if

          }//end if
          
        }//end else
        
      }//end try
      catch(Throwable t)
      {
        // Any failure in the try, including the OPatchExceptions thrown above, becomes a new
        // OPatchException with the same message and stack. It is held in ex so it can be thrown
        // after unlocking.
        OPatchException oe = new OPatchException(t.getMessage());
        oe.setStackTrace(t.getStackTrace());
        ex = oe;
      }//end catch
      finally
      {
        try
        {
          // The enclosing check already ensured a non-empty home, so unlocking is tried on every
          // path, even after a failed lock.
          if(!oracleHomePath.equals(""))
          {
            OPatchUtils.unlockHome(oracleHomePath);
          }
        }// end try
        catch(Throwable t)
        {
          // An unlock failure is only logged as CHECK_UNLOCK_HOME; it is neither recorded with
          // setFailedPrereqStep nor thrown, so it neither replaces an earlier error nor fails a
          // passing prerequisite.
          String errorMsg = "OPatch failed to unlock the Oracle Home \"" 
                            + oracleHomePath + "\"";
          String stepMsg = "Check if OPatch can unlock the Oracle Home.";
          RuntimeException re=new RuntimeException(t.getMessage());
          re.setStackTrace(t.getStackTrace());
          step = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_UNLOCK_HOME,stepMsg,errorMsg,re);
          OLogger.justlog(OLogger.INFO,step.toString());
        }//end catch

        // The held failure is rethrown only after the unlock attempt.
        if(ex !=null)
        {
          throw ex;
        }//end if
      }//end finally
    }// end if
    else
    {
      String errorMsg = "OPatch was not able to find out the Oracle Home " 
                        + "for which this artifact needs to be mapped.";
      String stepMsg = "Find if artifact is mapped to OH.";
      step=OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_ORACLE_HOME_BIND_TO_ARTIFACT,stepMsg,errorMsg,null);
      setFailedPrereqStep(step);
      OLogger.justlog(OLogger.INFO,step.toString());
      throw new OPatchException(errorMsg);
    }//end else

  }//end doPrereq


  /**
   * Returns the file name of the file to be deployed.
   * @return String filename
   */
  public String getDeployFileName()
  {
    return this.dael.getDeployFileName();
  }

  /**
   * Returns the folder path where to deploy the file.
   * @return String folder path
   */
  public String getDeployFilePath()
  {
    return this.dael.getDeployPath();
  }

  /**
   * Returns the complete path where the file to be deployed exists.
   * @return String file path
   * @throws OPatchException
   */
  public String getCompleteDeployFilePath() throws OPatchException
  {
    String fullPath="";
    try
    {
      String oracleHomePath=getOracleHome();
      String filePath= getDeployFilePath();
      String fileName=getDeployFileName();

      // FMWClientFactory.sanitizePath combines home, folder and file name. Any exception from it
      // or the getters is rethrown as OPatchException with the original stack.
      fullPath = FMWClientFactory.sanitizePath(oracleHomePath,filePath,fileName);
    }//end try
    catch(Exception e)
    {
      OPatchException re = new OPatchException(e.getMessage());
      re.setStackTrace(e.getStackTrace());
      throw re;
    }//end catch

    return fullPath;
  }

  /**
   * Returns a String representation of the object.
   */
  public String toString()
  {
    String strOutput=this.dael.toString();
    // if we have oracle home set , replace %ORACLE_HOME%
    // in the output string
    String oh=getOracleHome();
    // The %ORACLE_HOME% placeholder in the element text is replaced only when a non-empty home is
    // bound; otherwise it stays literal.
    if((oh!=null) && (!oh.equals("")))
    {
      strOutput=strOutput.replace("%ORACLE_HOME%",oh);
    }// end if
    return strOutput;
  }// end toString

  public Object clone()
  {
    OPatchDeployAction oda=(OPatchDeployAction)super.clone();
    //reconstruct dael 
    DeployActionEl deployActEl=new DeployActionEl();
    deployActEl=(DeployActionEl)this.dael.clone();
    // The copy gets the element returned by dael.clone() in place of this object's reference.
    oda.dael=deployActEl;
    return oda;
  }//end clone

}//end class
