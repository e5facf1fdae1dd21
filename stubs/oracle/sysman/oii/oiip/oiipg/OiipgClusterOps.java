package oracle.sysman.oii.oiip.oiipg;

public class OiipgClusterOps
{

    public static boolean fileExistsOnNode(String a0, String a1) throws OiipgRemoteOpsException
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
