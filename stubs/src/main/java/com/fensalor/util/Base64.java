/* Stand-in for the application server's Base64 codec (host product, not rebuilt): hands on to java.util.Base64. */
package com.fensalor.util;

public class Base64 {

    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }

    public static byte[] decodeBase64(byte[] data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
