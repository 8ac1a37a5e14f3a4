/* Stand-in for the MQ server's string helper (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.util;

/**
 * String helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** True when the string is null or has no characters. */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
