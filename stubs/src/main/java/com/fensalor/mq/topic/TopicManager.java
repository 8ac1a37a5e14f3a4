/* Stand-in for the MQ server's topic manager (host product, not rebuilt): creates, starts, stops and removes its topics. */
package com.fensalor.mq.topic;

import com.fensalor.mq.config.resource.ResourceType;
import com.fensalor.mq.config.resource.TopicConfig;
import com.fensalor.mq.config.resource.TopicType;
import com.fensalor.mq.queue.DestinationException;
import com.fensalor.mq.server.MQServer;
import com.fensalor.mq.util.MBeans;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.management.ObjectName;

/**
 * Manages the topics of one kind, or of every kind when its type is null. The managers of the
 * MQ server share one table of topics, keyed by the names of their MBeans.
 */
public class TopicManager implements TopicManagerMBean {

    private final TopicType type;
    private final Map<ObjectName, ManagedTopic> topics;

    /**
     * @param type the kind of topic managed, null for every kind
     * @param topics the MQ server's table of topics, shared by its managers
     */
    public TopicManager(TopicType type, Map<ObjectName, ManagedTopic> topics) {
        this.type = type;
        this.topics = topics;
    }

    /** The topics of this manager's kind, in the order they were created. */
    public List<ManagedTopic> getTopics() {
        List<ManagedTopic> result = new ArrayList<ManagedTopic>();
        synchronized (topics) {
            for (ManagedTopic topic : topics.values()) {
                if (type == null || type.equals(topic.getConfig().getTopicType())) {
                    result.add(topic);
                }
            }
        }
        return result;
    }

    /** The topic of that name of this manager's kind, or null. */
    public ManagedTopic getManagedTopic(String name) {
        for (ManagedTopic topic : getTopics()) {
            if (topic.getName().equals(name)) {
                return topic;
            }
        }
        return null;
    }

    public List<TopicConfig> getConfigs(boolean runningOnly) {
        List<TopicConfig> configs = new ArrayList<TopicConfig>();
        for (ManagedTopic topic : getTopics()) {
            if (!runningOnly || topic.isRunning()) {
                configs.add(topic.getConfig());
            }
        }
        return configs;
    }

    public TopicConfig getConfig(String name) {
        ManagedTopic topic = getManagedTopic(name);
        return topic == null ? null : topic.getConfig();
    }

    public void createResource(TopicConfig config) throws Exception {
        if (type != null && !type.equals(config.getTopicType())) {
            throw new IllegalArgumentException("Not a " + type + " topic: " + config.getName());
        }
        ManagedTopic topic;
        if (TopicType.Publisher.equals(config.getTopicType())) {
            topic = new ManagedPublisher(config);
        } else if (TopicType.TemporaryPublisher.equals(config.getTopicType())) {
            topic = new ManagedTemporaryPublisher(config);
        } else {
            throw new IllegalArgumentException("Unsupported topic type: " + config.getTopicType());
        }
        synchronized (topics) {
            for (ManagedTopic other : topics.values()) {
                if (other.getName().equals(config.getName())) {
                    throw new DestinationException("A topic named " + config.getName() + " already exists");
                }
            }
            topic.create();
            MBeans.register(topic, topic.getObjectName());
            topics.put(topic.getObjectName(), topic);
        }
    }

    private ManagedTopic find(ObjectName name) throws DestinationException {
        ManagedTopic topic = topics.get(name);
        if (topic == null || (type != null && !type.equals(topic.getConfig().getTopicType()))) {
            throw new DestinationException("No such topic: " + name);
        }
        return topic;
    }

    public void startResource(TopicConfig config) throws Exception {
        find(config.getObjectName()).start();
    }

    public void removeResource(ResourceType resourceType, String name) throws Exception {
        if (!ResourceType.Topic.equals(resourceType)) {
            throw new IllegalArgumentException("Not a topic: " + resourceType + " " + name);
        }
        ManagedTopic topic = getManagedTopic(name);
        if (topic == null) {
            throw new DestinationException("No topic named " + name);
        }
        synchronized (topics) {
            topic.stop();
            topic.destroy();
            MBeans.unregister(topic.getObjectName());
            topics.remove(topic.getObjectName());
        }
    }

    public ObjectName getTopic(String name) {
        ManagedTopic topic = getManagedTopic(name);
        if (topic == null) {
            throw new IllegalArgumentException("No topic named " + name);
        }
        return topic.getObjectName();
    }

    public ObjectName[] getResources(ResourceType resourceType, String router, String name, boolean runningOnly) {
        List<ObjectName> names = new ArrayList<ObjectName>();
        if (ResourceType.Topic.equals(resourceType) && MQServer.getInstance().isThisRouter(router)) {
            for (ManagedTopic topic : getTopics()) {
                if ((name == null || name.equals(topic.getName())) && (!runningOnly || topic.isRunning())) {
                    names.add(topic.getObjectName());
                }
            }
        }
        return names.toArray(new ObjectName[names.size()]);
    }

    public void start(ObjectName name) throws Exception {
        find(name).start();
    }

    public void stop(ObjectName name) throws Exception {
        find(name).stop();
    }

    public void restart(ObjectName name) throws Exception {
        find(name).restart();
    }
}
