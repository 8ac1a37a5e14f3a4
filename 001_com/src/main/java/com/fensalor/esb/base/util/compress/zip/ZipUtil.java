package com.fensalor.esb.base.util.compress.zip;

import com.fensalor.logging.Logger;

import java.io.IOException;
import java.io.InputStream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * Helpers for reading entries of zip packages (ant's org.apache.tools.zip).
 */
public class ZipUtil {

    private static final Logger logger = Logger.getLogger(ZipUtil.class.getName());

    private ZipUtil() {
    }

    /**
     * @return the entry of that path, or null when the package has none
     */
    public static ZipEntry getZipEntry(ZipFile zipFile, String entryName) {
        return zipFile.getEntry(entryName);
    }

    /**
     * @return a stream over the entry of that path, or null when the package has none; the
     *         caller closes it
     */
    public static InputStream readFileFromZipFile(ZipFile zipFile, String entryName) throws IOException {
        ZipEntry entry = zipFile.getEntry(entryName);
        if (entry == null) {
            return null;
        }
        return zipFile.getInputStream(entry);
    }

    /**
     * Closes the package quietly: null is skipped and a failure is only logged.
     */
    public static void closeZipFile(ZipFile zipFile) {
        if (zipFile == null) {
            return;
        }
        try {
            zipFile.close();
        } catch (IOException e) {
            logger.warning("Failed to close zip file", e);
        }
    }
}
