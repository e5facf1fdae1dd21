package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Test fixture: builds homes and patches in the layout of README.md.
 */
public class TestHomes
{
    /** The installer version of the homes made here. */
    public static final String OUI_VERSION = "12.1.0.2.0";

    /**
     * An installer home in dir, registered in the central inventory <parent of dir>/oraInventory,
     * with the components "id:version[:type[:toplevel]]" (name and description = id, top-level
     * unless the 4th field is "false", language en) and the patches installed in the given order,
     * one minute apart (see install).
     */
    public static File home(File dir, String[] components, File... patches) throws IOException
    {
        File central = new File(dir.getParentFile(), "oraInventory");
        write(new File(dir, "oraInst.loc"), "central_inventory=" + central.getAbsolutePath() + "\n");
        write(new File(dir, "oui/oui.properties"), "version=" + OUI_VERSION + "\n");
        StringBuffer xml = new StringBuffer("<components>\n");
        for (String c : components)
        {
            String[] f = c.split(":");
            xml.append("  <component id=\"").append(f[0]).append("\" version=\"").append(f[1]);
            xml.append("\" type=\"").append(f.length > 2 ? f[2] : "1");
            xml.append("\" toplevel=\"").append(f.length > 3 ? f[3] : "true").append("\" langs=\"en\">");
            xml.append("<name>").append(f[0]).append("</name><description>").append(f[0]);
            xml.append("</description></component>\n");
        }
        write(new File(dir, "inventory/components.xml"), xml.append("</components>\n").toString());
        new File(dir, "inventory/patches").mkdirs();
        File homes = new File(central, "homes.xml");
        String list = homes.exists() ? new String(Files.readAllBytes(homes.toPath())) : "<homes>\n</homes>\n";
        write(homes, list.replace("</homes>", "  <home location=\"" + dir.getAbsolutePath() + "\" name=\""
                                             + dir.getName() + "\"/>\n</homes>"));
        for (int i = 0; i < patches.length; i++)
        {
            install(dir, patches[i], String.format("2024-01-01 10:%02d:00", i));
        }
        return dir;
    }

    /**
     * A patch in dir: id, unique id 9<id>, description "Patch <id>", the bugs "id:text", the
     * required components "id:version", one copy action per file for the first component, and
     * each file under files/ holding "<id>:<path>".
     */
    public static File patch(File dir, String id, String[] bugs, String[] components, String... files)
        throws IOException
    {
        StringBuffer xml = new StringBuffer("<patch id=\"" + id + "\" uniqueId=\"9" + id
                                            + "\" creationDate=\"2024-01-01\">\n");
        xml.append("  <description>Patch ").append(id).append("</description>\n");
        for (String b : bugs)
        {
            String[] f = b.split(":", 2);
            xml.append("  <bug id=\"").append(f[0]).append("\">").append(f[1]).append("</bug>\n");
        }
        for (String c : components)
        {
            String[] f = c.split(":");
            xml.append("  <requiredComponent id=\"").append(f[0]).append("\" version=\"").append(f[1]).append("\"/>\n");
        }
        write(new File(dir, "etc/config/patch.xml"), xml.append("</patch>\n").toString());
        String[] first = components[0].split(":");
        StringBuffer actions = new StringBuffer("<actions>\n  <component id=\"" + first[0] + "\" version=\""
                                                + first[1] + "\">\n");
        for (String f : files)
        {
            actions.append("    <copy file=\"").append(f).append("\"/>\n");
            write(new File(dir, "files/" + f), id + ":" + f + "\n");
        }
        write(new File(dir, "etc/config/actions.xml"), actions.append("  </component>\n</actions>\n").toString());
        return dir;
    }

    /**
     * Installs patch in home by hand: its payload copied into the home and its record
     * inventory/patches/<id>/ (copy of etc/config plus applied.properties).
     */
    public static void install(File home, File patch, String appliedDate) throws IOException
    {
        String id = new PatchObject(patch.getPath()).getPatchID();
        File record = new File(home, "inventory/patches/" + id);
        copyTree(new File(patch, "etc/config"), record);
        write(new File(record, "applied.properties"), "applied_date=" + appliedDate + "\ncooked_id=" + id + "_"
              + appliedDate.replace(' ', '_').replace(':', '-') + "\n");
        if (new File(patch, "files").isDirectory())
        {
            copyTree(new File(patch, "files"), home);
        }
    }

    /** Adds the action entries (e.g. "<make makefile=\"a/x.mk\" target=\"all\"/>") to the patch's component. */
    public static void addActions(File patch, String... entries) throws IOException
    {
        File f = new File(patch, "etc/config/actions.xml");
        String xml = new String(Files.readAllBytes(f.toPath()));
        write(f, xml.replace("  </component>", "    " + String.join("\n    ", entries) + "\n  </component>"));
    }

    /**
     * A test tool at f (e.g. a fake make on PATH, or <OH>/bin/patchgen): a script that appends
     * "<working dir> <arguments>" to f.log and exits 0; when the file f.fail exists it deletes it and
     * exits 1 (fails once).
     */
    public static File tool(File f) throws IOException
    {
        write(f, "#!/bin/sh\necho \"$(pwd) $*\" >> '" + f + ".log'\n"
                 + "if [ -f '" + f + ".fail' ]; then rm -f '" + f + ".fail'; exit 1; fi\nexit 0\n");
        f.setExecutable(true);
        return f;
    }

    /** Path (relative to the home) -> content of every file of the home, its storage and logs left out. */
    public static Map<String, String> snapshot(File home) throws IOException
    {
        Map<String, String> files = new TreeMap<String, String>();
        try (Stream<Path> s = Files.walk(home.toPath()))
        {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList()))
            {
                String rel = home.toPath().relativize(p).toString();
                if (!rel.startsWith(".patch_storage") && !rel.startsWith("cfgtoollogs"))
                {
                    files.put(rel, new String(Files.readAllBytes(p)));
                }
            }
        }
        return files;
    }

    /** Writes text to f, creating its directory. */
    public static void write(File f, String text) throws IOException
    {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
    }

    private static void copyTree(File from, File to) throws IOException
    {
        List<Path> all;
        try (Stream<Path> s = Files.walk(from.toPath()))
        {
            all = s.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path p : all)
        {
            Path target = to.toPath().resolve(from.toPath().relativize(p));
            target.toFile().getParentFile().mkdirs();
            Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
