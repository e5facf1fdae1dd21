/*
 * Runs the opatchauto "checkapplicable" prerequisite for system patches against the cluster's RAC
 * database homes and CRS homes, and reports the results per home. The phbasedir and phbasefile
 * argument handlers record a base directory or a list file in static fields and flags.
 * checkapplicable then turns those fields, or the single patch location from OPatchEnv, into a
 * list of patch directories through parseBaseDirListFile, which expands zip files. It validates
 * and initializes the session, and for each system patch, each home and each sub patch, it runs
 * the apply prereqs through an OPatchContext and OPatchTarget pair. Each outcome lands in one of
 * three per-home maps, which printThePrereqSummary prints in HomeComparator order. All state is
 * static, so the argument handlers must run before checkapplicable, and their values persist
 * across calls.
 */
package oracle.opatch.gi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipFile;

import model.common.OracleHome;

import oracle.opatch.InventorySessionManager;
import oracle.opatch.OPatchACL;
import oracle.opatch.OPatchEnv;
import oracle.opatch.PatchObject;
import oracle.opatch.ZipUtilities;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.OPatchPrereqException;
import oracle.opatch.opatchsdk.FailedPrereqException;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchException;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchsdk.OPatchTarget;

/**
 * Prerequisite checks of the opatchauto utility for system patches.
 */

public class GIPatchingPrereq
{

  /**
   * Set by phbasedir or setPatchBaseDir; when the base location is a zip, parseBaseDirListFile
   * overwrites it with the extracted top-level directory, so later getters return a directory
   * rather than the archive.
   */
  private static String patchBaseDir;

  /**
   * Set by phbasefile only after the file was found to exist and be readable; read by
   * parseBaseDirListFile only when baseDirProvided is false.
   */
  private static String patchBaseFile;

  /**
   * Checked before patchBaseFileProvided, so if both flags are set the base directory wins and the
   * base file is ignored.
   */
  private static boolean baseDirProvided = false;

  /**
   * Together with baseDirProvided it decides the source of patch locations: when both are false,
   * checkapplicable uses the single OPatchEnv patch location instead of parsing.
   */
  private static boolean patchBaseFileProvided = false;

  /**
  * Checks if the base directory containing all the patch locations is
  * provided or not.
  *
  * @return <code>true</code> if the patch base directory is provided;
  *         <code>false</code> otherwise
  **/
  protected static boolean isBaseDirProvided()
  {
    return baseDirProvided;
  }

  /**
  * Marks the base directory containing all the individual patch locations
  * as provided.
  **/
  protected static void setBaseDirProvided()
  {
    baseDirProvided = true;
  }

  /**
   * Unset the baseDirProvided field which precisely means that no patch base dir
   * was provided by the user
   */
  protected static void unsetBaseDirProvided()
  {
    GIPatchingPrereq.baseDirProvided = false;
  }

  /**
  * Gets the base directory containing all the individual patch locations.
  *
  * @return The value of the patch base directory.
   **/
  public static String getPatchBaseDir()
  {
    return patchBaseDir;
  }

  /**
  * Sets the base directory containing all the individual patch locations.
  *
  * @param patchLocation [IN] The patch base directory.
   **/
  protected static void setPatchBaseDir(String patchLocation)
  {
    patchBaseDir = patchLocation;
  }

  /**
  * Checks if the base file containing all the patch locations is
  * provided or not.
  *
  * @return <code>true</code> if the patch base file is provided;
  *         <code>false</code> otherwise
  **/
  protected static boolean isPatchBaseFileProvided()
  {
    return patchBaseFileProvided;
  }

  /**
  * Returns the base file containing all the individual patch locations.
   *
  * @return patchBaseFile value
  **/
  public static String getPatchBaseFile()
  {
    return patchBaseFile;
  }

  /**
  * Marks the base file containing all the individual patch locations
  * as provided.
  **/
  protected static void setPatchBaseFileProvided()
  {
    patchBaseFileProvided = true;
  }

  /**
   * Unset the patchBaseFileProvided field which precisely means that no patch base file
   * was provided by the user
   */
  protected static void unsetPatchBaseFileProvided()
  {
    GIPatchingPrereq.patchBaseFileProvided = false;
  }

  /**
   * Resolves the configured base directory or base file into patch directory paths. Directory
   * entries are visited in sorted name order: zips are extracted, directories are kept, plain
   * files are skipped and anything else aborts. List-file lines become either the location itself,
   * when it is a system patch, or its immediate subdirectories. Failures surface as
   * RuntimeException, or as IOException while reading the list file.
   */
  private static String[] parseBaseDirListFile() throws FileNotFoundException,
      IOException, RuntimeException
  {
    String[] patchLocs = null;
    String[] tmpPatchLocs = null;
    boolean isBaseDirZipFile = false;
    // The directory branch runs when baseDirProvided is set; otherwise the base file is assumed to
    // be provided, because checkapplicable calls this only when one of the two flags is true.
    if (isBaseDirProvided())
    {
      String phBaseDir = getPatchBaseDir();
      File patchDir = new File(phBaseDir);
      if (!patchDir.isDirectory())
      {

        // Anything that is not a directory must end in ".zip"; the test is case-sensitive, so
        // "bundle.ZIP" is rejected here.
        if (!phBaseDir.endsWith(".zip")) {
          OLogger.println("The patch base location should be a directory or a zip file.");
          RuntimeException re = new RuntimeException("Invalid patch zip file.");
          throw re;
        }
        // A zip file is given to us.
        String extractLoc = OPatchEnv.getPatchUnzipLocation();
        isBaseDirZipFile = true;
        String topLevelDir;
        try
        {
          // unzip returns the name of the archive's top-level directory, which is joined to the
          // extraction location just below to find the expanded tree.
          topLevelDir = ZipUtilities.unzip(phBaseDir,
              extractLoc);
        }
        catch (RuntimeException re)
        {
          throw re;
        }
        String fullPath = extractLoc + File.separator + topLevelDir;
        patchDir = new File(fullPath);
        if (patchDir.exists() && patchDir.isDirectory())
        {
          // Both the static field and the local are repointed to the extracted directory, so the
          // listing loop below walks the expanded tree and getPatchBaseDir no longer returns the
          // zip path.
          GIPatchingHelper.chownRunAsRoot(phBaseDir, fullPath);
          patchBaseDir = fullPath;
          phBaseDir = fullPath;
        }
        else
        {
          RuntimeException re = new RuntimeException("Could not extract the " +
              "given zip file");
          throw re;
        }
      }
      else
      {
        // A real directory that is itself a system patch is returned as the only location;
        // otherwise control falls through and its children are treated as candidate patches.
        String loc = patchDir.getAbsolutePath();
        boolean isValidPatchLoc = isValidPatchLoc(loc);
        if (isValidPatchLoc)
        {
          String[] singlePatch = new String[1];
          singlePatch[0] = loc;
          return singlePatch;
        }
      }
      // File.list returns null on an I/O error or when the path is not a directory, which is why
      // the null check follows.
      tmpPatchLocs = patchDir.list();
      if (tmpPatchLocs == null)
      {
        throw new RuntimeException("Could not read the directory \"" + phBaseDir + "\".");
      }
      // Sorting by name makes the processing order deterministic; it is lexicographic, so "p10"
      // comes before "p2".
      Arrays.sort(tmpPatchLocs);
      ArrayList al = new ArrayList();
      for (int i = 0; i < tmpPatchLocs.length; i++)
      {
        String pLoc = phBaseDir + File.separator + tmpPatchLocs[i];
        File pFile = new File(pLoc);
        if (!pFile.isDirectory() && pLoc.endsWith(".zip"))
        {
          String fullPath;
          try
          {
            // When the base itself came from a zip, nested zips are extracted next to themselves
            // inside the already extracted base; otherwise they go to the shared patch unzip
            // location.
            if (isBaseDirZipFile)
            {
              String topLevelDir = ZipUtilities.unzip(
                  pLoc, phBaseDir);
              fullPath = phBaseDir + File.separator + topLevelDir;
            }
            else
            {
              String extPath = OPatchEnv.getPatchUnzipLocation();
              String topLevelDir = ZipUtilities.unzip(
                  pLoc, extPath);
              fullPath = extPath + File.separator + topLevelDir;
            }
            GIPatchingHelper.chownRunAsRoot(pLoc, fullPath);
          }
          catch (RuntimeException re)
          {
            throw re;
          }
          // The resulting directory is added without an isValidPatchLoc check; whether it holds a
          // usable patch is found out later, when BundlePatchObject is built in checkapplicable.
          pFile = new File(fullPath);
          if (pFile.exists() && pFile.isDirectory())
          {
            // This zip file expanded into a directory
            al.add(fullPath);
          }
          else
          {
            StringBuffer tBuff = new StringBuffer("The location \"");
            tBuff.append(pLoc);
            tBuff.append("\" is not a valid patch zip file. Its extraction ");
            tBuff.append("did not create a directory.");
            OLogger.println(tBuff.toString());
            RuntimeException re = new RuntimeException(tBuff.toString());
            throw re;
          }
        }
        else if (pFile.isDirectory())
        {
          al.add(pLoc);
        }
        else if (pFile.isFile())
        {
          StringBuffer tBuff = new StringBuffer("Ignoring file \"");
          tBuff.append(pLoc);
          tBuff.append("\" in the patch directory. ");
          OLogger.printlnOnLog(tBuff.toString());
        }
        else
        {
          StringBuffer tBuff = new StringBuffer("The location \"");
          tBuff.append(pLoc);
          tBuff.append("\" is not a directory or a valid patch zip file. ");
          OLogger.println(tBuff.toString());
          RuntimeException re = new RuntimeException("Invalid patch location.");
          throw re;
        }
      }
      patchLocs = new String[al.size()];
      al.toArray(patchLocs);
    }
    else
    {
      // Opening the base file as a ZipFile is a probe: if it opens, the file is an archive rather
      // than a text list and is rejected. The RuntimeException is not an IOException, so it passes
      // through the catch below, and the finally block still closes the archive.
      ZipFile zipFile = null;
      try
      {
        zipFile = new ZipFile(getPatchBaseFile());
        if (null != zipFile)
        {
          StringBuffer tBuff = new StringBuffer("The location \"");
          tBuff.append(getPatchBaseFile());
          tBuff.append("\" is not a valid patch base file. ");
          OLogger.println(tBuff.toString());
          RuntimeException re = new RuntimeException("Invalid patch base location.");
          throw re;
        }
      }
      catch (IOException ezip)
      {
        // Not a zip file, which is expected for a patch base file.
      }
      finally
      {
        if (zipFile != null)
          zipFile.close();
      }

      BufferedReader br = null;
      try
      {
        File patchFile = new File(getPatchBaseFile());
        FileReader fr = new FileReader(patchFile);
        br = new BufferedReader(fr);
        ArrayList al = new ArrayList();
        // Each line is one path, read as written; relative paths resolve against the process
        // working directory.
        for (String line = br.readLine(); line != null; line = br.readLine())
        {
          // Blank lines are skipped, and so are lines equal to an already added entry. The match
          // is on the exact raw text, so "/p1 " with a trailing space differs from "/p1".
          if (!(al.contains(line) || line.equals("")))
          {
            File pDir = new File(line);
            if (!pDir.isDirectory())
            {
              // since it is not a directory, check if it is a zip file
              // and extract.
              if (line.endsWith(".zip"))
              {
                String extractLoc = OPatchEnv.getPatchUnzipLocation();
                String topLevelDir;
                try
                {
                  topLevelDir = ZipUtilities.unzip(line,
                      extractLoc);
                }
                catch (RuntimeException re)
                {
                  throw re;
                }
                String fullPath = extractLoc + File.separator + topLevelDir;
                pDir = new File(fullPath);
                if (pDir.exists() && pDir.isDirectory())
                {
                  GIPatchingHelper.chownRunAsRoot(line, fullPath);
                  // From here on, line holds the extracted directory, so the duplicate check and
                  // the add below work with that path instead of the zip name.
                  line = fullPath;
                }
                else
                {
                  StringBuffer tBuff = new StringBuffer("The location \"");
                  tBuff.append(line);
                  tBuff.append("\" is not a valid patch zip file. Its extraction ");
                  tBuff.append("did not create a directory.");
                  OLogger.println(tBuff.toString());
                  RuntimeException re = new RuntimeException(tBuff.toString());
                  throw re;
                }
              }
              else
              {
                StringBuffer tBuff = new StringBuffer("The location \"");
                tBuff.append(line);
                tBuff.append("\" is not a directory or a valid patch zip file. ");
                OLogger.println(tBuff.toString());
                RuntimeException re = new RuntimeException("Invalid patch location.");
                throw re;
              }
            }
            // When the location is a system patch, the line as written is added, which may be a
            // relative path; subdirectory entries are always built from the absolute path.
            String loc = pDir.getAbsolutePath();
            boolean isValidPatchLoc = isValidPatchLoc(loc);
            if (isValidPatchLoc)
            {
              if (!al.contains(line))
                al.add(line);
            }
            else
            {
              // A location that is not a system patch is treated as a container. Each immediate
              // subdirectory is added and files are skipped. The order comes straight from
              // File.list, unsorted, unlike the sorted base-directory branch.
              String entry;
              String eachSubEntry;
              String[] subDirs = pDir.list();
              for (int i = 0; subDirs != null && i < subDirs.length; i++)
              {
                entry = subDirs[i];
                eachSubEntry = loc + File.separator + entry;
                File eachFile = new File(eachSubEntry);
                if (eachFile.isDirectory() && !al.contains(eachSubEntry))
                al.add(eachSubEntry);
              }
            }
          }
        }
        patchLocs = new String[al.size()];
        al.toArray(patchLocs);
      }
      catch (FileNotFoundException e)
      {
        // Thrown by the FileReader if the list file disappears or becomes unreadable after
        // phbasefile accepted it; the reader is closed in finally either way.
        throw e;
      }
      catch (IOException e)
      {
        throw e;
      }
      finally
      {
        if (br != null)
          br.close();
      }
    }
    return patchLocs;
  }

  /**
   * Runs the checkapplicable prereq for every resolved system patch. Setup problems and checks
   * that could not run end in RuntimeException. OPatchPrereqException is thrown only when every
   * check ran and at least one sub patch failed. Requires the session to pass
   * GISessionValidator.checkClusterware.
   */
  public static void checkapplicable(GIPatchingSessionInfo sessionInfo)
          throws OPatchPrereqException
  {
    String[] patchLocs = null;
    StringBuffer buff = new StringBuffer("GIPatchingPrereq::checkapplicable()");
    OLogger.debug(buff);
    // With neither a base directory nor a base file, a single patch location comes from OPatchEnv,
    // and an unset or empty value stops the check early.
    if (!isBaseDirProvided() && !isPatchBaseFileProvided())
    {
      // Single patch location
      patchLocs = new String[1];
      patchLocs[0] = OPatchEnv.getPatchloc();
      if (patchLocs[0] == null || patchLocs[0].equals(""))
      {
        OLogger.println("Prereq \"checkApplicable\" not executed.");
        buff = new StringBuffer("No patch location specified.");
        throw new RuntimeException(buff.toString());
      }
    }
    else
    {
      // Patch base directory or patch base file
      try
      {
        // Any failure during parsing, including IOException, is rethrown as a RuntimeException
        // that keeps the original message and stack trace.
        patchLocs = parseBaseDirListFile();
      }
      catch (Exception e)
      {
        OLogger.println("Prereq \"checkApplicable\" not executed.");
        OLogger.printStackTrace(e);
        RuntimeException re = new RuntimeException(e.getMessage());
        re.setStackTrace(e.getStackTrace());
        throw re;
      }
    }

    // An empty result is possible, for example a base directory that contains only plain files,
    // which are skipped.
    if (patchLocs == null || patchLocs.length == 0)
    {
      OLogger.println("Prereq \"checkApplicable\" not executed.");
      buff = new StringBuffer("No valid patch location specified.");
      throw new RuntimeException(buff.toString());
    }

    // validate sessionInfo
    StringBuilder message = new StringBuilder("");
    boolean passed = GISessionValidator.checkClusterware(sessionInfo, message);
    if (!passed)
    {
      OLogger.println("Prereq \"checkApplicable\" not executed.");
      // The validator's message is rebuilt line by line. For "1. A\n2. B\n3. C" the result is "1.
      // A\n3. C\n" followed by the new "2. Run the prereq..." line, so that hint is always last.
      String[] lines = message.toString().split("\n");
      message = new StringBuilder("");
      // The validator's "2. ..." hint is replaced by the prereq-specific one below.
      for (int i = 0; i < lines.length; i++)
      {
        if (!lines[i].startsWith("2. "))
          message.append(lines[i] + "\n");
      }
      message.append("2. Run the prereq command with option -oh "
              + "<ORACLE_HOME> or option -database <oracle database name>.");
      throw new RuntimeException(message.toString());
    }

    try
    {
      // Must follow the clusterware validation; it fills the RAC and CRS home lists read just
      // below, and any failure is reported as a failure to collect configuration.
      sessionInfo.initializeConfiguration();
    }
    catch (Exception e)
    {
      OLogger.println("Prereq \"checkApplicable\" not executed.");
      buff = new StringBuffer("Failed to collect system configuration.");
      RuntimeException re = new RuntimeException(buff.toString());
      re.setStackTrace(e.getStackTrace());
      throw re;
    }

    // prereq check
    ArrayList<OracleHome> rachomes = sessionInfo.getSessionRacHomes();
    ArrayList<OracleHome> crshomes = sessionInfo.getSessionCrsHomes();
    boolean failureOccur = false;
    // Each map keys a home to the sub patch IDs that passed, failed, or could not be checked
    // there; a home can appear in several maps.
    HashMap<OracleHome, ArrayList<String>> succ = new HashMap<OracleHome, ArrayList<String>>();
    HashMap<OracleHome, ArrayList<String>> fail = new HashMap<OracleHome, ArrayList<String>>();
    HashMap<OracleHome, ArrayList<String>> notexe = new HashMap<OracleHome, ArrayList<String>>();
    OLogger.println("");
    // Release the inventory session if any
    InventorySessionManager.releaseInventorySession(OPatchEnv.getCallerName(),
        OPatchEnv.getCallerVersion());
    // Any Throwable that escapes the per-home handling, such as an invalid bundle in
    // BundlePatchObject, aborts the whole run with a RuntimeException, and no summary is printed.
    for (int i = 0; i < patchLocs.length; i++)
    {
      try
      {
        // A system patch splits into RAC sub patches, checked against each RAC home, and CRS sub
        // patches, checked against each CRS home.
        BundlePatchObject systemPatch = new BundlePatchObject(patchLocs[i]);
        List<File> racPos = systemPatch.getRACPatchList();
        List<File> crsPos = systemPatch.getCRSPatchList();
        for (OracleHome oh : rachomes)
        {
          String homePath = oh.getPath();
          OPatchContext context = null;
          OPatchTarget target = null;
          try {
            // If no context can be built for a home, every RAC sub patch of this system patch is
            // recorded as not executed there, using getPatchID rather than the getPatchLanguageId
            // used for per-patch entries.
            context = OPatchContext.getInstance(homePath, OPatchEnv.getInvPtrLoc());
            target = new OPatchTarget(context);
          }
          catch (Throwable t)
          {
            StringBuffer errorMsg = new StringBuffer("opatchauto checkapplicable for \"" + homePath + "\" is not executed.\n");
            errorMsg.append("The details are:\n");
            errorMsg.append("Exception occured :");
            errorMsg.append("\t" + t.getMessage() + "\n");
            OLogger.println(errorMsg.toString());
            ArrayList<String> patches = new ArrayList<String>();
            for (PatchObject po : systemPatch.getRACPatches())
            {
              patches.add(po.getPatchID());
            }
            if (notexe.get(oh) != null)
            {
              notexe.get(oh).addAll(patches);
            } else
            {
              notexe.put(oh, patches);
            }
            continue;
          }

          OLogger.setOPatchCmdLineMode(true);

          for (File po : racPos)
          {
            String patchLoc = po.getAbsolutePath();
            OPatchPatch oop = new OPatchPatch(patchLoc);
            try
            {
              // Only one sub patch is set at a time, so each prereq result belongs to exactly one
              // patch and home.
              context.setPrereqPatchesToTest(new OPatchPatch[]{oop}, true);
              // Console output is silenced while the prereqs run, and turned back on before the
              // per-patch messages. That keeps them from mixing with the prereq engine's output.
              OLogger.disableConsoleOutput();
              HashMap result;
              try
              {
                result = target.runAllApplyPrereqs(false);
              }
              finally
              {
                OLogger.enableConsoleOutput();
              }
              // The scan stops at the first status code 1, leaving status on the failing check so
              // its text becomes the exception message. If the map is empty, status stays null but
              // prereqFailed stays false, so it is never dereferenced.
              Iterator prereq = result.keySet().iterator();
              OPatchTarget.StatusCheck status = null;
              boolean prereqFailed = false;
              while (prereq.hasNext())
              {
                OPatchPatchPrereq req = (OPatchPatchPrereq)prereq.next();
                status = (OPatchTarget.StatusCheck)result.get(req);
                if (status.getStatusCode() == 1)
                {
                  prereqFailed = true;
                  break;
                }
              }
              // Acts as a sticky OR: for sub patches that pass, fail, then pass, failureOccur ends
              // up true.
              failureOccur = failureOccur ? failureOccur : prereqFailed;
              if (prereqFailed)
              {
                // Thrown inside the same try so that the catch below handles recording and logging
                // for a failure.
                throw new FailedPrereqException(status.getResult().trim());
              }
            }
            catch (FailedPrereqException e)
            {
              if (fail.get(oh) != null)
              {
                fail.get(oh).add(oop.getPatchLanguageId());
              } else
              {
                ArrayList<String> patches = new ArrayList<String>();
                patches.add(oop.getPatchLanguageId());
                fail.put(oh, patches);
              }
              OLogger.println("opatchauto checkapplicable for \"" + homePath + "\" with sub patch \""
                              + patchLoc + "\" failed.");
              OLogger.println(e.getMessage() + "\n");
              continue;
            }
            catch (Throwable t)
            {
              if (notexe.get(oh) != null)
              {
                notexe.get(oh).add(oop.getPatchLanguageId());
              }
              else
              {
                ArrayList<String> patches = new ArrayList<String>();
                patches.add(oop.getPatchLanguageId());
                notexe.put(oh, patches);
              }
              StringBuffer errorMsg = new StringBuffer("opatchauto checkapplicable for \"" + homePath
                            + "\" with sub patch \"" + patchLoc + "\" is not executed.\n");
              errorMsg.append("The details are:\n");
              errorMsg.append("Exception occured :");
              errorMsg.append("\t" + t.getMessage() + "\n");
              OLogger.println(errorMsg.toString());
              continue;
            }
            // Reached only when neither catch block ran, that is, when every prereq returned a
            // status other than 1.
            OLogger.println("opatchauto checkapplicable for \"" + homePath + "\" with sub patch \"" + patchLoc + "\" passed.\n");
            if (succ.get(oh) != null)
            {
              succ.get(oh).add(oop.getPatchLanguageId());
            }
            else
            {
              ArrayList<String> patches = new ArrayList<String>();
              patches.add(oop.getPatchLanguageId());
              succ.put(oh, patches);
            }
          }

          try
          {
            // Dropping the context reference after each home makes the next getInstance call build
            // a context for the next home; an OPatchException here is deliberately ignored.
            OPatchContext.destroyContextReference();
          }
          catch (OPatchException e)
          {
            ;
          }
        }

        // Mirrors the RAC loop for CRS homes and CRS sub patches. The only difference is that a
        // failed applicability check is tolerated when it reports an overlay.
        for (OracleHome oh : crshomes)
        {
          String homePath = oh.getPath();
          OPatchContext context = null;
          OPatchTarget target = null;
          try
          {
            context = OPatchContext.getInstance(homePath, OPatchEnv.getInvPtrLoc());
            target = new OPatchTarget(context);
          }
          catch (Throwable t)
          {
            StringBuffer errorMsg = new StringBuffer("opatchauto checkapplicable for \"" + homePath
                            + "\" is not executed.\n");
            errorMsg.append("The details are:\n");
            errorMsg.append("Exception occured :");
            errorMsg.append("\t" + t.getMessage() + "\n");
            OLogger.println(errorMsg.toString());
            ArrayList<String> patches = new ArrayList<String>();
            // As in the RAC loop, a home without a context records every CRS sub patch of this
            // system patch by getPatchID.
            for (PatchObject po : systemPatch.getCRSPatches())
            {
              patches.add(po.getPatchID());
            }
            if (notexe.get(oh) != null)
            {
              notexe.get(oh).addAll(patches);
            }
            else
            {
              notexe.put(oh, patches);
            }
            continue;
          }

          OLogger.setOPatchCmdLineMode(true);

          for (File po : crsPos)
          {
            String patchLoc = po.getAbsolutePath();
            OPatchPatch opp = new OPatchPatch(patchLoc);
            try
            {
              context.setPrereqPatchesToTest(new OPatchPatch[]{opp}, true);
              OLogger.disableConsoleOutput();
              HashMap result;
              try
              {
                result = target.runAllApplyPrereqs(false);
              }
              finally
              {
                OLogger.enableConsoleOutput();
              }
              Iterator prereq = result.keySet().iterator();
              OPatchTarget.StatusCheck status = null;
              boolean prereqFailed = false;
              while (prereq.hasNext())
              {
                OPatchPatchPrereq req = (OPatchPatchPrereq)prereq.next();
                status = (OPatchTarget.StatusCheck)result.get(req);
                if (status.getStatusCode() == 1)
                {
                  // A failed CHECK_PATCH_APPLICABLE is tolerated when it reports this patch as an overlay.
                  if (req != OPatchPatchPrereq.CHECK_PATCH_APPLICABLE)
                  {
                    prereqFailed = true;
                    break;
                  }
                  else
                  {
                    // check for overlay
                    String details = status.getResult();
                    // The overlay marker is a line "Patch <id>:" set between newlines in the
                    // check's result. For id 12345 the text must contain "\nPatch 12345:\n"; if it
                    // does, the failure is ignored and the scan continues.
                    if (!details.contains("\nPatch " + opp.getPatchLanguageId() + ":\n"))
                    {
                      prereqFailed = true;
                      break;
                    }
                  }
                }
              }
              failureOccur = failureOccur ? failureOccur : prereqFailed;
              if (prereqFailed)
              {
                throw new FailedPrereqException(status.getResult().trim());
              }
            }
            catch (FailedPrereqException e)
            {
              if (fail.get(oh) != null)
              {
                fail.get(oh).add(opp.getPatchLanguageId());
              }
              else
              {
                ArrayList<String> patches = new ArrayList<String>();
                patches.add(opp.getPatchLanguageId());
                fail.put(oh, patches);
              }
              OLogger.println("opatchauto checkapplicable for \"" + homePath + "\" with sub patch \"" + patchLoc + "\" failed.");
              OLogger.println(e.getMessage() + "\n");
              continue;
            }
            catch (Throwable t)
            {
              if (notexe.get(oh) != null)
               {
                notexe.get(oh).add(opp.getPatchLanguageId());
              }
              else
              {
                ArrayList<String> patches = new ArrayList<String>();
                patches.add(opp.getPatchLanguageId());
                notexe.put(oh, patches);
              }
              StringBuffer errorMsg = new StringBuffer("opatchauto checkapplicable for \""
                  + homePath + "\" with sub patch \"" + patchLoc + "\" is not executed.\n");
              errorMsg.append("The details are:\n");
              errorMsg.append("Exception occured :");
              errorMsg.append("\t" + t.getMessage() + "\n");
              OLogger.println(errorMsg.toString());
              continue;
            }
            OLogger.println("opatchauto checkapplicable for \"" + homePath + "\" with sub patch \"" + patchLoc + "\" passed.\n");
            if (succ.get(oh) != null)
            {
              succ.get(oh).add(opp.getPatchLanguageId());
            }
            else
            {
              ArrayList<String> patches = new ArrayList<String>();
              patches.add(opp.getPatchLanguageId());
              succ.put(oh, patches);
            }
          }
          try
          {
            OPatchContext.destroyContextReference();
          }
          catch (OPatchException e)
          {
            ;
          }
        }
      } catch (Throwable e) {
        OLogger.println("Prereq \"checkApplicable\" not executed");
        buff = new StringBuffer();
        if (e.getMessage() != null && !e.getMessage().equals(""))
        {
          buff.append(e.getMessage().trim() + ". ");
        }
        buff.append("Please check if the given patch location is correct.");
        throw new RuntimeException(buff.toString());
      }
    }
    // The summary is printed before the failure decision. printThePrereqSummary itself throws when
    // any check was not executed, so that case wins over OPatchPrereqException.
    printThePrereqSummary(succ, fail, notexe);
    if (failureOccur)
    {
      throw new OPatchPrereqException("Prereq \"checkapplicable\" check failed for some sub patches of given system patch.");
    }
  }

  /**
   * Prints up to three sections, applicable, not applicable and not executed, each listing homes
   * in HomeComparator order. Sections with an empty map are left out. Homes of type "crs" are
   * labelled GI_HOME and all others DB_HOME.
   */
  private static void printThePrereqSummary(HashMap<OracleHome, ArrayList<String>> succ,
                                            HashMap<OracleHome, ArrayList<String>> fail,
                                            HashMap<OracleHome, ArrayList<String>> notexe)
  {
    StringBuffer summary = new StringBuffer("\nPrereq Summary:\n");
    HomeComparator compare = new HomeComparator();
    ArrayList<OracleHome> homeList = new ArrayList<OracleHome>();
    homeList.addAll(succ.keySet());
    Collections.sort(homeList, compare);
    Iterator<OracleHome> homes = homeList.iterator();
    OracleHome home;
    String ids;
    if (homes.hasNext())
    {
      summary.append("Following patch(es) are applicable: \n");
      while (homes.hasNext())
      {
        home = homes.next();
        ids = succ.get(home).toString();
        if (home.getHomeType().equals("crs"))
        {
          summary.append("GI_HOME=");
        }
        else
        {
          summary.append("DB_HOME=");
        }
        // ArrayList.toString gives "[123, 456]", and the substring removes the brackets, leaving
        // "123, 456".
        summary.append(home.getPath() + ": " + ids.substring(1, ids.length() - 1) + "\n");
      }
    }
    homeList = new ArrayList<OracleHome>();
    homeList.addAll(fail.keySet());
    Collections.sort(homeList, compare);
    homes = homeList.iterator();
    if (homes.hasNext())
    {
      summary.append("\nFollowing patch(es) are not applicable: \n");
      while (homes.hasNext())
      {
        home = homes.next();
        ids = fail.get(home).toString();
        if (home.getHomeType().equals("crs"))
        {
          summary.append("GI_HOME=");
        }
        else
        {
          summary.append("DB_HOME=");
        }
        summary.append(home.getPath() + ": " + ids.substring(1, ids.length() - 1) + "\n");
      }
    }
    homeList = new ArrayList<OracleHome>();
    homeList.addAll(notexe.keySet());
    Collections.sort(homeList, compare);
    homes = homeList.iterator();
    // Records whether any check could not run, so an error can be raised after the full summary is
    // printed.
    boolean hasNonExe = false;
    if (homes.hasNext())
    {
      hasNonExe = true;
      summary.append("\nPrerequisite checks are not executed for following patch(es): \n");
      while (homes.hasNext())
      {
        home = homes.next();
        ids = notexe.get(home).toString();
        if (home.getHomeType().equals("crs"))
        {
          summary.append("GI_HOME=");
        }
        else
        {
          summary.append("DB_HOME=");
        }
        summary.append(home.getPath() + ": " + ids.substring(1, ids.length() - 1) + "\n");
      }
    }
    OLogger.println(summary.toString());
    if (hasNonExe)
    {
      // The message is empty because the details were already printed; the exception only makes
      // checkapplicable end in error when some checks did not run.
      throw new RuntimeException("");
    }
  }
  public static class HomeComparator implements Comparator<OracleHome>
  {
    @Override
    public int compare(OracleHome h1, OracleHome h2)
    {
      // Any "crs" home sorts ahead of every other home. Homes of the same kind are ordered by
      // path, so GI_HOME lines come before DB_HOME lines in the summary.
      if (h1.getHomeType().equals("crs") && !h2.getHomeType().equals("crs"))
      {
        return -1;
      }
      else if (h2.getHomeType().equals("crs") && !h1.getHomeType().equals("crs"))
      {
        return 1;
      }
      // Same-type homes compare with String.compareTo, which is lexicographic and case-sensitive;
      // "/u01/db" sorts before "/u02/db".
      return h1.getPath().compareTo(h2.getPath());
    }
  }

  // Adding a private constructor to prevent any other class from instantiating.
  private GIPatchingPrereq()
  {
  }

  /**
  * Reads in the base directory containing all individual patch locations.
   * <p>Single argument.</p>
   * <pre>Parameter: &lt;patch base location&gt;</pre>
   *
  * @param arg [IN] Base directory
  **/
  public static void phbasedir(String arg)
  {
    // Just to verify the patch base location
    OLogger.debug(new StringBuffer("GIPatchingPrereq::phBaseDir()"));
    // Any existing path is accepted, file or directory; whether it is a directory or a ".zip" is
    // checked later by parseBaseDirListFile.
    File fDir = new File(arg);
    if (fDir.exists())
    {
      patchBaseDir = arg;
      baseDirProvided = true;
    }
    else
    {
      // On a missing path the field and flag stay unchanged, and the error goes to
      // OPatchACL.setArgumentError. That call is given a new instance through the private
      // constructor, which is reachable from inside this class.
      OLogger.println("The argument \"" + arg + "\" does not exists.\n");
      try
      {
        OPatchACL.setArgumentError(new GIPatchingPrereq(),
            "System patch base location is not valid.");
      }
      catch (IllegalAccessException e)
      {
        // Ignore
      }
    }
  }

  /**
   * Stores the base file containing all individual patch locations.
   * <p>Single argument.</p>
   * <b>Parameter:</b> &lt;patch base file&gt;
   *
   * @param arg [IN] Base file
   **/
  public static void phbasefile(String arg)
  {
    // Verify base file.
    OLogger.debug(new StringBuffer("GIPatchingPrereq::phBaseFile()"));
    // Accepts the file only when it exists and is readable; its content is not checked until
    // parseBaseDirListFile reads it.
    File fFile = new File(arg);
    if (!fFile.exists() || !fFile.canRead())
    {
      OLogger.println("The argument \"" + arg +
                       "\" does not exists or is not readable.\n");
      try
      {
        OPatchACL.setArgumentError(new GIPatchingPrereq(),
            "System patch base file is not valid.");
      }
      catch (IllegalAccessException e)
      {
        //Ignore.
      }
    }
    else
    {
      patchBaseFile = arg;
      patchBaseFileProvided = true;
    }
  }

  /**
   * Returns true only when a BundlePatchObject can be built for the location and reports itself as
   * a system patch. Any construction failure yields false, and callers then treat the location as
   * a container of patch subdirectories.
   */
  protected static boolean isValidPatchLoc(String loc)
  {
    boolean isSystemPatch = false;
    BundlePatchObject bpo = null;
    try
    {
      bpo = new BundlePatchObject(loc);
    }
    catch(Exception e)
    {
      // we want to ignore the exception here.
      // the patch dir maybe invalid as a bundle, but still can be used with fa patch.
    }
    if (bpo != null)
    {
      isSystemPatch = bpo.isSystemPatch();
    }
    return isSystemPatch;
  }

  /**
  * Default argument action. Only logs the argument.
  *
  * @param arg Parameter list
  **/
  public static void defaultArgument(String arg)
  {
    // Only logs the stray argument; it does not set any state or flag an error.
    OLogger.println("GIPatchingPrereq::defaultArgument(), " +
    "arg = " + arg);
  }

  /**
  * Default option action.
  *
  * @param sessionInfo reference of GIPatchingSessionInfo
  **/
  public static void defaultOption(GIPatchingSessionInfo sessionInfo)
  {
    // Always throws, so calling prereq without naming a check ends with the hint to consult the
    // help.
    throw new RuntimeException(
      "\nPlease specify the prereq to be executed. Please refer 'opatchauto prereq -help' for details."
    );
  }
}
