/*
 * Every file the action uses is found through relativeJar, so the home's jar, its rollback and
 * backup copies and the patch's class file all share one relative path. apply builds the new jar
 * in a temporary file beside the old one and only then writes it over the old one. rollback and
 * restore put back whole jars, which backupForRollback and backupForRestore must have saved first.
 * verify compares the class bytes in the home's jar with the patch's file. checkConflict matches
 * the jar path from filesTouched against the installed patches.
 */
package oracle.opatch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import oracle.opatch.opatchprereq.ConflictHandler;

/**
 * The core action "jar" (also the work of a sharedlibrary plug-in action): the class className
 * inside the jar <path>/<jarName> of the home is replaced by the patch's copy
 * <patch>/files/<jar path relative to the home>/<className>. The path may start with
 * %ORACLE_HOME% or $ORACLE_HOME, else it is relative to the home. The whole jar is kept for
 * rollback (<cooked>/files/<jar>) and for restore (<cooked>/backup/<jar>).
 */
public class JarAction extends PatchAction implements Applicable, Restorable, Rollbackable, ConflictDetectable, Verifiable
{
    /**
     * jarName is a bare file name and path is its directory, which may hold a placeholder.
     * className is the entry name inside the jar, and it is also the path under the patch's copy
     * of the jar directory.
     */
    private String jarName;
    private String path;
    private String className;

    public JarAction(PatchComponent pc, String jarName, String path, String className, Integer lineNumber)
    {
        // lineNumber is unboxed here, so a null Integer throws NullPointerException.
        super(pc, lineNumber.intValue());
        this.jarName = jarName;
        this.path = path;
        this.className = className;
    }

    /** The jar's path relative to the home. */
    private String relativeJar(String oracleHomePath)
    {
        // Both placeholder forms become the home path. With home /u01/oh, path "%ORACLE_HOME%/lib"
        // and jarName a.jar this gives /u01/oh/lib/a.jar; a path of plain "lib" gives lib/a.jar,
        // which is returned as it is.
        String p = path.replace("%ORACLE_HOME%", oracleHomePath).replace("$ORACLE_HOME", oracleHomePath);
        File jar = new File(p, jarName);
        if (!jar.isAbsolute())
        {
            return jar.getPath();
        }
        // The trailing separator makes the prefix test match whole path names only.
        // /u01/oh/lib/a.jar loses "/u01/oh/" and becomes lib/a.jar. A jar outside the home only
        // loses its first character, so /opt/x/a.jar becomes opt/x/a.jar.
        String home = new File(oracleHomePath).getAbsolutePath() + File.separator;
        String abs = jar.getAbsolutePath();
        return abs.startsWith(home) ? abs.substring(home.length()) : abs.substring(1);
    }

    private File jarInHome(String oracleHomePath)
    {
        return new File(oracleHomePath, relativeJar(oracleHomePath));
    }

    private File saved(String dir, String oracleHomePath)
    {
        return new File(dir, relativeJar(oracleHomePath));
    }

    private File classInPatch(String oracleHomePath, String patchLocation)
    {
        // With relative jar lib/a.jar and className oracle/x/Y.class this is
        // <patch>/files/lib/a.jar/oracle/x/Y.class. The jar name is a directory here and the class
        // name adds further levels.
        return new File(patchLocation, "files" + File.separator + relativeJar(oracleHomePath) + File.separator + className);
    }

    public String getChildPath()
    {
        return className;
    }

    public String getParentFilePath(String oracleHomePath)
    {
        return jarInHome(oracleHomePath).getPath();
    }

    public boolean isNewFile(String oracleHomePath, String cookedPatchID, boolean beforeApply)
    {
        // Before apply the jar is new when the home lacks it. After apply it is new when no
        // rollback copy exists, since backupForRollback only saves a jar that was there.
        return beforeApply ? !jarInHome(oracleHomePath).exists()
            : !saved(OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID), oracleHomePath).exists();
    }

    public boolean applicable(String oracleHomePath, String patchLocation)
    {
        return jarInHome(oracleHomePath).isFile() && classInPatch(oracleHomePath, patchLocation).isFile();
    }

    public void apply(String oracleHomePath, String patchLocation)
    {
        File jar = jarInHome(oracleHomePath);
        File cls = classInPatch(oracleHomePath, patchLocation);
        // This is checked again, because apply can be called without applicable having been asked
        // first.
        if (!applicable(oracleHomePath, patchLocation))
        {
            throw new RuntimeException("Cannot update " + className + " in " + jar + ": the jar or " + cls + " is missing.");
        }
        // The whole new jar is written to this side file first, so an IOException while building
        // it leaves the home's jar as it was.
        File tmp = new File(jar.getPath() + ".opatch_tmp");
        try
        {
            ZipFile in = new ZipFile(jar);
            ZipOutputStream out = null;
            try
            {
                out = new ZipOutputStream(new FileOutputStream(tmp));
                for (Enumeration e = in.entries(); e.hasMoreElements(); )
                {
                    ZipEntry entry = (ZipEntry) e.nextElement();
                    // Every entry except the class is copied under a fresh ZipEntry that keeps
                    // only the name. Skipping the class avoids a duplicate entry, and adding it
                    // after the loop means a jar that lacked the class now gains it.
                    if (!entry.getName().equals(className))
                    {
                        out.putNextEntry(new ZipEntry(entry.getName()));
                        InputStream is = in.getInputStream(entry);
                        try
                        {
                            // InputStream.transferTo needs Java 9 or later.
                            is.transferTo(out);
                        }
                        finally
                        {
                            is.close();
                        }
                    }
                }
                out.putNextEntry(new ZipEntry(className));
                out.write(Files.readAllBytes(cls.toPath()));
            }
            finally
            {
                // out is still null when the temporary file could not be opened; the source jar is
                // closed in either case.
                if (out != null)
                {
                    out.close();
                }
                in.close();
            }
        }
        catch (IOException e)
        {
            // On failure the partial temporary file is removed, and only the IOException's message
            // goes into the RuntimeException.
            tmp.delete();
            throw new RuntimeException("Cannot update " + className + " in " + jar + ": " + e.getMessage());
        }
        // This runs only after both zip streams are closed, so the temporary file is complete
        // before it goes to SystemCall.copyFile with the home's jar as target.
        SystemCall.copyFile(tmp, jar);
        tmp.delete();
    }

    public String getApplicableDesc(String oracleHomePath, String owningComponent)
    {
        return "The jar " + jarInHome(oracleHomePath) + " of " + owningComponent + " can take " + className + ".";
    }

    public String getApplyDescription(String oracleHomePath)
    {
        return "Update " + className + " in " + jarInHome(oracleHomePath);
    }

    public boolean rollbackable(String oracleHomePath, String cookedPatchID)
    {
        return saved(OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID), oracleHomePath).isFile();
    }

    public void rollback(String oracleHomePath, String cookedPatchID)
    {
        // A false result from copyIfExists becomes an exception, so a rollback with no saved jar
        // fails instead of passing silently.
        if (!copyIfExists(saved(OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID), oracleHomePath),
                          jarInHome(oracleHomePath)))
        {
            throw new RuntimeException("No saved copy of " + jarInHome(oracleHomePath) + " to roll back.");
        }
    }

    public String getRollbackScriptEntry(String oracleHomePath, String cookedPatchID)
    {
        return "cp " + saved(OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID), oracleHomePath)
            + " " + jarInHome(oracleHomePath);
    }

    public void backupForRollback(String oracleHomePath, String cookedPatchID)
    {
        // The whole jar, not just the class, is saved to <storage>/<cooked>/files/<relative jar>.
        // rollbackable and rollback look for it at that same path.
        copyIfExists(jarInHome(oracleHomePath),
                     saved(OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID), oracleHomePath));
    }

    public String getRollbackableDesc(String oracleHomePath, String owningComponent)
    {
        return "The jar " + jarInHome(oracleHomePath) + " of " + owningComponent + " can be put back.";
    }

    public String getBackupForRollbackDesc(String oracleHomePath)
    {
        return "Save " + jarInHome(oracleHomePath) + " for rollback";
    }

    public String getRollbackDescription(String oracleHomePath)
    {
        return "Put back " + jarInHome(oracleHomePath);
    }

    public int getBackupForRollbackFileNumber(String oracleHomePath, String cookedPatchID)
    {
        // The backup is always the single jar, whatever the class.
        return 1;
    }

    public boolean restorable(String oracleHomePath, String cookedPatchID)
    {
        return saved(OPatchEnv.getBackupDirectoryPath(oracleHomePath, cookedPatchID), oracleHomePath).isFile();
    }

    public void backupForRestore(String oracleHomePath, String cookedPatchID)
    {
        copyIfExists(jarInHome(oracleHomePath),
                     saved(OPatchEnv.getBackupDirectoryPath(oracleHomePath, cookedPatchID), oracleHomePath));
    }

    public void restore(String oracleHomePath, String sessionCookedPatchID, boolean apply, boolean rollback,
                        String cookedPatchID)
    {
        // The copy comes from the session's backup directory. The apply and rollback flags and
        // cookedPatchID do not change what is copied.
        copyIfExists(saved(OPatchEnv.getBackupDirectoryPath(oracleHomePath, sessionCookedPatchID), oracleHomePath),
                     jarInHome(oracleHomePath));
    }

    public String getBackupForRestoreDesc(String oracleHomePath, String cookedPatchID)
    {
        return "Save " + jarInHome(oracleHomePath) + " for restore";
    }

    public boolean conflictDetectable(String oracleHomePath)
    {
        return true;
    }

    public String checkConflict(String oracleHomePath, OneOffEntry[] oneoffs)
    {
        String[] files = filesTouched(oracleHomePath);
        // A conflict is reported as the jar's relative path; an empty string means none.
        return ConflictHandler.isFileConflict(oracleHomePath, oneoffs, files) ? files[0] : "";
    }

    /** The jar, as a path relative to the home with "/" separators. */
    public String[] filesTouched(String oracleHomePath)
    {
        // The separator is normalised so the result matches across platforms, e.g. lib\a.jar on
        // Windows becomes lib/a.jar.
        return new String[]{relativeJar(oracleHomePath).replace(File.separatorChar, '/')};
    }

    /** Whether the class in the home's jar equals the patch's copy. */
    public boolean verify(String oracleHomePath, String patchLocation) throws IOException
    {
        // A missing or unreadable jar throws IOException to the caller, while a jar without the
        // class returns false.
        ZipFile jar = new ZipFile(jarInHome(oracleHomePath));
        try
        {
            ZipEntry entry = jar.getEntry(className);
            if (entry == null)
            {
                return false;
            }
            InputStream is = jar.getInputStream(entry);
            try
            {
                // Both sides are read fully into memory and compared byte for byte.
                return Arrays.equals(is.readAllBytes(),
                                     Files.readAllBytes(classInPatch(oracleHomePath, patchLocation).toPath()));
            }
            finally
            {
                is.close();
            }
        }
        finally
        {
            jar.close();
        }
    }
}
