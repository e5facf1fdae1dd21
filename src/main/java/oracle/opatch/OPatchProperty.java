package oracle.opatch;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Merges the OPatch properties into the JVM's.
 */
public class OPatchProperty
{
    /**
     * A full copy of the system properties, plus every OPatch property the system does not set
     * already. The result replaces the JVM's properties.
     */
    public static Properties mergeProperties(Properties opatchProp, Properties systemProp)
    {
        Properties merged = new Properties();
        merged.putAll(systemProp);
        // A null OPatch set gives a plain copy of the system properties.
        if (opatchProp != null)
        {
            Enumeration names = opatchProp.propertyNames();
            while (names.hasMoreElements())
            {
                String name = (String)names.nextElement();
                // System values win: an OPatch property is copied only where the system has none,
                // so a -D setting overrides the OPatch value.
                if (merged.getProperty(name) == null)
                {
                    merged.setProperty(name, opatchProp.getProperty(name));
                }
            }
        }
        return merged;
    }
}
