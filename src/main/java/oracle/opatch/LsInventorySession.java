/*
 * Loads the home's inventory and builds one text report: top-level products sorted and padded into
 * columns, then each interim patch with its bugs. The same text goes to the console and to a file
 * in the lsinv log directory. When -xml was given, a JAXB marshaller also writes an
 * InventoryInstance of the home to that file.
 */
package oracle.opatch;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import model.common.OUIComponent;
import model.common.Patch;

import oracle.opatch.opatchlogger.OLogger;

/**
 * opatch lsinventory: the home's installed products and interim patches, printed and written to
 * the lsinventory output file; -xml also saves the home as compare input.
 */
public class LsInventorySession extends OPatchSession
{
    public LsInventorySession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    public void process(String oracleHomePath)
    {
        // The call passes only the home through, and load must run before the getters give
        // anything but empty arrays.
        OracleHomeInventory inv = GenericInventory.createInstance(oracleHomePath, "", null);
        inv.load();
        String text = report(inv);
        OLogger.println(text);

        String outFile = OPatchEnv.getLsInvOutputFileLocation(oracleHomePath);
        try
        {
            // The lsinv directory may not exist yet; the file name carries the run timestamp
            // shared with the log file.
            new File(outFile).getParentFile().mkdirs();
            FileWriter w = new FileWriter(outFile);
            w.write(text);
            // Any IOException while creating or writing the file becomes a RuntimeException, so
            // the XML step below is skipped.
            w.close();
        }
        catch (IOException e)
        {
            throw new RuntimeException("Cannot write the lsinventory output file " + outFile + ": " + e.getMessage());
        }
        OLogger.println("Lsinventory Output file location : " + outFile);

        String xmlFile = OPatchEnv.getLsInvXmlFile();
        if (xmlFile != null)
        {
            try
            {
                // The context has to know Patch, OUIComponent and InventoryInstance for the
                // marshaller to handle the object graph; any JAXB or file error ends the run.
                Marshaller m = JAXBContext.newInstance(Patch.class, OUIComponent.class, InventoryInstance.class)
                    .createMarshaller();
                m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
                // The saved object is a new InventoryInstance built from the home path, not the
                // inventory loaded above.
                m.marshal(new InventoryInstance(oracleHomePath), new File(xmlFile));
            }
            catch (Exception e)
            {
                throw new RuntimeException("Cannot save the inventory to " + xmlFile + ": " + e.getMessage());
            }
            OLogger.println("Inventory saved as compare input to " + xmlFile);
        }
    }

    private static String report(OracleHomeInventory inv)
    {
        StringBuffer out = new StringBuffer();
        InstalledComponent[] top = inv.getTopLevelInstalledComponents();
        // The sort relies on InstalledComponent being Comparable; if it is not, Arrays.sort throws
        // ClassCastException.
        Arrays.sort(top);
        out.append("Installed Top-level Products (").append(top.length).append("):\n\n");
        for (int i = 0; i < top.length; i++)
        {
            StringBuffer name = new StringBuffer(top[i].getName());
            // Names shorter than 60 characters are padded so the versions line up. Longer names
            // are not cut, so their version follows right after them.
            while (name.length() < 60)
            {
                name.append(' ');
            }
            out.append(name).append(top[i].getHighestVersion()).append("\n");
        }
        out.append("There are ").append(top.length).append(" products installed in this Oracle Home.\n\n");

        OneOffEntry[] patches = inv.getInstalledPatches();
        if (patches.length == 0)
        {
            out.append("There are no Interim patches installed in this Oracle Home.\n");
            // With no patches the report ends here, after the product section.
            return out.toString();
        }
        out.append("Interim patches (").append(patches.length).append(") :\n\n");
        // Patches are listed in the order getInstalledPatches gives them.
        for (int i = 0; i < patches.length; i++)
        {
            OneOffEntry p = patches[i];
            out.append("Patch  ").append(p.getID()).append("     : applied on ").append(p.getAppliedDate()).append("\n");
            out.append("Unique Patch ID:  ").append(p.getPSENumber()).append("\n");
            out.append("Patch description:  \"").append(p.getPatchDesc()).append("\"\n");
            out.append("   Created on ").append(p.getCreationDate()).append("\n");
            out.append("   Bugs fixed:\n");
            Bug[] bugs = p.getBugsFixed();
            for (int j = 0; j < bugs.length; j++)
            {
                out.append("     ").append(bugs[j].getBugID()).append("  ").append(bugs[j].getDesc()).append("\n");
            }
            out.append("\n");
        }
        return out.toString();
    }

    public void displayHelp()
    {
        displayHelp("lsinventory_help.txt");
    }
}
