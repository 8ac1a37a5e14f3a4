/* Stand-in for the application server's unique id (host product, not rebuilt): hands on to java.util.UUID. */
package com.fensalor.util;

import java.util.UUID;

public class Uuid {

    public static UUID create() {
        return UUID.randomUUID();
    }
}
