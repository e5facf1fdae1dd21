package oracle.opatch.system.automation.jaxb;

public class ActionType
{

    public Object getActsOn()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public String getType()
    {
        throw new UnsupportedOperationException("not yet written");
    }
}
