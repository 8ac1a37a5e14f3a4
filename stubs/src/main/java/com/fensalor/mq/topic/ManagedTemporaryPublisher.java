/* Stand-in for the MQ server's temporary publisher (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.topic;

import com.fensalor.mq.config.resource.TopicConfig;

/**
 * A topic of the kind TemporaryPublisher.
 */
public class ManagedTemporaryPublisher extends ManagedTopic implements ManagedTemporaryPublisherMBean {

    public ManagedTemporaryPublisher(TopicConfig config) {
        super(config);
    }
}
