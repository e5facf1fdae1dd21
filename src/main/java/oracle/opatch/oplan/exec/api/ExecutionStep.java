/*
 * Holds one host, one automation action, one home and the run-as user, plus the command lines that
 * addCommand adds one at a time. Each command takes its type from the action when it is added. A
 * command's prompt is read back from the step's user.
 */
package oracle.opatch.oplan.exec.api;

import java.util.ArrayList;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import model.common.Host;
import model.common.OracleHome;
import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.ManualAction;

/**
 * One action of the plan on one home and host, with its command lines.
 */
public class ExecutionStep
{
    private Host host;
    private ActionType action;
    /**
     * The user is wrapped as a JAXB element named "user"; getPrompt reads its value.
     */
    private JAXBElement<String> user;
    private OracleHome home;
    /**
     * Kept in the order added; getCommand returns this list itself, so changes to it reach the
     * step.
     */
    private ArrayList<ExecutionStep.Command> commands = new ArrayList<ExecutionStep.Command>();

    public ExecutionStep(Host host, ActionType action, String user, OracleHome home)
    {
        this.host = host;
        this.action = action;
        this.user = new JAXBElement<String>(new QName("user"), String.class, user);
        this.home = home;
    }

    /** Adds a command line of this step, typed after the step's action. */
    public void addCommand(String value)
    {
        // A ManualAction yields MANUAL commands and any other action yields SHELL, so every
        // command of one step has the same type.
        commands.add(new Command(value, action instanceof ManualAction ? Command.CommandType.MANUAL : Command.CommandType.SHELL));
    }

    /**
     * Returns the same home as getRunsOnOracleHome.
     */
    public model.common.OracleHome getActsOnTarget()
    {
        return home;
    }

    public ActionType getAutomationAction()
    {
        return action;
    }

    public ArrayList<ExecutionStep.Command> getCommand()
    {
        return commands;
    }

    public Host getHost()
    {
        return host;
    }

    public model.common.OracleHome getRunsOnOracleHome()
    {
        return home;
    }

    public JAXBElement<String> getUser()
    {
        return user;
    }

    public static class Command
    {
        private String value;
        private CommandType type;

        public Command(String value, CommandType type)
        {
            this.value = value;
            this.type = type;
        }

        public ExecutionStep.Command.CommandType getType()
        {
            return type;
        }

        public String getValue()
        {
            return value;
        }

        /** A shell command (prompt "#" for root, "$" else) or an instruction for the user. */
        public enum CommandType
        {
            SHELL, MANUAL;

            /**
             * MANUAL always prompts "Manual action:". SHELL gives "#" when the step's user is
             * exactly "root" and "$" for any other user, such as "oracle".
             */
            public Object getPrompt(ExecutionStep step)
            {
                if (this == MANUAL)
                    return "Manual action:";
                return "root".equals(step.getUser().getValue()) ? "#" : "$";
            }

            /**
             * True for MANUAL only, the one type whose prompt is not a shell sign.
             */
            public boolean isNonShellPrompt()
            {
                return this == MANUAL;
            }
        }
    }
}
