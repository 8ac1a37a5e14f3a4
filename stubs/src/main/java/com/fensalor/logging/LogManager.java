/*
 * Stand-in for the application server's log manager (host product, not rebuilt). The server reads its
 * logging.xml here; the stand-in checks that the file parses and leaves the logging to java.util.logging.
 */
package com.fensalor.logging;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class LogManager {

    private static final LogManager INSTANCE = new LogManager();

    public static LogManager getLogManager() {
        return INSTANCE;
    }

    public void readConfiguration(InputStream in) throws Exception {
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
    }

    /** The records go to java.util.logging's handlers, which need no start. */
    public void start() {
    }

    /** The records go to java.util.logging's handlers, which need no stop. */
    public void stop() {
    }
}
