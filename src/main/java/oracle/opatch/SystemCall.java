package oracle.opatch;

import java.io.File;

public class SystemCall
{

    public static boolean chownRecurse(String a0, String a1, String a2)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void copyFile(File a0, File a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static boolean copyRecurse(File a0, File a1, boolean a2, boolean a3)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void deleteRecurse(File a0, boolean a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void deleteRecurse(String a0, String a1, File a2, boolean a3)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static boolean isClusterwareUp(String a0, String a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static boolean isDatabaseUp(String a0, Object a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static SystemCall.ExecReturn process(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static SystemCall.ExecReturn process(String a0, String a1)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static SystemCall.ExecReturn runMake(OPatchSession.MakeStatus a0, String a1, String a2)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static SystemCall.ExecReturn runPatchGen(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static SystemCall.ExecReturn runtimeExec(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static class ExecReturn
    {

        public ExecReturn(String[] a0)
        {
            throw new UnsupportedOperationException("not yet written");
        }

        public String getCommand()
        {
            throw new UnsupportedOperationException("not yet written");
        }

        public String getErrorMessage()
        {
            throw new UnsupportedOperationException("not yet written");
        }

        public String getNormalMessage()
        {
            throw new UnsupportedOperationException("not yet written");
        }

        public int getReturnCode()
        {
            throw new UnsupportedOperationException("not yet written");
        }

        public boolean isOK()
        {
            throw new UnsupportedOperationException("not yet written");
        }
    }
}
