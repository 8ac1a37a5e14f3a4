/* Stand-in for the MQ server's topic MBean (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.topic;

import com.fensalor.mq.config.resource.DispatchTargetConfig;

import java.util.List;

/**
 * The MBean of one topic: its messages, its state, its settings and the targets it dispatches
 * its messages to.
 */
public interface ManagedTopicMBean {

    /** The number of messages published to the topic. */
    long getMessageCount();

    /** The bytes the topic's messages take. */
    long getUsedVolume();

    /** "Running" or "Stopped". */
    String getStateString();

    List<DispatchTargetConfig> getDispatchTargets();

    /**
     * Adds (or replaces) a target: every message published to the topic is sent on to the queue
     * (type "Queue") or else the topic of that name.
     */
    void addDispatchTarget(String subName, String type);

    void removeDispatchTarget(String subName);

    void setCacheSize(int cacheSize);

    void setDepth(long depth);

    void setDescription(String description);

    void setVolume(long volume);

    void setMaxMessageSize(int maxMessageSize);
}
