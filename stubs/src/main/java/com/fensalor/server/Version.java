/* Stand-in for the application server's version constants (host product, not rebuilt). */
package com.fensalor.server;

public class Version {

    public static final String PRODUCT = "ESB host stand-in";

    public static final String VERSION = "1.0";

    public static final String BUILD_VERSION = "stubs";
}
