/* Stand-in for the application server's logger (host product, not rebuilt): a java.util.logging logger with the server's debug/error/fatal methods. */
package com.fensalor.logging;

import java.util.logging.Level;
import java.util.logging.LogManager;

public class Logger extends java.util.logging.Logger {

    protected Logger(String name) {
        super(name, null);
    }

    public static synchronized Logger getLogger(String name) {
        LogManager manager = LogManager.getLogManager();
        java.util.logging.Logger existing = manager.getLogger(name);
        if (existing instanceof Logger) {
            return (Logger) existing;
        }
        Logger logger = new Logger(name);
        if (existing == null) {
            manager.addLogger(logger);
        } else {
            logger.setParent(existing);
        }
        return logger;
    }

    public void debug(String msg) {
        log(Level2.DEBUG, msg);
    }

    public void debug(String msg, Throwable t) {
        log(Level2.DEBUG, msg, t);
    }

    public void info(String msg, Throwable t) {
        log(Level.INFO, msg, t);
    }

    public void warning(String msg, Throwable t) {
        log(Level.WARNING, msg, t);
    }

    public void error(String msg) {
        log(Level2.ERROR, msg);
    }

    public void error(String msg, Throwable t) {
        log(Level2.ERROR, msg, t);
    }

    public void fatal(String msg) {
        log(Level2.FATAL, msg);
    }

    public void fatal(String msg, Throwable t) {
        log(Level2.FATAL, msg, t);
    }
}
