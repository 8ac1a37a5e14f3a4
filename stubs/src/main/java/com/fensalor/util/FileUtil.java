/* Stand-in for the application server's file utility (host product, not rebuilt). */
package com.fensalor.util;

import java.io.Closeable;
import java.io.IOException;

public class FileUtil {

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do with a stream that fails to close
            }
        }
    }
}
