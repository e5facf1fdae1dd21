package oracle.opatch.opatchsdk;

import java.util.HashMap;

public class OPatchTarget
{

    public OPatchTarget(OPatchContext a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public HashMap runAllApplyPrereqs(boolean a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static class StatusCheck
    {

        public String getResult()
        {
            throw new UnsupportedOperationException("not yet written");
        }

        public int getStatusCode()
        {
            throw new UnsupportedOperationException("not yet written");
        }
    }
}
