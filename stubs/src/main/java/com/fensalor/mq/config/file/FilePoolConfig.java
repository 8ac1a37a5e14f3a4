/* Stand-in for the MQ server's file pool configuration (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.config.file;

import java.io.Serializable;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Settings shared by local and remote file pools. Passed through the project's remote calls, so
 * it is Serializable.
 */
public abstract class FilePoolConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private long maxSize;
    private int messageSize;
    private int cacheSize;
    private boolean blocking;

    protected FilePoolConfig(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    public int getMessageSize() {
        return messageSize;
    }

    public void setMessageSize(int messageSize) {
        this.messageSize = messageSize;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public boolean getBlocking() {
        return blocking;
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    /**
     * The pool's MBean name, made from the class name without "Config" and the pool name, e.g.
     * {@code fensalor:type=LocalFilePool,name=pool1}.
     */
    public ObjectName getObjectName() {
        String type = getClass().getSimpleName();
        if (type.endsWith("Config")) {
            type = type.substring(0, type.length() - "Config".length());
        }
        try {
            return new ObjectName("fensalor:type=" + type + ",name=" + name);
        } catch (MalformedObjectNameException e) {
            throw new IllegalArgumentException("Invalid " + type + " name: " + name, e);
        }
    }
}
