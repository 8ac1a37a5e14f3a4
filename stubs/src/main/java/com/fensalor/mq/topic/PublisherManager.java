/* Stand-in for the MQ server's publisher manager (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.topic;

import com.fensalor.mq.config.resource.TopicType;

import java.util.Map;

import javax.management.ObjectName;

/**
 * Manages the topics of the kind Publisher.
 */
public class PublisherManager extends TopicManager implements PublisherManagerMBean {

    public PublisherManager(Map<ObjectName, ManagedTopic> topics) {
        super(TopicType.Publisher, topics);
    }
}
