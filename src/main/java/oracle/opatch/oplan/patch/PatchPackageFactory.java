/*
 * Hands out one shared factory. getPatchPackageFromDir normalises the directory, prefers
 * bundle.xml over the single-patch file, and builds the package from the parsed root element. A
 * bundle's sub-patches come from its subpatch elements. Their locations are resolved against the
 * bundle directory, and their target types are collected.
 */
package oracle.opatch.oplan.patch;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import model.patchmodel.Bundle;
import model.patchmodel.EngineeredSystemPatch;
import model.patchmodel.GenericSingletonPatch;
import model.patchmodel.PatchPackage;
import model.patchmodel.PatchType;
import oracle.osysmodel.patchsdk.PatchPackageException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads patch packages from directories: a bundle (bundle.xml, see README.md) or a single patch
 * (etc/config/patch.xml).
 */
public class PatchPackageFactory
{
    private static final PatchPackageFactory instance = new PatchPackageFactory();

    public static PatchPackageFactory getInstance()
    {
        return instance;
    }

    public PatchPackagesBag getPatchPackageBagInstance()
    {
        return new PatchPackagesBag();
    }

    public PatchPackage getPatchPackageFromDir(File dir) throws PatchPackageException
    {
        // Made absolute and normalised first, so the package location and every resolved
        // sub-location have no . or .. parts.
        Path base = dir.toPath().toAbsolutePath().normalize();
        String loc = base.toString();
        File bundleXml = new File(loc, "bundle.xml");
        // A directory holding both files is read as a bundle; patch.xml is tried only when
        // bundle.xml is absent.
        if (!bundleXml.isFile())
        {
            File patchXml = new File(loc, "etc" + File.separator + "config" + File.separator + "patch.xml");
            if (patchXml.isFile())
                return new GenericSingletonPatch(read(patchXml).getAttribute("id"), loc);
            throw new PatchPackageException("\"" + loc + "\" holds neither a bundle.xml nor a patch.");
        }

        Element root = read(bundleXml);
        // Any root tag other than "bundle" is rejected, even when the file parses.
        if (!root.getTagName().equals("bundle"))
            throw new PatchPackageException("\"" + bundleXml + "\" is not a bundle description.");

        List<GenericSingletonPatch> subPatches = new ArrayList<GenericSingletonPatch>();
        // Matches subpatch elements at any depth in document order, and that order becomes the
        // sub-patch order.
        NodeList subs = root.getElementsByTagName("subpatch");
        for (int i = 0; i < subs.getLength(); i++)
        {
            Element sub = (Element)subs.item(i);
            // A relative location is taken from the bundle directory, so sub/../p1 becomes
            // <bundle>/p1; an absolute one is used as is.
            String subLoc = base.resolve(sub.getAttribute("location")).normalize().toString();
            GenericSingletonPatch gsp = new GenericSingletonPatch(sub.getAttribute("id"), subLoc);
            NodeList targets = sub.getElementsByTagName("target");
            for (int j = 0; j < targets.getLength(); j++)
                gsp.getTargets().add(((Element)targets.item(j)).getAttribute("type"));
            subPatches.add(gsp);
        }

        String id = root.getAttribute("id");
        // Only the exact value "true" makes an engineered-system patch; any other value, or no
        // attribute, gives a plain bundle.
        if ("true".equals(root.getAttribute("system")))
            return new EngineeredSystemPatch(id, loc, subPatches);
        return new Bundle(id, loc, PatchType.BUNDLE, subPatches);
    }

    private static Element read(File xml) throws PatchPackageException
    {
        try
        {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement();
        }
        catch (Exception e)
        {
            // Every parse or parser-setup failure is rethrown as PatchPackageException, naming the
            // file.
            throw new PatchPackageException("Cannot read \"" + xml + "\": " + e.getMessage());
        }
    }
}
