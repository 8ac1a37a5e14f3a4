/* Stand-in for the MQ server's publisher (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.topic;

import com.fensalor.mq.config.resource.TopicConfig;

/**
 * A topic of the kind Publisher.
 */
public class ManagedPublisher extends ManagedTopic implements ManagedPublisherMBean {

    public ManagedPublisher(TopicConfig config) {
        super(config);
    }
}
