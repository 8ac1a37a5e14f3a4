package com.fensalor.esb.base.util;

import java.util.regex.Pattern;

/**
 * Checks of text entered by users or read from settings. Each integer check is true exactly when
 * Integer.parseInt accepts the text (an optional sign and decimal digits within the int range).
 */
public class ValidateUtil {

    /** Dotted IPv4 address, each part 0 to 255. */
    private static final Pattern IPV4 = Pattern
            .compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    private ValidateUtil() {
    }

    public static boolean isInteger(String text) {
        return isIntegerValue(text);
    }

    public static boolean isIntegerValue(String text) {
        if (text == null) {
            return false;
        }
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * @return true for an integer of 0 or more
     */
    public static boolean isNotNegativeValue(String text) {
        return isIntegerValue(text) && Integer.parseInt(text) >= 0;
    }

    /**
     * @return true for a dotted IPv4 address such as 192.168.0.1
     */
    public static boolean isIp(String text) {
        return text != null && IPV4.matcher(text).matches();
    }
}
