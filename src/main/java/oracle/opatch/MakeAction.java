package oracle.opatch;

import java.io.File;

/**
 * The core action "make": runs "make -f <makefile name> <target> ORACLE_HOME=<home>" in the
 * directory of <OH>/<makefile>, with the make found on PATH. Its line in the manual make file is
 * "cd $ORACLE_HOME/<dir>;make -f <name> <target> ORACLE_HOME=$ORACLE_HOME" (OPatchSession.runMake).
 */
public class MakeAction extends PatchAction
{
    private String makefile;
    private String target;
    private boolean applyFailed = false;

    public MakeAction(PatchComponent pc, String makefile, String target, int lineNumber)
    {
        super(pc, lineNumber);
        this.makefile = makefile;
        this.target = target;
    }

    private String dir()
    {
        // lib/a.mk gives "/lib"; a makefile with no directory part gives "", so make runs in the
        // home itself.
        String parent = new File(makefile).getParent();
        return parent == null ? "" : File.separator + parent;
    }

    private String command(String oracleHome)
    {
        // Only the file name goes to -f, because make runs in the makefile's directory.
        return "make -f " + new File(makefile).getName() + " " + target + " ORACLE_HOME=" + oracleHome;
    }

    /** The action's line of the manual make file. */
    public String getMakeFileLine()
    {
        // $ORACLE_HOME stands in for the path so the line runs in a shell of any home.
        return "cd $ORACLE_HOME" + dir() + ";" + command("$ORACLE_HOME");
    }

    public String getMakeTarget()
    {
        return makefile + " " + target;
    }

    public void apply(String oracleHomePath, String patchLocation)
    {
        // Every make run is handed the same static OPatchSession.makeStatus.
        SystemCall.ExecReturn ret = SystemCall.runMake(OPatchSession.makeStatus, command(oracleHomePath),
                                                       oracleHomePath + dir());
        if (!ret.isOK())
        {
            throw new RuntimeException("make of " + getMakeTarget() + " returned " + ret.getReturnCode() + ": "
                                       + ret.getErrorMessage());
        }
    }

    public void setApplyFailed()
    {
        applyFailed = true;
    }

    /** Same make file and target. */
    boolean sameAs(MakeAction other)
    {
        // A null makefile or target throws NullPointerException.
        return makefile.equals(other.makefile) && target.equals(other.target);
    }
}
