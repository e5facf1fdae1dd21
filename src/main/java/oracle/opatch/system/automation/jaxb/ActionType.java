package oracle.opatch.system.automation.jaxb;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlList;

/**
 * One action of a bundle's automation file: the operations it belongs to, the kinds of home it
 * runs on, the user ("root", else the home owner) and its command lines with placeholders.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class ActionType
{
    /**
     * One attribute holding a space-separated list. When the attribute is left out, the empty list
     * set here stays.
     */
    @XmlAttribute
    @XmlList
    private List<Operation> operation = new ArrayList<Operation>();

    @XmlAttribute
    @XmlList
    private List<String> target = new ArrayList<String>();

    @XmlAttribute
    private String type = "";

    /**
     * Actions that do not name what they act on get "OracleHome".
     */
    @XmlAttribute
    private String actsOn = "OracleHome";

    /**
     * No default: null when the attribute is absent.
     */
    @XmlAttribute
    private String user;

    /**
     * One entry per command element, in document order.
     */
    @XmlElement
    private List<String> command = new ArrayList<String>();

    /**
     * Declared as Object although the field is a String, so callers must cast or call toString.
     */
    public Object getActsOn()
    {
        return actsOn;
    }

    public String getType()
    {
        return type;
    }

    public List<Operation> getOperation()
    {
        return operation;
    }

    public List<String> getTarget()
    {
        return target;
    }

    public String getUser()
    {
        return user;
    }

    public List<String> getCommand()
    {
        return command;
    }
}
