package oracle.ops.mgmt.cluster;

public class ClusterInfo
{

    public static boolean[] checkCSSStatus(String[] a0, String a1, Version a2)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
