package com.fensalor.esb.base.monitor.model;

import java.io.Serializable;

/**
 * One log line shown on the web console: level name, formatted message and time in
 * milliseconds.
 */
public class WebConsoleMessageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String levelName;

    private String message;

    private long time;

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
