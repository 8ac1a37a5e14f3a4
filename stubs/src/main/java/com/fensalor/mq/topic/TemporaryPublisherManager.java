/* Stand-in for the MQ server's temporary publisher manager (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.topic;

import com.fensalor.mq.config.resource.TopicType;

import java.util.Map;

import javax.management.ObjectName;

/**
 * Manages the topics of the kind TemporaryPublisher.
 */
public class TemporaryPublisherManager extends TopicManager implements TemporaryPublisherManagerMBean {

    public TemporaryPublisherManager(Map<ObjectName, ManagedTopic> topics) {
        super(TopicType.TemporaryPublisher, topics);
    }
}
