package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import oracle.opatch.opatchlogger.OLogger;

/**
 * Static helpers for a patch session on a home; the only shared state is the library class loader
 * chain.
 */
public class OPatchSessionHelper
{
    // the libraries of the homes, loaded on demand; the threads' context class loader
    private static URLClassLoader libLoader = null;

    /**
     * The make actions of the patches whose component is installed in the home, each make file
     * and target once, in the patches' order.
     */
    public static MakeAction[] getIncludedMakeActions(String oracleHomePath, PatchObject[] patches)
    {
        OracleHomeInventory inv = GenericInventory.createInstance(oracleHomePath, "", null);
        inv.load();
        InstalledComponent[] comps = inv.getInstalledComponents();
        ArrayList makes = new ArrayList();
        for (int i = 0; i < patches.length; i++)
        {
            ArrayList actions = patches[i].getCoreActions();
            for (int j = 0; j < actions.size(); j++)
            {
                if (!(actions.get(j) instanceof MakeAction))
                {
                    continue;
                }
                MakeAction ma = (MakeAction) actions.get(j);
                boolean included = false;
                // A make action is kept only if the home has an installed component with the same
                // ID as the action's patch component.
                for (int k = 0; k < comps.length && !included; k++)
                {
                    included = comps[k].getID().equals(ma.patchComponent.getID());
                }
                // This loop runs only while the action is still included; with sameAs as the
                // duplicate test, the first occurrence in patch order is the one kept.
                for (int k = 0; k < makes.size() && included; k++)
                {
                    included = !((MakeAction) makes.get(k)).sameAs(ma);
                }
                if (included)
                {
                    makes.add(ma);
                }
            }
        }
        return (MakeAction[]) makes.toArray(new MakeAction[makes.size()]);
    }

    /**
     * The patchgen command line for the patch: "<OH>/bin/patchgen commit -pi <id>" when applying,
     * "... rollback -pi <id>" when rolling back, the other one when restoring either. "" for a
     * home whose top-level component is older than 12.1.0.0.0 (or that has none); a newer home
     * without bin/patchgen gives NoSuchMethodException.
     */
    public static String getPatchgenCommand(String oracleHomePath, String patchID, boolean apply, boolean restore)
        throws NoSuchMethodException
    {
        OracleHomeInventory inv = GenericInventory.createInstance(oracleHomePath, "", null);
        inv.load();
        InstalledComponent[] top = inv.getTopLevelInstalledComponents();
        if (top.length == 0 || compareVersions(top[0].getVersion(), "12.1.0.0.0") < 0)
        {
            return "";
        }
        File patchgen = new File(oracleHomePath, "bin" + File.separator + "patchgen");
        if (!patchgen.isFile())
        {
            throw new NoSuchMethodException("The command " + patchgen + " does not exist.");
        }
        // apply != restore: apply gives commit and its restore gives rollback; a rollback gives
        // rollback and its restore gives commit.
        return patchgen.getPath() + ((apply != restore) ? " commit" : " rollback") + " -pi " + patchID;
    }

    /**
     * A new storage id for a run on the patch: <id>_<yyyy-MM-dd_HH-mm-ss>, with _<n> appended
     * while a storage of that id exists.
     */
    static String cookPatchID(String oracleHomePath, String patchID)
    {
        // The timestamp has one-second resolution, so two runs on the same patch within a second
        // differ only by the _n suffix.
        String cooked = patchID + "_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
        String id = cooked;
        // Tries <cooked>, then <cooked>_1, <cooked>_2, and so on, until no storage entry of that
        // name exists.
        for (int n = 1; new File(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath), id).exists(); n++)
        {
            id = cooked + "_" + n;
        }
        return id;
    }

    private static File lockFile(String oracleHomePath)
    {
        return new File(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath), "patch_locked");
    }

    /**
     * Marks the home as being changed (.patch_storage/patch_locked) and copies the interim
     * inventory file to the record file that restore puts back.
     */
    static void lockHome(String oracleHomePath)
    {
        File interim = new File(OPatchEnv.getInterimInventoryFileLoc(oracleHomePath));
        File record = new File(OPatchEnv.getRecordInventoryFileLoc(oracleHomePath));
        try
        {
            // The lock file lives in the patch storage directory, so storage setup comes first.
            OPatchEnv.setupPatchStorage(oracleHomePath);
            // createNewFile returns false instead of failing when the lock already exists, so
            // locking a locked home does not throw.
            lockFile(oracleHomePath).createNewFile();
            if (interim.exists())
            {
                SystemCall.copyFile(interim, record);
            }
            else
            {
                // Without an interim file an empty record is written, so the record always exists
                // after a successful lock.
                Files.write(record.toPath(), new byte[0]);
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException("Cannot lock the home " + oracleHomePath + ": " + e.getMessage());
        }
    }

    static void unlockHome(String oracleHomePath)
    {
        // The result of delete is ignored, so unlocking a home that is not locked does nothing.
        lockFile(oracleHomePath).delete();
    }

    /** Saves the patch records and the component list of the home into the backup area of the run. */
    static void backupInventory(String oracleHomePath, String cookedPatchID)
    {
        String backup = OPatchEnv.getBackupDirectoryPath(oracleHomePath, cookedPatchID);
        String records = "inventory" + File.separator + "patches";
        if (SystemCall.copyRecurse(new File(oracleHomePath, records), new File(backup, records), false, false))
        {
            throw new RuntimeException("Cannot save the patch records of " + oracleHomePath + " in " + backup);
        }
        File list = new File(oracleHomePath, "inventory" + File.separator + "components.xml");
        PatchAction.copyIfExists(list, new File(backup, "inventory" + File.separator + "components.xml"));
    }

    /** Adds the id to the interim inventory file (installed ids, one a line), or removes it. */
    static void updateInterimInventory(String oracleHomePath, String patchID, boolean add)
    {
        File interim = new File(OPatchEnv.getInterimInventoryFileLoc(oracleHomePath));
        try
        {
            ArrayList ids = new ArrayList();
            if (interim.exists())
            {
                ids.addAll(Files.readAllLines(interim.toPath()));
            }
            // Removing first keeps each id at most once and moves a re-added id to the end;
            // List.remove(Object) drops only the first equal line.
            ids.remove(patchID);
            if (add)
            {
                ids.add(patchID);
            }
            Files.write(interim.toPath(), ids);
        }
        catch (IOException e)
        {
            throw new RuntimeException("Cannot update " + interim + ": " + e.getMessage());
        }
    }

    /** Compares dotted versions number by number; a missing number counts as 0. */
    static int compareVersions(String a, String b)
    {
        // Splits on a literal dot. A part that is not a decimal number, such as "2a", throws
        // NumberFormatException. Example: "12.2" against "12.1.0.0.0" is positive at the second
        // part.
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++)
        {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].trim()) : 0,
                                    i < y.length ? Integer.parseInt(y[i].trim()) : 0);
            if (d != 0)
            {
                return d;
            }
        }
        return 0;
    }

    /** Loads the jars of the clusterware home's jlib directory, if there are any. */
    public static void loadCRSRelatedLibFiles(String oracleHomePath)
    {
        loadLibDir(new File(oracleHomePath, "jlib"));
    }

    /**
     * Makes the jar loadable through the context class loader of the thread; a missing jar is
     * only logged.
     */
    public static synchronized void loadExternalLibFile(String jarPath)
    {
        File jar = new File(jarPath);
        if (!jar.isFile())
        {
            OLogger.debug("OPatchSessionHelper: no library " + jarPath + " to load");
            return;
        }
        try
        {
            URL url = jar.toURI().toURL();
            // Each jar gets a new loader whose parent is the previous one, so classes of earlier
            // jars stay visible. The method is synchronized so concurrent calls still build one
            // chain.
            ClassLoader parent = (libLoader != null) ? libLoader : OPatchSessionHelper.class.getClassLoader();
            libLoader = new URLClassLoader(new URL[]{ url }, parent);
            // Only the calling thread's context loader changes; other threads keep theirs.
            Thread.currentThread().setContextClassLoader(libLoader);
            OLogger.debug("OPatchSessionHelper: loaded library " + jarPath);
        }
        catch (Exception e)
        {
            throw new RuntimeException("Cannot load the library " + jarPath + ": " + e.getMessage());
        }
    }

    /** Loads the jars of the home's jlib directory, if there are any. */
    public static void loadRACRelatedLibFile()
    {
        loadLibDir(new File(OPatchEnv.getOracleHome(), "jlib"));
    }

    private static void loadLibDir(File dir)
    {
        File[] jars = dir.listFiles();
        // listFiles gives null for a missing or unreadable directory, and then nothing is loaded.
        // Its order is unspecified, so the jar load order is too.
        for (int i = 0; jars != null && i < jars.length; i++)
        {
            // The suffix check is case-sensitive, and subdirectories are not searched.
            if (jars[i].getName().endsWith(".jar"))
            {
                loadExternalLibFile(jars[i].getPath());
            }
        }
    }

    /** Copies the component list saved in the backup area of the run back into the home. */
    public static void restoreProductXML(String oracleHomePath, String cookedPatchID)
    {
        String list = "inventory" + File.separator + "components.xml";
        File saved = new File(OPatchEnv.getBackupDirectoryPath(oracleHomePath, cookedPatchID), list);
        // Without a saved list, the home's copy is left unchanged.
        if (saved.isFile())
        {
            SystemCall.copyFile(saved, new File(oracleHomePath, list));
        }
    }

    /** The items in order, separated by separator. */
    public static String join(String separator, Object[] items)
    {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < items.length; i++)
        {
            // An empty array gives "", and a null item appears as "null".
            text.append(i > 0 ? separator : "").append(items[i]);
        }
        return text.toString();
    }

    /**
     * Runs the SQL script with the home's bin/sqlplus on each database of -connectString
     * (SID:user:password:node; without entries: the local database as sysdba). With startup set,
     * each database is started first and SQLUtilities.shutdownAllDB stops it again.
     */
    public static void runSqlScript(String scriptFile, boolean startup)
    {
        String oh = OPatchEnv.getOracleHome();
        OPatchSession.validateConnectStringNodes(OPatchEnv.getLocalNode(), OPatchEnv.getUserSuppliedRemoteNodes());
        String[] entries = OPatchEnv.getConnectStrings();
        if (entries == null || entries.length == 0)
        {
            // Without connect strings, the script runs once: one empty entry means ORACLE_SID and
            // OS authentication.
            entries = new String[]{""};
        }
        for (int i = 0; i < entries.length; i++)
        {
            // Limit -1 keeps trailing empty fields, so "orcl:scott:" has three fields and gives
            // the login "scott/".
            String[] fields = entries[i].split(":", -1);
            String sid = fields[0].equals("") ? OUIReplacer.getEnv("ORACLE_SID") : fields[0];
            // With fewer than three fields there is no password, so the login falls back to "/ as
            // sysdba".
            String login = (fields.length > 2) ? fields[1] + "/" + fields[2] : "/ as sysdba";
            if (startup)
            {
                SQLUtilities.startDB(oh, sid);
            }
            // no shell: the home's sqlplus gets the values as given; the password stays out of the log
            SystemCall.ExecReturn ret = SystemCall.run(new String[]{"env", "ORACLE_HOME=" + oh, "ORACLE_SID=" + sid,
                oh + File.separator + "bin" + File.separator + "sqlplus", "-S", login, "@" + scriptFile}, null);
            // replace is literal, not a regex, and masks every occurrence of user/password in the
            // output.
            OLogger.printlnOnLog(ret.toString().replace(login, (fields.length > 2) ? fields[1] + "/********" : login));
            // The first failing database ends the loop and later entries are not run. Databases
            // already started stay up until shutdownAllDB.
            if (!ret.isOK())
            {
                throw new RuntimeException("The SQL script " + scriptFile + " failed on " + sid + ": "
                                           + ret.getErrorMessage() + ret.getNormalMessage());
            }
        }
    }
}
