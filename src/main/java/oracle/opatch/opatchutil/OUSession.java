package oracle.opatch.opatchutil;

import oracle.opatch.ExitOPatchException;
import oracle.opatch.PrereqFailedException;

/**
 * The utilities of "opatch util <option>" (and "opatch napply|nrollback"): one public static
 * method per option, named as the option in lower case and given the home.
 */
public class OUSession
{
    /**
     * A new NApply per call, so no state carries over between runs.
     */
    public static void napply(String oracleHomePath) throws PrereqFailedException, ExitOPatchException
    {
        new NApply().process(oracleHomePath);
    }

    /**
     * A new NRollback per call, so no state carries over between runs.
     */
    public static void nrollback(String oracleHomePath) throws ExitOPatchException
    {
        new NRollback().process(oracleHomePath);
    }
}
