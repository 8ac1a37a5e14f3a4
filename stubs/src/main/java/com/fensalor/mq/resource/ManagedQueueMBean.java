/* Stand-in for the MQ server's queue MBean (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.resource;

/**
 * The MBean of one queue: its messages, its state and its settings.
 */
public interface ManagedQueueMBean {

    /** The number of messages in the queue. */
    long getMessageCount();

    /** The bytes the queue's messages take. */
    long getUsedVolume();

    /** "Running" or "Stopped". */
    String getStateString();

    /** Deletes every message of the queue. */
    void clearAllMessages() throws Exception;

    void setCacheSize(int cacheSize);

    void setClustered(boolean clustered);

    void setDepth(long depth);

    void setVolume(long volume);

    void setDescription(String description);

    void setMaxMessageSize(int maxMessageSize);
}
