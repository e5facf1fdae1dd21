/*
 * Binds an opatchAction element: on top of the shared action fields it keeps the element's
 * parameter children in document order.
 */
package oracle.opatch.system.automation.jaxb;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
public class OpatchAction extends ActionType
{
    @XmlElement
    private List<OpatchAction.Parameter> parameter = new ArrayList<OpatchAction.Parameter>();

    public List<OpatchAction.Parameter> getParameter()
    {
        return parameter;
    }

    /**
     * One parameter child: its name comes from the name attribute and its value from the element's
     * text content.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Parameter
    {
        @XmlAttribute
        private String name;

        @XmlValue
        private String value;

        public Object getName()
        {
            return name;
        }

        public String getValue()
        {
            return value;
        }
    }
}
