/* Stand-in for the application server's repackaged log4j 1.2 (host product, not rebuilt): hands on to reload4j (org.apache.log4j). */
package com.fensalor.org.apache.log4j;

public class Level {

    public static final Level DEBUG = new Level(org.apache.log4j.Level.DEBUG);
    public static final Level INFO = new Level(org.apache.log4j.Level.INFO);
    public static final Level WARN = new Level(org.apache.log4j.Level.WARN);
    public static final Level ERROR = new Level(org.apache.log4j.Level.ERROR);

    final org.apache.log4j.Level delegate;

    private Level(org.apache.log4j.Level delegate) {
        this.delegate = delegate;
    }

    static Level of(org.apache.log4j.Level level) {
        if (level == null) {
            return null;
        }
        for (Level known : new Level[] { DEBUG, INFO, WARN, ERROR }) {
            if (known.delegate.equals(level)) {
                return known;
            }
        }
        // Other levels get a new wrapper each call and, lacking equals, match no other wrapper,
        // unlike log4j.
        return new Level(level);
    }

    public boolean isGreaterOrEqual(Level other) {
        return delegate.isGreaterOrEqual(other.delegate);
    }

    public String toString() {
        return delegate.toString();
    }
}
