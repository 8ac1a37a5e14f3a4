/* Stand-in for the application server's log formatter (host product, not rebuilt): java.util.logging's SimpleFormatter. */
package com.fensalor.logging;

public class SimpleFormatter extends java.util.logging.SimpleFormatter {
}
