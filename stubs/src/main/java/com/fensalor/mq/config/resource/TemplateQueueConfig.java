/* Stand-in for the MQ server's template queue configuration (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.config.resource;

/**
 * Settings of a queue of the kind {@link QueueType#Template}.
 */
public class TemplateQueueConfig extends QueueConfig {

    private static final long serialVersionUID = 1L;

    public TemplateQueueConfig(String name) {
        super(name);
    }

    public QueueType getQueueType() {
        return QueueType.Template;
    }
}
