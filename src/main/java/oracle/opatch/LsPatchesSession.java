/*
 * Reads the home's installed patches and collects the ids that were asked for, keeping their order
 * and removing duplicates. With no ids it prints every installed patch. Otherwise it prints each
 * requested patch that is installed and then raises NotFoundException for the rest. Only after all
 * of them are found does it compare the payload files of a patch at the patch location with the
 * home, raising VerifyFailedException on any difference.
 */
package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import oracle.opatch.opatchlogger.OLogger;

/**
 * opatch lspatches: one line "<id>;<description>" per installed interim patch, newest first. With
 * patches asked for (-id list, a query file of ids, or the patch in the patch location) only those
 * are listed: one that is not installed gives NotFoundException, an installed patch whose files in
 * the home differ from the patch's gives VerifyFailedException.
 */
public class LsPatchesSession extends OPatchSession
{
    public LsPatchesSession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    public void process(String oracleHomePath)
    {
        OracleHomeInventory inv = GenericInventory.createInstance(oracleHomePath, "", null);
        inv.load();
        OneOffEntry[] installed = inv.getInstalledPatches();

        ArrayList wanted = new ArrayList();
        // The -id list is kept in the rollback patch id setting.
        addIDs(wanted, OPatchEnv.getRollbackPatchid());
        String queryFile = OPatchEnv.getLsp_queryfile();
        // A null or empty query file name is skipped; a read failure stops the command.
        if (queryFile != null && !queryFile.equals(""))
        {
            try
            {
                addIDs(wanted, new String(Files.readAllBytes(new File(queryFile).toPath())));
            }
            catch (Exception e)
            {
                throw new RuntimeException("Cannot read the query file " + queryFile + ": " + e.getMessage());
            }
        }
        PatchObject patch = null;
        String patchLoc = OPatchEnv.getPatchloc();
        // getPatchloc falls back to the current directory, so running from inside an unzipped
        // patch adds that patch's id even without -id.
        if (patchLoc != null && new File(patchLoc, "etc" + File.separator + "config" + File.separator + "patch.xml").isFile())
        {
            patch = new PatchObject(patchLoc);
            wanted.add(patch.getPatchID());
        }

        // With no ids asked for, every installed patch is printed and no error is possible.
        if (wanted.isEmpty())
        {
            if (installed.length == 0)
            {
                OLogger.println("There are no Interim patches installed in this Oracle Home \"" + oracleHomePath + "\".");
            }
            for (int i = 0; i < installed.length; i++)
            {
                OLogger.println(installed[i].getID() + ";" + installed[i].getPatchDesc());
            }
            return;
        }

        StringBuffer missing = new StringBuffer();
        for (int w = 0; w < wanted.size(); w++)
        {
            OneOffEntry found = null;
            for (int i = 0; i < installed.length; i++)
            {
                // There is no break, so if the same id is installed twice the last match wins.
                if (installed[i].getID().equals(wanted.get(w)))
                {
                    found = installed[i];
                }
            }
            if (found == null)
            {
                // Missing ids are joined with commas, e.g. 111,222.
                missing.append(missing.length() == 0 ? "" : ",").append(wanted.get(w));
            }
            else
            {
                OLogger.println(found.getID() + ";" + found.getPatchDesc());
            }
        }
        // The found patches have already been printed when this is thrown.
        if (missing.length() > 0)
        {
            throw new NotFoundException("The following patches are not installed in the Oracle Home \""
                                        + oracleHomePath + "\": " + missing);
        }
        // Verification runs only for the patch found at the patch location, never for ids from -id
        // or the query file.
        if (patch != null)
        {
            verify(oracleHomePath, patchLoc, patch.getPatchID());
        }
    }

    /** Adds the ids in text (separated by commas or white space) to list. */
    private static void addIDs(ArrayList list, String text)
    {
        if (text != null)
        {
            // Commas and any white space split the text, so " 123, 456\n789 " gives 123, 456 and
            // 789. Blank text yields one empty string, which the check below drops.
            String[] ids = text.trim().split("[,\\s]+");
            for (int i = 0; i < ids.length; i++)
            {
                if (!ids[i].equals("") && !list.contains(ids[i]))
                {
                    list.add(ids[i]);
                }
            }
        }
    }

    /** Compares every payload file of the patch with the same file in the home. */
    private static void verify(String oh, String patchLoc, String id)
    {
        File files = new File(patchLoc, "files");
        ArrayList payload = new ArrayList();
        listFiles(files, payload);
        ArrayList differ = new ArrayList();
        try
        {
            for (int i = 0; i < payload.size(); i++)
            {
                File p = (File) payload.get(i);
                // Each payload file maps to the same relative path in the home, e.g.
                // <patch>/files/lib/a.so becomes <oh>/lib/a.so.
                File inHome = new File(oh, files.toPath().relativize(p.toPath()).toString());
                // A file missing from the home counts as different. Both files are read whole and
                // compared byte for byte.
                if (!inHome.isFile() || !Arrays.equals(Files.readAllBytes(p.toPath()), Files.readAllBytes(inHome.toPath())))
                {
                    differ.add(inHome.getPath());
                }
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException("Cannot compare the files of patch " + id + ": " + e.getMessage());
        }
        if (!differ.isEmpty())
        {
            throw new VerifyFailedException("Patch " + id + " is installed, but these files in the Oracle Home differ from the patch: "
                                            + OPatchSessionHelper.join(", ", differ.toArray()));
        }
    }

    /** Adds the files under dir, at any depth, to files. */
    private static void listFiles(File dir, ArrayList files)
    {
        File[] children = dir.listFiles();
        // listFiles returns null when dir is missing or not a directory, and then nothing is
        // added.
        for (int i = 0; children != null && i < children.length; i++)
        {
            if (children[i].isDirectory())
            {
                listFiles(children[i], files);
            }
            else
            {
                files.add(children[i]);
            }
        }
    }

    public void displayHelp()
    {
        displayHelp("lspatches_help.txt");
    }
}
