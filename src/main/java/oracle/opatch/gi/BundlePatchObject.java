package oracle.opatch.gi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import model.patchmodel.Bundle;
import model.patchmodel.EngineeredSystemPatch;
import model.patchmodel.GenericSingletonPatch;
import model.patchmodel.PatchPackage;
import model.patchmodel.PatchType;

import oracle.opatch.OPatchEnv;
import oracle.opatch.PatchObject;
import oracle.opatch.ZipUtilities;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.oplan.patch.ApplicabilityTarget;
import oracle.opatch.oplan.patch.PatchPackageFactory;
import oracle.opatch.oplan.patch.PatchPackagesBag;
import oracle.osysmodel.patchsdk.PatchPackageException;

/**
 * Holds a bundle patch location and its member patches, split into CRS members and RAC (database)
 * members.
 */
public class BundlePatchObject
{

  private File patchLocation;
  private File bundleXML;
  private List<File> dbPatchList = new ArrayList<File>();
  private List<File> crsPatchList = new ArrayList<File>();
  private PatchType patchType = null;
  private boolean isEsys = false;
  private PatchPackagesBag bag = null;

  private ArrayList<PatchObject> dbPatches  = new ArrayList<PatchObject>();
  private ArrayList<PatchObject> crsPatches = new ArrayList<PatchObject>();

  /**
   *  Constructor.
   *  This method will assume the physical layout meets Oracle Specification.
   *
   *  If you want to work on broken physical layout, use another constructor with autoDetect 'false'.
   */
  public BundlePatchObject(String bpLoc) throws IllegalAccessException, Exception
  {
    // Auto-detection is on, so a member directory under a bundle is accepted and resolved to the
    // bundle's top directory.
    this(bpLoc, true);
  }

  /**
   *  This method checks that the patch location has bundle.xml and are valid bundle patch location.
   *
   *  This method will assume the physical layout meets Oracle Specification, if autoDetect is true.
   *  Otherwise, it will NOT check member locations.
   *
   *  In oracle specification:\n
   *  Member location can be refered by subdirctory of the top location directory.
   *  On detecting such member layout, it will use top location directory as bundle patch location.
   *
   *  @param bpLoc              Bundle patch location specified in command line of opatchauto.
   *  @param autoDetect         auto nested-oracle compliant detection of bundle patch directory.
   */
  public BundlePatchObject(String bpLoc, boolean autoDetect) throws IllegalAccessException, Exception
  {
    StringBuffer buff = new StringBuffer("Constructor BundlePatchObject() called");
    OLogger.debug(buff);

    File baseFile = new File(bpLoc);
    // unzip to a directory and resume processing with that dir as
    // the patch location
    if(!baseFile.isDirectory())
    {
      // Anything that is not a directory must be a zip. Only the ".zip" suffix is checked here.
      if(!bpLoc.endsWith(".zip"))
      {
        RuntimeException re = new RuntimeException(
               "Invalid patch location \"" + bpLoc +
               "\". It must be a directory or a zip file");
        throw re;
      }
      String extractLoc = OPatchEnv.getPatchUnzipLocation();

      String topLevelDir;
      try
      {
        topLevelDir = ZipUtilities.unzip(bpLoc, extractLoc);
      }
      catch(RuntimeException re)
      {
        throw re;
      }

      // The top-level directory inside the archive becomes the patch location for the rest of the
      // constructor.
      String fullPath = extractLoc + File.separator + topLevelDir;
      baseFile = new File(fullPath);

      if(!baseFile.exists() || !baseFile.isDirectory())
      {
        RuntimeException re = new RuntimeException(
              "Could not extract the given zip file \"" + bpLoc + "\"");
        throw re;
      }

      // root user would need to chown the patch we just unzipped
      // as non-root user
      GIPatchingHelper.chownRunAsRoot(bpLoc, fullPath);

      // From here on bpLoc refers to the extracted directory, not to the zip file.
      bpLoc = fullPath;
    }

    String bdxml = bpLoc + File.separator + "bundle.xml";
    File   bdxmlFile = new File(bdxml);
    boolean maybeMember = false;

    if(!bdxmlFile.exists()) {
      /* Nested nested-oracle compliant detection.
         Try to find bundle.xml file in the parent directory.
       */
      if(!autoDetect) {
        throw new RuntimeException("Invalid patch location \"" + bpLoc + "\" as there is no bundle.xml file in it.");
      }
      // Member-directory case. For example, if bpLoc is /stage/111/222, bundle.xml is looked up at
      // /stage/111/bundle.xml.
      bdxml = baseFile.getParent() + File.separator + "bundle.xml";
      bdxmlFile = new File(bdxml);
      if (!bdxmlFile.exists()) {
        throw new RuntimeException("Invalid patch location \"" + bpLoc + "\" as there is no bundle.xml file in it or its parent directory.");
      }
      // The bundle root replaces the given location. Whether the given directory really is a
      // member is verified after the sub-patches are read.
      bpLoc = baseFile.getParent();
      maybeMember = true;
    }

    List<GenericSingletonPatch> singles = new ArrayList<GenericSingletonPatch>();
    List<GenericSingletonPatch> crsPatches = new ArrayList<GenericSingletonPatch>();
    List<GenericSingletonPatch> racPatches = new ArrayList<GenericSingletonPatch>();

    // Let's create a PatchPackage from the directory, and fetch/analyze member patch contents.
    try {
      // Console output stays off while the package is parsed. The finally block turns it back on
      // even when parsing throws.
      OLogger.disableConsoleOutput();
      PatchPackageFactory ppf = PatchPackageFactory.getInstance();
      bag = ppf.getPatchPackageBagInstance();
      PatchPackage pp = ppf.getPatchPackageFromDir(new File(bpLoc));

      // Only bundles are accepted here; a singleton patch package is rejected.
      if(pp instanceof Bundle == false) {
        throw new RuntimeException("Singleton patch is not applicable for 'opatchauto'.");
      }

      singles = ((Bundle)pp).getSubPatches();
      setPatchType(pp.getPatchType());

      if(pp instanceof EngineeredSystemPatch) {
        isEsys = true;
      }

      bag.add(pp);

      // get all crs/clusterware patches that are contained in the parent.
      crsPatches = bag.getPatchesForTargetType(ApplicabilityTarget.OPlanRecognizedApplicabilityTarget.valueOf("crs"));
      racPatches = bag.getPatchesForTargetType(ApplicabilityTarget.OPlanRecognizedApplicabilityTarget.valueOf("rac"));
    }
    catch(PatchPackageException e) {
      OLogger.printStackTrace(e);
      throw e;
    }
    finally {
      OLogger.enableConsoleOutput();
    }

    //  Let's check the patch locations of sub patches.
    //  If refering location is NOT exist, abort as bundle.xml could be outdated or broken?
    boolean isMember = false;
    // Every sub-patch location listed in bundle.xml must exist, otherwise construction aborts.
    for(int i=0; i<singles.size(); i++) {
      GenericSingletonPatch ent = singles.get(i);
      String memLoc = ent.getPatchLocation();
      if (!new File(memLoc).exists()) {
        throw new RuntimeException("The location \"" + memLoc + "\" of sub patch does not exist.");
      }

      // check if the user entered member patch location.
      if (maybeMember && baseFile.equals(new File(memLoc))) {
        isMember = true;
      }
    }

    // A location accepted through the parent's bundle.xml must equal one of the listed sub-patch
    // locations.
    if(maybeMember && !isMember) {
      throw new RuntimeException("Invalid patch location \"" + baseFile + "\" as it is not the sub patch location detected from \"" + bdxmlFile + "\".");
    }

    // Let's have all crs/clusterware patches that are contained in the parent.
    for(int i=0; i<crsPatches.size(); i++) {
      String pl = crsPatches.get(i).getPatchLocation();
      PatchObject po = new PatchObject(pl);
      this.crsPatches.add(po);
      this.crsPatchList.add(new File(pl));
    }
    // RAC members fill the db lists, which getRACPatches and getRACPatchList return.
    for(int i=0; i<racPatches.size(); i++) {
      String pl = racPatches.get(i).getPatchLocation();
      PatchObject po = new PatchObject(pl);
      this.dbPatches.add(po);
      this.dbPatchList.add(new File(pl));
    }

    // This points at the bundle root, which differs from the given directory in the member case.
    baseFile = new File(bpLoc);

    setPatchLocation(baseFile);
    setBundleXML(bdxmlFile);
  }

  public boolean isSystemPatch()
  {
    return this.isEsys;
  }

  public PatchPackagesBag getPatchPackagesBag()
  {
    return bag;
  }

  protected void setPatchLocation(File pl)
  {
    patchLocation = pl;
  }

  public File getPatchLocation()
  {
    return patchLocation;
  }

  protected void setBundleXML(File bxml)
  {
    bundleXML = bxml;
  }

  public File getBundleXML()
  {
    return bundleXML;
  }

  protected void setPatchType(PatchType bt)
  {
    patchType = bt;
  }

  public PatchType getPatchType()
  {
    return patchType;
  }

  public ArrayList<PatchObject> getRACPatches()
  {
    return this.dbPatches;
  }

  public ArrayList<PatchObject> getCRSPatches()
  {
    return this.crsPatches;
  }

  public List<File> getRACPatchList()
  {
    return this.dbPatchList;
  }

  public List<File> getCRSPatchList()
  {
    return this.crsPatchList;
  }
}
