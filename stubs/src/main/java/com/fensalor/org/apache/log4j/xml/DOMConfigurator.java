/* Stand-in for the application server's repackaged log4j 1.2 (host product, not rebuilt): hands on to reload4j (org.apache.log4j). */
package com.fensalor.org.apache.log4j.xml;

import java.net.URL;

public class DOMConfigurator {

    public static void configure(URL url) {
        org.apache.log4j.xml.DOMConfigurator.configure(url);
    }
}
