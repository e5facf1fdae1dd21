package oracle.sysman.oii.oiii;

public class OiiiVersion
{

    public String getVerString()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
