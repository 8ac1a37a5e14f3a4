/*
 * Level names accepted from the web console, looked up case-insensitively by get.
 */
package com.fensalor.esb.base.monitor.model;

public enum WebConsoleLogLevel {

    OFF, SEVERE, WARNING, INFO, CONFIG, FINE, FINER, FINEST, ALL, FATAL, ERROR, NOTICE, DEBUG;

    /**
     * Null means ALL; an unknown name makes valueOf throw IllegalArgumentException.
     */
    public WebConsoleLogLevel get(String level) {
        if (level == null)
            return ALL;
        return WebConsoleLogLevel.valueOf(level.toUpperCase());
    }

}
