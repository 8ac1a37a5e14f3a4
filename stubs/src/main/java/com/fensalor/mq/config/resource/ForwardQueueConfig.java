/* Stand-in for the MQ server's forward queue configuration (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.config.resource;

/**
 * Settings of a queue of the kind {@link QueueType#Forward}.
 */
public class ForwardQueueConfig extends QueueConfig {

    private static final long serialVersionUID = 1L;

    public ForwardQueueConfig(String name) {
        super(name);
    }

    public QueueType getQueueType() {
        return QueueType.Forward;
    }
}
