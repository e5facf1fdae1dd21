/*
 * Root object JAXB builds from an automation XML document: one list that holds every action
 * element in document order, with the element name choosing which ActionType subclass is created
 * for it.
 */
package oracle.opatch.system.automation.jaxb;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The root of a bundle's automation file: its actions in the order they run on a host.
 */
@XmlRootElement(name = "automation")
@XmlAccessorType(XmlAccessType.FIELD)
public class Automation
{
    /**
     * Each element name maps to one subclass, so a mixed sequence of the five action kinds
     * unmarshals into this single list without losing its order; a new kind of action needs an
     * entry here as well as its own subclass.
     */
    @XmlElements({
        @XmlElement(name = "commandAction", type = CommandAction.class),
        @XmlElement(name = "opatchAction", type = OpatchAction.class),
        @XmlElement(name = "lifecycleAction", type = LifecycleAction.class),
        @XmlElement(name = "manualAction", type = ManualAction.class),
        @XmlElement(name = "applySqlAction", type = ApplySqlAction.class)
    })
    private List<ActionType> actions = new ArrayList<ActionType>();

    public List<ActionType> getActions()
    {
        return actions;
    }
}
