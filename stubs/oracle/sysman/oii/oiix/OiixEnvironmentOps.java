/*
 * Stand-in for the installer's environment operations: the primary group of a user ("id -gn").
 */
package oracle.sysman.oii.oiix;

import oracle.opatch.SystemCall;

public class OiixEnvironmentOps
{

    /**
     * Primary group of user (of the current user when empty); "" when unknown.
     */
    public static String ssgetCurrentGroupOfUserux(String user)
    {
        String cmd = (user == null || user.equals("")) ? "id -gn" : "id -gn " + user;
        return SystemCall.runtimeExec(cmd).getNormalMessage().trim();
    }
}
