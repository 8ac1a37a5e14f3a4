/* Stand-in for the application server's repackaged log4j 1.2 (host product, not rebuilt): hands on to reload4j (org.apache.log4j). */
package com.fensalor.org.apache.log4j.spi;

public class LoggingEvent {

    private final org.apache.log4j.spi.LoggingEvent delegate;

    LoggingEvent(org.apache.log4j.spi.LoggingEvent delegate) {
        this.delegate = delegate;
    }

    public String getNDC() {
        return delegate.getNDC();
    }
}
