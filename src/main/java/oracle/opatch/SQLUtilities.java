package oracle.opatch;

import java.io.File;
import java.util.ArrayList;

import oracle.opatch.opatchlogger.OLogger;

/**
 * The databases of a home, reached through the home's bin/sqlplus. Keeps the databases this run
 * started, so that shutdownAllDB stops those and no others.
 */
public class SQLUtilities
{
    // {home, SID} of each database started by this run
    private static ArrayList started = new ArrayList();

    /** The command that runs the home's sqlplus on the database sid. */
    static String sqlplus(String oracleHomePath, String sid)
    {
        // Example: home "/oh" with SID "db1" gives "ORACLE_HOME=/oh ORACLE_SID=db1
        // /oh/bin/sqlplus". The leading assignments mean this needs a shell.
        return "ORACLE_HOME=" + oracleHomePath + " ORACLE_SID=" + sid + " " + oracleHomePath + File.separator + "bin"
            + File.separator + "sqlplus";
    }

    /** Starts the database sid of the home and remembers it. */
    static void startDB(String oracleHomePath, String sid)
    {
        // Run through sh -c so the pipe works. The home and SID go in unquoted, so they must hold
        // no blanks or shell characters.
        SystemCall.ExecReturn ret = SystemCall.process("echo startup | " + sqlplus(oracleHomePath, sid) + " -S / as sysdba");
        OLogger.printlnOnLog(ret.toString());
        if (!ret.isOK())
        {
            throw new RuntimeException("Cannot start the database " + sid + ": " + ret.getErrorMessage());
        }
        // A database is remembered only after a successful start, so a failed start is never shut
        // down later.
        started.add(new String[]{oracleHomePath, sid});
    }

    /** Shuts down the databases of the home that this run started; nothing when there are none. */
    public static void shutdownAllDB(String oracleHomePath)
    {
        // The walk goes backwards so that remove(i) does not shift entries still to visit.
        // Databases stop in the reverse of their start order.
        for (int i = started.size() - 1; i >= 0; i--)
        {
            String[] db = (String[]) started.get(i);
            if (db[0].equals(oracleHomePath))
            {
                SystemCall.ExecReturn ret = SystemCall.process("echo 'shutdown immediate' | " + sqlplus(db[0], db[1])
                                                               + " -S / as sysdba");
                OLogger.printlnOnLog(ret.toString());
                // The entry is dropped whatever the shutdown returns; its result is only logged.
                started.remove(i);
            }
        }
    }
}
