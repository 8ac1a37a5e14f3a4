/* Stand-in for the application server's repackaged log4j 1.2 (host product, not rebuilt): hands on to reload4j (org.apache.log4j). */
package com.fensalor.org.apache.log4j.spi;

import com.fensalor.org.apache.log4j.Logger;

import java.util.Enumeration;
import java.util.Vector;

public class LoggerRepository {

    private final org.apache.log4j.spi.LoggerRepository delegate;

    public LoggerRepository(org.apache.log4j.spi.LoggerRepository delegate) {
        this.delegate = delegate;
    }

    public Enumeration getCurrentLoggers() {
        Vector<Logger> loggers = new Vector<Logger>();
        for (Enumeration<?> e = delegate.getCurrentLoggers(); e.hasMoreElements();) {
            loggers.add(Logger.wrap((org.apache.log4j.Logger) e.nextElement()));
        }
        return loggers.elements();
    }
}
