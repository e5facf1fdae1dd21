package oracle.opatch;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilitiesTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unzipExtractsAndReturnsTopDirectory() throws Exception
    {
        File zip = new File(tmp.getRoot(), "900.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
        {
            out.putNextEntry(new ZipEntry("900/bundle.xml"));
            out.write("<bundle/>".getBytes());
            out.putNextEntry(new ZipEntry("900/910/etc/config/patch.xml"));
            out.write("<patch/>".getBytes());
        }
        File dest = new File(tmp.getRoot(), "unzip");
        assertEquals("900", ZipUtilities.unzip(zip.getPath(), dest.getPath()));
        assertEquals("<bundle/>", Files.readString(new File(dest, "900/bundle.xml").toPath()));
        assertTrue(new File(dest, "900/910/etc/config/patch.xml").isFile());
    }
}
