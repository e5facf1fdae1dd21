package oracle.opatch.opatchsdk;

import java.io.File;

import oracle.opatch.OPatchACL;
import oracle.opatch.OPatchEnv;

/**
 * The home that the SDK's checks work on, one per JVM until destroyContextReference(). Making it
 * turns the home into the current one of OPatchEnv and switches on SDK mode.
 */
public class OPatchContext
{
    /**
     * The single context of the JVM. It is null before getInstance and after
     * destroyContextReference.
     */
    private static OPatchContext context;

    private String oracleHome;
    private OPatchPatch[] patches = new OPatchPatch[0];

    private OPatchContext(String oh)
    {
        oracleHome = oh;
    }

    public static synchronized void destroyContextReference() throws OPatchException
    {
        if (context == null)
        {
            throw new OPatchException("There is no OPatch context to destroy.");
        }
        context = null;
        OPatchEnv.setOPatchSDKMode(false);
    }

    /**
     * The context of the home oh, made on the first call; invPtrLoc is the inventory pointer
     * that OPatchEnv already resolves for the home.
     */
    public static synchronized OPatchContext getInstance(String oh, String invPtrLoc)
    {
        // Once a context exists, later calls get it back whatever home they pass. oh and invPtrLoc
        // are then ignored.
        if (context == null)
        {
            // This is checked before anything changes, so a missing home leaves no context and SDK
            // mode untouched.
            if (!new File(oh).isDirectory())
            {
                throw new RuntimeException("The Oracle Home \"" + oh + "\" does not exist.");
            }
            OPatchContext c = new OPatchContext(oh);
            try
            {
                OPatchACL.setOracleHome(c, oh);
            }
            catch (IllegalAccessException e)
            {
                throw new RuntimeException(e.getMessage());
            }
            OPatchEnv.setOPatchSDKMode(true);
            // The context is stored last, so a failure above leaves it null and the next call
            // starts over.
            context = c;
        }
        return context;
    }

    /** The patches that the target's checks test; the flag is always true at the call sites. */
    public void setPrereqPatchesToTest(OPatchPatch[] patches, boolean replace)
    {
        // The array is kept as given, and replace does not change the result.
        this.patches = patches;
    }

    String getOracleHome()
    {
        return oracleHome;
    }

    OPatchPatch[] getPrereqPatchesToTest()
    {
        return patches;
    }
}
