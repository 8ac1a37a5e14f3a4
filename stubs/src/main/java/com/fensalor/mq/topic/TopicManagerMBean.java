/* Stand-in for the MQ server's topic manager MBean (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.topic;

import com.fensalor.mq.config.resource.ResourceType;
import com.fensalor.mq.config.resource.TopicConfig;
import com.fensalor.mq.util.MBeans;

import java.util.List;

import javax.management.ObjectName;

/**
 * Manages the topics of the MQ server. Registered under {@link #OBJECT_NAME} for the topics of
 * every kind; the managers of one kind extend it.
 */
public interface TopicManagerMBean {

    ObjectName OBJECT_NAME = MBeans.of("fensalor:type=TopicManager");

    /** The settings of the topics, in the order they were created; only the running ones if runningOnly. */
    List<TopicConfig> getConfigs(boolean runningOnly);

    /** The settings of the topic of that name, or null. */
    TopicConfig getConfig(String name);

    /** Creates the topic, stopped. A topic name is unique among the topics of every kind. */
    void createResource(TopicConfig config) throws Exception;

    /** Starts the topic of those settings. */
    void startResource(TopicConfig config) throws Exception;

    /** Stops and deletes the topic of that name. */
    void removeResource(ResourceType type, String name) throws Exception;

    /** The name of the MBean of the topic of that name. */
    ObjectName getTopic(String name);

    /**
     * The names of the MBeans of the resources of that kind on that router (null: this router)
     * with that name (null: any name), only the running ones if runningOnly.
     */
    ObjectName[] getResources(ResourceType type, String router, String name, boolean runningOnly);

    void start(ObjectName name) throws Exception;

    void stop(ObjectName name) throws Exception;

    void restart(ObjectName name) throws Exception;
}
