package com.fensalor.esb.base.util.codec.binary;

import org.apache.commons.codec.binary.StringUtils;

public class StringUtil {

    private StringUtil() {
    }

    /**
     * Encodes the text in the named charset; an unknown charset is an IllegalStateException.
     */
    public static byte[] getBytesUnchecked(String text, String charsetName) {
        return StringUtils.getBytesUnchecked(text, charsetName);
    }
}
