/*
 * Lists the operations an action can belong to, written in the XML as lower-case apply and
 * rollback.
 */
package oracle.opatch.system.automation.jaxb;

import javax.xml.bind.annotation.XmlEnumValue;

public enum Operation
{
    @XmlEnumValue("apply") APPLY,
    @XmlEnumValue("rollback") ROLLBACK;
}
