/* Stand-in for the MQ server's topic configuration (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.config.resource;

import java.io.Serializable;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Settings of a topic and its subscribers. Passed through the project's remote calls, so it is
 * Serializable.
 */
public class TopicConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private TopicType topicType;
    private String description;
    private long depth;
    private long volume;
    private int cacheSize;
    private int maxMessageSize;
    private SubsConfig subsConfig = new SubsConfig();

    public TopicConfig(String name, TopicType topicType) {
        this.name = name;
        this.topicType = topicType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TopicType getTopicType() {
        return topicType;
    }

    public void setTopicType(TopicType topicType) {
        this.topicType = topicType;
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

    public SubsConfig getSubsConfig() {
        return subsConfig;
    }

    public void setSubsConfig(SubsConfig subsConfig) {
        this.subsConfig = subsConfig;
    }

    /**
     * The topic's MBean name, made from the topic type and the topic name, e.g.
     * {@code fensalor:type=Publisher,name=topic1}. The type stands in for the class word the
     * other configs use, because both kinds of topic share this class.
     */
    public ObjectName getObjectName() {
        try {
            return new ObjectName("fensalor:type=" + topicType + ",name=" + name);
        } catch (MalformedObjectNameException e) {
            throw new IllegalArgumentException("Invalid " + topicType + " name: " + name, e);
        }
    }
}
