package com.fensalor.esb.base.util;

import java.util.UUID;

public class IDUtil {

    private IDUtil() {
    }

    /**
     * @return a new random UUID in its 36-character text form
     */
    public static String randomId() {
        return UUID.randomUUID().toString();
    }
}
