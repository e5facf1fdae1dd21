package oracle.opatch.opatchprereq;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import oracle.opatch.OPatchEnv;
import oracle.opatch.PatchObject;
import oracle.opatch.PatchObjectUtil;
import oracle.opatch.opatchlogger.OLogger;

/**
 * "opatch prereq <check>": runs the check of PrereqAPI of that name (any case) on the patches at
 * the patch location (-ph: one patch or a directory of patches) and says whether it passed.
 */
public class PQSession
{
    /**
     * A failed check is a RuntimeException with its findings; an unknown check name is an
     * UnsupportedOperationException naming the checks there are.
     */
    public static void process(String oracleHomePath, String option)
    {
        Method check = null;
        StringBuffer names = new StringBuffer();
        // Only public static methods returning PrereqResult and taking (String, PatchObject[])
        // count, so getInstalledOneOff and the ArrayList overload of checkIdenticalPatch are never
        // offered.
        Method[] methods = PrereqAPI.class.getMethods();
        for (int i = 0; i < methods.length; i++)
        {
            Method m = methods[i];
            if (Modifier.isStatic(m.getModifiers()) && m.getReturnType() == PrereqResult.class
                && Arrays.equals(m.getParameterTypes(), new Class[]{String.class, PatchObject[].class}))
            {
                names.append(names.length() > 0 ? ", " : "").append(m.getName());
                // Matching ignores case; getMethods has no fixed order, so the listed names come
                // in no set order either.
                if (m.getName().equalsIgnoreCase(option))
                {
                    check = m;
                }
            }
        }
        if (check == null)
        {
            throw new UnsupportedOperationException("Unknown prereq check \"" + option + "\". The checks are: " + names);
        }
        // Patches are read only after the name is known, so an unknown check fails without
        // touching the patch location.
        String[] locs = PatchObjectUtil.getPatchLocations(OPatchEnv.getPatchloc());
        PatchObject[] patches = new PatchObject[locs.length];
        for (int i = 0; i < locs.length; i++)
        {
            patches[i] = new PatchObject(locs[i]);
        }
        PrereqResult result;
        try
        {
            result = (PrereqResult) check.invoke(null, new Object[]{oracleHomePath, patches});
        }
        catch (InvocationTargetException e)
        {
            // Only runtime causes are rethrown as they are; checked causes and Errors become a
            // RuntimeException with the cause's text.
            if (e.getCause() instanceof RuntimeException)
            {
                throw (RuntimeException) e.getCause();
            }
            throw new RuntimeException(String.valueOf(e.getCause()));
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException(e.getMessage());
        }
        // A failed check ends as an exception; only a pass prints its findings.
        if (result.getResult() == PrereqResult.ExecuteStatus.FAILED)
        {
            throw new RuntimeException("Prereq \"" + check.getName() + "\" failed:\n" + result.getMessage());
        }
        OLogger.println("Prereq \"" + check.getName() + "\" passed.\n" + result.getMessage());
    }
}
