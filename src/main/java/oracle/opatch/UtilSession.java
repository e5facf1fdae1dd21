/*
 * Runs the util command: displayHelp picks a help file from the util option, and process sends the
 * option by reflection to the static method of OUSession with the same lower-case name, which
 * takes the home path. The failures of that method reach the caller unwrapped.
 */
package oracle.opatch;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import oracle.opatch.opatchutil.OUSession;

public class UtilSession extends OPatchSession
{

    public UtilSession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    public void displayHelp()
    {
        // Lower-casing makes the choice case-insensitive, so NApply selects napply_help.txt; every
        // other option falls back to util_help.txt.
        String option = OPatchEnv.getUtilOption().toLowerCase();
        if (option.equals("napply") || option.equals("nrollback"))
        {
            displayHelp(option + "_help.txt");
        }
        else
        {
            displayHelp("util_help.txt");
        }
    }

    /**
     * Runs the utility named option: the public static method of opatchutil.OUSession of that
     * name in lower case, given the home. An option without one is an UnsupportedOperationException.
     */
    public void process(String oracleHomePath, String option) throws PrereqFailedException, ExitOPatchException
    {
        Method utility;
        try
        {
            utility = OUSession.class.getMethod(option.toLowerCase(), new Class[]{String.class});
        }
        catch (NoSuchMethodException e)
        {
            utility = null;
        }
        // A matching instance method is refused as well, because invoke is given no target object.
        if (utility == null || !Modifier.isStatic(utility.getModifiers()))
        {
            throw new UnsupportedOperationException("Unknown util option \"" + option + "\".");
        }
        try
        {
            utility.invoke(null, new Object[]{oracleHomePath});
        }
        catch (InvocationTargetException e)
        {
            // The utility's own exception arrives wrapped. The declared checked types, runtime
            // exceptions and errors are rethrown as they are; any other exception becomes a
            // RuntimeException carrying its text.
            Throwable t = e.getCause();
            if (t instanceof PrereqFailedException)
            {
                throw (PrereqFailedException) t;
            }
            if (t instanceof ExitOPatchException)
            {
                throw (ExitOPatchException) t;
            }
            if (t instanceof RuntimeException)
            {
                throw (RuntimeException) t;
            }
            if (t instanceof Error)
            {
                throw (Error) t;
            }
            throw new RuntimeException(String.valueOf(t));
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException(e.getMessage());
        }
    }
}
