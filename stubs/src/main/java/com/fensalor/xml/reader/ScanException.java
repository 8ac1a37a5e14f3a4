/* Stand-in for the application server's XML scan exception (host product, not rebuilt). */
package com.fensalor.xml.reader;

public class ScanException extends Exception {

    private static final long serialVersionUID = 1L;

    public ScanException(String message, Throwable cause) {
        super(message, cause);
    }
}
