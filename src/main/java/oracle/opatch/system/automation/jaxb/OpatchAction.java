package oracle.opatch.system.automation.jaxb;

import java.util.List;

public class OpatchAction extends ActionType
{

    public List<OpatchAction.Parameter> getParameter()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static class Parameter
    {

        public Object getName()
        {
            throw new UnsupportedOperationException("not yet written");
        }

        public String getValue()
        {
            throw new UnsupportedOperationException("not yet written");
        }
    }
}
