package oracle.opatch;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import oracle.opatch.opatchlogger.OLogger;

public class OPatchSessionHelper
{
    // the libraries of the homes, loaded on demand; the threads' context class loader
    private static URLClassLoader libLoader = null;

    public static MakeAction[] getIncludedMakeActions(String a0, PatchObject[] a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getPatchgenCommand(String a0, String a1, boolean a2, boolean a3) throws NoSuchMethodException
    {
        throw new UnsupportedOperationException("not yet written");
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
            ClassLoader parent = (libLoader != null) ? libLoader : OPatchSessionHelper.class.getClassLoader();
            libLoader = new URLClassLoader(new URL[]{ url }, parent);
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
        for (int i = 0; jars != null && i < jars.length; i++)
        {
            if (jars[i].getName().endsWith(".jar"))
            {
                loadExternalLibFile(jars[i].getPath());
            }
        }
    }

    public static void restoreProductXML(String a0, String a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void runSqlScript(String a0, boolean a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
