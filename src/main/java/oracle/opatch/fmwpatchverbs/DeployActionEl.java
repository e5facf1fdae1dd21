package oracle.opatch.fmwpatchverbs;

/** Deploy action to be performed on managed server and other resources
 */
public class DeployActionEl extends AutomationElement
                            implements Cloneable
{

  /** Constructor
   */
  public DeployActionEl()
  {

  }

  /** If true, the deploy action element is a SOA composite deploy action
   *  If false, it may be for other resources to deploy e.g., policy file
   */
  boolean isSOACompDeploy = false;

  /** Flag to specify if LDIF upload
   */
  boolean isLDIFDeploy = false;

  /** Flag to specify if BIP deployment
   */
  boolean isBIPDeploy = false;

  /** Flag to specify if SOA resource bundle deployment
   */
  boolean isSOAResourceBundleDeploy = false;

  /** Flag to identify if composite has to be cleared before deploying
   *  true - Deploy a base composite
   */
  boolean isBaseCompositeDeployment = false;

  /** Flag for design level changes during SOA composite deploy
   */
  boolean designChanges = false;

  /** Set SOA deploy flag
   */
  public void setSOACompDeployFlag(boolean flag)
  {
    isSOACompDeploy = flag;
  }

  /**
   * Set LDIF deploy flag
   */
  public void setLDIFDeployFlag(boolean flag)
  {
    isLDIFDeploy = flag;
  }

  /**
   * Set BIP deploy flag
   */
  public void setBIPDeployFlag(boolean flag)
  {
    isBIPDeploy = flag;
  }

  /**
   * Set SOA Resource bundle deploy flag
   */
  public void setSOARbDeployFlag(boolean flag)
  {
    isSOAResourceBundleDeploy = flag;
  }

  /**
   * Set the base composite deploy flag
   */
  public void setBaseCompositeDeployment(boolean baseDeploy)
  {
    isBaseCompositeDeployment = baseDeploy;
  }

  /** 
   * Return whether this deployment should clear all other composites and 
   * deploy only the base composite
   */
  public boolean isBaseCompositeDeployment()
  {
    return isBaseCompositeDeployment;
  }

  /** 
   * Return the SOA resource bundle deploy flag
   */
  public boolean isSOARbDeploy()
  {
    return isSOAResourceBundleDeploy;
  }

  /**
   * Return the SOA Composite deploy flag
   */
  public boolean isSOACompDeploy()
  {
    return isSOACompDeploy;
  }

  /**
   * Return whether design level changes are required during the
   * deploy SOA composite command
   */
  public boolean getSOADeployDesignChanges()
  {
    return false;
  }

  /**
   * Return the LDIF deploy flag
   */
  public boolean isLDIFDeploy()
  {
    return isLDIFDeploy;
  }

  /**
   * Return the BIP deploy flag
   */
  public boolean isBIPDeploy()
  {
    return isBIPDeploy;
  }

  /** Name of the file to be deployed
   */
  String fileName = "";

  /** Location of the file to be deployed
   */
  String filePath = "";

  /** Name of the composite to be deployed
   */
  String compositeName = "";

  /** Revision of the composite to be deployed
   * Revision can be specified as "default" or "latest"
   * Keywords
   * 'default' - To deploy a composite as a default revision
   * 'latest'  - To deploy composite to create new revision
   * Any other value is treated as revision name and new revision
   * of the deployed composite is labeled as supplied revision
   */
  String revision = "";


  /** Set the name of the file to deploy
   */
  public void setFileName(String name)
  {
    // There is no null guard here, unlike setRevision. A null name would make clone throw, because
    // new String(null) raises a NullPointerException.
    fileName = name;
  }

  /** Set the location of the file to deploy
   */
  public void setFilePath(String path)
  {
    // There is no null guard here either, so a null path would also make clone throw.
    filePath = path;
  }

  /** Set the revision of the composite to be deployed
   * @param revision - Use one of the following values
   * 'default' - To deploy a composite as a default revision
   * 'latest'  - To deploy composite to create new revision
   * Any other value is treated as revision name and new revision
   * of the deployed composite is labeled as supplied revision 
   */
  public void setRevision(String revision)
  {
    // If the specified revision is null, default it to empty
    if (revision == null)
    {
      // A null revision becomes an empty string, so toString and clone never see null here.
      revision = "";
    }
    this.revision = revision;
  }

  /**
   * Set the name of the composite to be deployed
   */
  public void setCompositeName(String compName)
  {
    // If the component name is null, reinstitute it to a empty string
    if(compName == null)
    {
      // A null composite name becomes an empty string for the same reason as the revision.
      compName = "";
    }
    this.compositeName = compName;
  }

  /**
   * Return the name of the BIP or LDIF file to be deployed
   */
  public String getDeployFileName()
  {
    return fileName;
  }

  /**
   * Return the path from where the LDIF or BIP must be fetched
   */
  public String getDeployPath()
  {
    return filePath;
  }

  /**
   * Return the SOA composite name to be deployed
   */
  public String getSOADeployCompositeName()
  {
    return compositeName;
  }

  /**
   * Return the composite revision to be deployed
   */
  public String getSOADeployRevision()
  {
    return revision;
  }

  /**
   * Return a description of the deploy actions of this element
   */
  public String toString()
  {
    // Each flag that is set adds its own bracketed section, so one element can describe several
    // deploy kinds at once. With no flag set the result is an empty string.
    StringBuffer buff = new StringBuffer("");

    if(isLDIFDeploy())
    {
      buff.append("[LDIF Deploy: fileName = "+ fileName + 
                  ", filePath = " + filePath + "]");
    }
    if(isBIPDeploy())
    {
      buff.append("[BIP Deploy: fileName = "+ fileName + 
                  ", filePath = " + filePath + "]");
    }
    if(isSOACompDeploy())
    {
      buff.append("[SOA Composite Deploy: fileName = "+ fileName + "");
      buff.append(", filePath = " + filePath + ", compositeName = " + compositeName + "");
      buff.append(", revision = " + revision + "]");
    }
    if(isSOARbDeploy())
    {
      buff.append("[SOA Resource Bundle: fileName = "+ fileName + "");
      buff.append(", filePath = " + filePath + "]");
    }
    return buff.toString();
  }


  /** Clone this object
   */
  public Object clone()
  {
    // super.clone already copies every field. The string fields are then rebuilt with new String,
    // so each must be non-null at this point.
    DeployActionEl cloneDl  =
            (DeployActionEl)super.clone();
    cloneDl.isSOACompDeploy   = this.isSOACompDeploy;
    cloneDl.isLDIFDeploy   = this.isLDIFDeploy;
    cloneDl.isBIPDeploy   = this.isBIPDeploy;
    cloneDl.isSOAResourceBundleDeploy   = this.isSOAResourceBundleDeploy;
    cloneDl.designChanges = this.designChanges;
    cloneDl.fileName = new String(this.fileName);
    cloneDl.filePath = new String(this.filePath);
    cloneDl.compositeName = new String(this.compositeName);
    cloneDl.revision = new String(this.revision);
    return cloneDl;
  }

}
