/* Stand-in for the MQ server's dead-letter queue configuration (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.config.resource;

/**
 * Settings of a queue of the kind {@link QueueType#DeadLetter}.
 */
public class DeadLetterQueueConfig extends QueueConfig {

    private static final long serialVersionUID = 1L;

    public DeadLetterQueueConfig(String name) {
        super(name);
    }

    public QueueType getQueueType() {
        return QueueType.DeadLetter;
    }
}
