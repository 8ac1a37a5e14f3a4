/* Stand-in for the application server's repackaged log4j 1.2 (host product, not rebuilt): hands on to reload4j (org.apache.log4j). */
package com.fensalor.org.apache.log4j.spi;

public abstract class Filter extends org.apache.log4j.spi.Filter {

    public abstract int decide(LoggingEvent event);

    public final int decide(org.apache.log4j.spi.LoggingEvent event) {
        return decide(new LoggingEvent(event));
    }
}
