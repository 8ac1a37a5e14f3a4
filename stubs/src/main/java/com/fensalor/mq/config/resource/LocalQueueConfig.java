/* Stand-in for the MQ server's local queue configuration (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.config.resource;

/**
 * Settings of a queue of the kind {@link QueueType#Local}.
 */
public class LocalQueueConfig extends QueueConfig {

    private static final long serialVersionUID = 1L;

    public LocalQueueConfig(String name) {
        super(name);
    }

    public QueueType getQueueType() {
        return QueueType.Local;
    }
}
