package com.fensalor.esb.base.util.io;

import com.fensalor.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class IOUtil {

    private static final Logger logger = Logger.getLogger(IOUtil.class.getName());

    private static final int BUF_SIZE = 1024 * 8;

    private IOUtil() {
    }

    /**
     * Closes a stream, reader or writer quietly: null is skipped and a failure is only logged.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            logger.warning("Failed to close " + closeable.getClass().getName(), e);
        }
    }

    /**
     * Reads the stream to its end. The caller still owns the stream and must close it.
     */
    public static byte[] readByteData(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buf = new byte[BUF_SIZE];
        int len;
        while ((len = input.read(buf)) != -1) {
            output.write(buf, 0, len);
        }
        return output.toByteArray();
    }
}
