/* Stand-in for the application server's repackaged log4j 1.2 (host product, not rebuilt): hands on to reload4j (org.apache.log4j). */
package com.fensalor.org.apache.log4j;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Logger extends Category {

    private static final Map<org.apache.log4j.Logger, Logger> WRAPPERS = new ConcurrentHashMap<org.apache.log4j.Logger, Logger>();

    private Logger(org.apache.log4j.Logger delegate) {
        super(delegate);
    }

    /** One wrapper a logger, so that wrappers compare as the loggers do. */
    public static Logger wrap(org.apache.log4j.Logger delegate) {
        Logger logger = WRAPPERS.get(delegate);
        if (logger == null) {
            logger = new Logger(delegate);
            Logger raced = ((ConcurrentHashMap<org.apache.log4j.Logger, Logger>) WRAPPERS).putIfAbsent(delegate, logger);
            if (raced != null) {
                logger = raced;
            }
        }
        return logger;
    }

    public static Logger getLogger(String name) {
        return wrap(org.apache.log4j.Logger.getLogger(name));
    }

    public static Logger getLogger(Class<?> clazz) {
        return wrap(org.apache.log4j.Logger.getLogger(clazz));
    }

    public static Logger getRootLogger() {
        return wrap(org.apache.log4j.Logger.getRootLogger());
    }
}
