/* Stand-in for the MQ server's queue configuration (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.config.resource;

import java.io.Serializable;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Settings shared by every kind of queue; each kind is a subclass that names its QueueType.
 * Passed through the project's remote calls, so it is Serializable.
 */
public abstract class QueueConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private long depth;
    private long volume;
    private int cacheSize;
    private int maxMessageSize;
    private boolean clustered;

    protected QueueConfig(String name) {
        this.name = name;
    }

    public abstract QueueType getQueueType();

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

    public long getDepth() {
        return depth;
    }

    public void setDepth(long depth) {
        this.depth = depth;
    }

    public long getVolume() {
        return volume;
    }

    public void setVolume(long volume) {
        this.volume = volume;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public int getMaxMessageSize() {
        return maxMessageSize;
    }

    public void setMaxMessageSize(int maxMessageSize) {
        this.maxMessageSize = maxMessageSize;
    }

    public boolean isClustered() {
        return clustered;
    }

    public void setClustered(boolean clustered) {
        this.clustered = clustered;
    }

    /**
     * The queue's MBean name, made from the class name without "Config" and the queue name, e.g.
     * {@code fensalor:type=LocalQueue,name=queue1}.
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
