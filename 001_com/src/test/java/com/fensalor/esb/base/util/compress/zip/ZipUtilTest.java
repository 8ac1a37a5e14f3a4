package com.fensalor.esb.base.util.compress.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsBackAnEntryOfAPackage() throws Exception {
        File zip = folder.newFile("driver.zip");
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("META-INF/driver.txt"));
        out.write("com.example.Driver".getBytes("UTF-8"));
        out.closeEntry();
        out.close();

        ZipFile zipFile = new ZipFile(zip);
        try {
            InputStream in = ZipUtil.readFileFromZipFile(zipFile, "META-INF/driver.txt");
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1;) {
                content.write(b);
            }
            assertEquals("com.example.Driver", content.toString("UTF-8"));
            assertNull(ZipUtil.getZipEntry(zipFile, "missing.txt"));
        } finally {
            ZipUtil.closeZipFile(zipFile);
        }
    }
}
