/*
 * Holds the PatchStatus from a SOA patch call. The package-private setter stores it and the public
 * getter returns it, so the getter gives null until something in this package has called the
 * setter.
 */
package oracle.opatch.opatchsdk;

import oracle.integration.platform.blocks.deploy.patch.PatchStatus;

public class SOASingleAPIReturnStatus
{
  //------------------------------------------------------------------------
  //  VARIABLES
  //------------------------------------------------------------------------
  private PatchStatus patchStatus = null;
 
  //------------------------------------------------------------------------
  //  METHODS
  //------------------------------------------------------------------------
  void setSOASingleAPIReturnStatus(final PatchStatus status)
  {
    this.patchStatus = status;
  }

  public PatchStatus getSOASingleAPIReturnStatus()
  {
    return this.patchStatus;
  }
}
