package oracle.opatch;

public class QuerySession extends OPatchSession
{

    public QuerySession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    public void process(String a0)
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
