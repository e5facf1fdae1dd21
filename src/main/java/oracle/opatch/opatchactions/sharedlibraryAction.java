/*
 * Wraps a JarAction so that a patch step can update one class inside a jar belonging to a shared
 * library. The constructor reads four named arguments from two parallel lists and requires all of
 * them. It builds the JarAction from the jar name, the library path and the class path; the
 * library name is only stored and returned by its getter. Every apply, rollback, restore, conflict
 * and verify method passes its arguments unchanged to that JarAction and returns its result, so
 * those phases behave exactly as JarAction does.
 */
package oracle.opatch.opatchactions;

import java.io.IOException;
import java.util.ArrayList;

import oracle.opatch.Applicable;
import oracle.opatch.ConflictDetectable;
import oracle.opatch.JarAction;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchComponent;
import oracle.opatch.Restorable;
import oracle.opatch.Rollbackable;
import oracle.opatch.Verifiable;

/**
 * 
 * This class patches a shared library jar file that has to be present in the oracle home. It is given the name and path of the shared library, the name of
 * the jar file and the class to update. Using this information, this class delegates all the patch action methods to a JarAction to accomplish the update.
 * 
 */

public class sharedlibraryAction extends PatchAction implements Applicable, Restorable, Rollbackable, ConflictDetectable, Verifiable
{

    /**
     * Set from the "name" argument; it is never handed to the JarAction.
     */
    private String sharedLibraryName;

    /**
     * Set from the "path" argument and passed to the JarAction as its third constructor argument.
     */
    private String sharedLibraryPath;

    private String jarName;

    private String pathOfClass;

    /**
     * Target of every delegated method; it is assigned only when all four arguments are present,
     * so any instance that finished construction has it set.
     */
    private JarAction jarAction;

    /**
     * The value at index i of argValues belongs to the name at index i of argNames; unknown names
     * are ignored, and a repeated name keeps its last value. A null lineNumber fails at the
     * unboxing in the super call.
     */
    public sharedlibraryAction(PatchComponent pc, ArrayList argNames, ArrayList argValues, Integer lineNumber) throws NullPointerException, Exception,
            RuntimeException
    {
        // initiallize the PatchAction
        super(pc, lineNumber.intValue());
        // initiallise all local variables to null
        String sharedLibName = null;
        // These locals start null so the check after the loop can tell which arguments were never
        // supplied.
        String sharedLibPath = null;
        // Shadows the field of the same name, which is why the assignment below uses this.
        String jarName = null;
        String pathOfClass = null;

        // check for the arguments and set the variables
        if (!(argNames.size() == argValues.size()))
            throw new RuntimeException("Unknown arguments passed for sharedlibraryAction");

        // Each element is cast to String, so a non-String element raises ClassCastException.
        for (int i = 0; i < argNames.size(); i++)
        {
            String arg = (String) argNames.get(i);
            String val = (String) argValues.get(i);
            // Matching is exact and case-sensitive; a null name raises NullPointerException here.
            if (arg.equals("name"))
                sharedLibName = val;
            else if (arg.equals("path"))
                sharedLibPath = val;
            else if (arg.equals("jarName"))
                jarName = val;
            else if (arg.equals("className"))
                pathOfClass = val;
        }
        // Only null is rejected, so an empty string still counts as supplied.
        if (sharedLibName != null && sharedLibPath != null && jarName != null && pathOfClass != null)
        {
            sharedLibraryName = sharedLibName;
            sharedLibraryPath = sharedLibPath;
            this.jarName = jarName;
            this.pathOfClass = pathOfClass;

            // The same Integer line number goes to the JarAction, so both actions report the same
            // script line.
            jarAction = new JarAction(pc, jarName, sharedLibraryPath, pathOfClass, lineNumber);
        }
        else
        {
            // Messages are joined with no separator; with path and jarName both missing the text
            // is "The Shared Library path is nullThe Shared Library jar file name is null".
            StringBuffer errMsg = new StringBuffer();
            if (sharedLibName == null)
            {
                errMsg.append("The Shared Library name is null");
            }
            if (sharedLibPath == null)
            {
                errMsg.append("The Shared Library path is null");
            }
            if (jarName == null)
            {
                errMsg.append("The Shared Library jar file name is null");
            }
            if (pathOfClass == null)
            {
                errMsg = errMsg.append("The Shared Library class file name is null");
            }
            // Missing arguments surface as NullPointerException, while a length mismatch between
            // the lists surfaces earlier as a plain RuntimeException.
            throw new NullPointerException(errMsg.toString());
        }

    }

    // Getter methods for all the variables

    public String getSharedLibraryName()
    {
        return sharedLibraryName;
    }

    public String getSharedLibraryPath()
    {
        return sharedLibraryPath;
    }

    public String getJarName()
    {
        return jarName;
    }

    public String getPathOfClass()
    {
        return pathOfClass;
    }

    public String getActionName()
    {
        // Constant identifier, independent of the constructor arguments.
        return "sharedlibraryAction";
    }

    public String getActionDesc()
    {
        return "Patch a given version of the shared library present in the Oracle Home.";
    }

    // Delegating all the other methods to the JarAction class

    public String getChildPath()
    {
        // Path resolution is left entirely to the JarAction built from path, jarName and
        // className.
        return jarAction.getChildPath();
    }

    public String getParentFilePath(String oracleHomePath)
    {
        return jarAction.getParentFilePath(oracleHomePath);
    }

    /**
     * The beforeApply flag is forwarded as given.
     */
    public boolean isNewFile(String oracleHomePath, String cookedPatchID, boolean beforeApply)
    {
        return jarAction.isNewFile(oracleHomePath, cookedPatchID, beforeApply);
    }

    public boolean applicable(String oracleHomePath, String patchLocation)
    {
        return jarAction.applicable(oracleHomePath, patchLocation);
    }

    public void apply(String oracleHomePath, String patchLocation) throws RuntimeException
    {
        // Any RuntimeException from the JarAction propagates to the caller unchanged.
        jarAction.apply(oracleHomePath, patchLocation);
    }

    public String getApplicableDesc(String oracleHomePath, String owningComponent)
    {
        return jarAction.getApplicableDesc(oracleHomePath, owningComponent);
    }

    public String getApplyDescription(String oracleHomePath)
    {
        return jarAction.getApplyDescription(oracleHomePath);
    }

    public boolean rollbackable(String oracleHomePath, String cookedPatchID)
    {
        return jarAction.rollbackable(oracleHomePath, cookedPatchID);
    }

    public void rollback(String oracleHomePath, String cookedPatchID) throws RuntimeException
    {
        // Reverses the apply by delegating with the same cookedPatchID used when backing up.
        jarAction.rollback(oracleHomePath, cookedPatchID);
    }

    public String getRollbackScriptEntry(String oracleHomePath, String cookedPatchID) throws RuntimeException
    {
        return jarAction.getRollbackScriptEntry(oracleHomePath, cookedPatchID);
    }

    public void backupForRollback(String oracleHomePath, String cookedPatchID) throws RuntimeException
    {
        // Backup is done by the JarAction, so rollback and backup stay consistent with each other.
        jarAction.backupForRollback(oracleHomePath, cookedPatchID);
    }

    public String getRollbackableDesc(String oracleHomePath, String owningComponent)
    {
        return jarAction.getRollbackableDesc(oracleHomePath, owningComponent);
    }

    public String getBackupForRollbackDesc(String oracleHomePath)
    {
        return jarAction.getBackupForRollbackDesc(oracleHomePath);
    }

    public String getRollbackDescription(String oracleHomePath)
    {
        return jarAction.getRollbackDescription(oracleHomePath);
    }

    public boolean restorable(String oracleHomePath, String cookedPatchID)
    {
        return jarAction.restorable(oracleHomePath, cookedPatchID);
    }

    public void backupForRestore(String oracleHomePath, String cookedPatchID) throws RuntimeException
    {
        jarAction.backupForRestore(oracleHomePath, cookedPatchID);
    }

    public void restore(String oracleHomePath, String sessionID, boolean apply, boolean rollback, String cookedPatchID) throws RuntimeException
    {
        // All five arguments are forwarded in the same order.
        jarAction.restore(oracleHomePath, sessionID, apply, rollback, cookedPatchID);
    }

    public String getBackupForRestoreDesc(String oracleHomePath, String cookedPatchID)
    {
        return jarAction.getBackupForRestoreDesc(oracleHomePath, cookedPatchID);
    }

    public boolean conflictDetectable(String oracleHomePath)
    {
        return jarAction.conflictDetectable(oracleHomePath);
    }

    public String checkConflict(String oracleHomePath, OneOffEntry[] oneoffs) throws RuntimeException
    {
        // The oneoffs array is handed over unchanged; the conflict text comes from the JarAction.
        return jarAction.checkConflict(oracleHomePath, oneoffs);
    }

    public String[] filesTouched(String oracleHomePath) throws RuntimeException
    {
        return jarAction.filesTouched(oracleHomePath);
    }

    public boolean verify(String oracleHomePath, String patchLocation) throws IOException
    {
        // IOException from the JarAction propagates unchanged.
        return jarAction.verify(oracleHomePath, patchLocation);
    }

    public int getBackupForRollbackFileNumber(String oracleHomePath, String cookedPatchID) throws RuntimeException
    {
        // The count is whatever the JarAction reports for this home and patch.
        return jarAction.getBackupForRollbackFileNumber(oracleHomePath, cookedPatchID);
    }

}
