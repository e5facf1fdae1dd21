package oracle.opatch.oplan.exec.api;

import java.util.ArrayList;
import javax.xml.bind.JAXBElement;
import model.common.Host;
import model.common.OracleHome;
import oracle.opatch.system.automation.jaxb.ActionType;

public class ExecutionStep
{

    public model.common.OracleHome getActsOnTarget()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public ActionType getAutomationAction()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public ArrayList<ExecutionStep.Command> getCommand()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public Host getHost()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public model.common.OracleHome getRunsOnOracleHome()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public JAXBElement<String> getUser()
    {
        throw new UnsupportedOperationException("not yet written");
    }

    public static class Command
    {

        public ExecutionStep.Command.CommandType getType()
        {
            throw new UnsupportedOperationException("not yet written");
        }

        public String getValue()
        {
            throw new UnsupportedOperationException("not yet written");
        }

        public static class CommandType
        {

            public Object getPrompt(ExecutionStep a0)
            {
                throw new UnsupportedOperationException("not yet written");
            }

            public boolean isNonShellPrompt()
            {
                throw new UnsupportedOperationException("not yet written");
            }
        }
    }
}
