/* Stand-in for the application server's repackaged log4j 1.2 (host product, not rebuilt): hands on to reload4j (org.apache.log4j). */
package com.fensalor.org.apache.log4j;

import com.fensalor.org.apache.log4j.spi.LoggerRepository;

import java.util.Enumeration;
import java.util.Vector;

public class Category {

    final org.apache.log4j.Logger delegate;

    private volatile String alias;

    Category(org.apache.log4j.Logger delegate) {
        this.delegate = delegate;
    }

    public String getName() {
        return delegate.getName();
    }

    public Category getParent() {
        org.apache.log4j.Category parent = delegate.getParent();
        return parent == null ? null : Logger.wrap((org.apache.log4j.Logger) parent);
    }

    public boolean getAdditivity() {
        return delegate.getAdditivity();
    }

    public Enumeration getAllAppenders() {
        Vector<Appender> appenders = new Vector<Appender>();
        for (Enumeration<?> e = delegate.getAllAppenders(); e.hasMoreElements();) {
            // Each call wraps the appenders anew, and Appender defines no equals, so results from
            // two calls never compare equal, unlike log4j, which returns the attached appenders
            // themselves.
            appenders.add(new Appender((org.apache.log4j.Appender) e.nextElement()));
        }
        return appenders.elements();
    }

    public Level getLevel() {
        return Level.of(delegate.getLevel());
    }

    public Level getEffectiveLevel() {
        return Level.of(delegate.getEffectiveLevel());
    }

    public LoggerRepository getLoggerRepository() {
        return new LoggerRepository(delegate.getLoggerRepository());
    }

    public void log(Level level, Object message) {
        delegate.log(level.delegate, message);
    }

    public void debug(Object message) {
        delegate.debug(message);
    }

    public void error(Object message) {
        delegate.error(message);
    }

    public boolean isDebugEnabled() {
        return delegate.isDebugEnabled();
    }

    /** The name this category is shown under; reload4j has no such notion, so it is kept here. */
    public void setAlias(String alias) {
        this.alias = alias;
    }
}
