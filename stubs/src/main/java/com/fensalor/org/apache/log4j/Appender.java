/* Stand-in for the application server's repackaged log4j 1.2 (host product, not rebuilt): hands on to reload4j (org.apache.log4j). */
package com.fensalor.org.apache.log4j;

public class Appender {

    private final org.apache.log4j.Appender delegate;

    Appender(org.apache.log4j.Appender delegate) {
        this.delegate = delegate;
    }

    public String getName() {
        return delegate.getName();
    }
}
