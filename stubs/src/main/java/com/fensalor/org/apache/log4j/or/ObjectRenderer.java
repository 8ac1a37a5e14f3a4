/* Stand-in for the application server's repackaged log4j 1.2 (host product, not rebuilt): hands on to reload4j (org.apache.log4j). */
package com.fensalor.org.apache.log4j.or;

public interface ObjectRenderer extends org.apache.log4j.or.ObjectRenderer {
}
