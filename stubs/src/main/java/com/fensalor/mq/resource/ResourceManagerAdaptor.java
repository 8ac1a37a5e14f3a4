/* Stand-in for the MQ server's queue manager (host product, not rebuilt): creates, starts, stops and removes its queues. */
package com.fensalor.mq.resource;

import com.fensalor.mq.config.resource.QueueConfig;
import com.fensalor.mq.config.resource.QueueType;
import com.fensalor.mq.config.resource.RemoteQueueConfig;
import com.fensalor.mq.config.resource.ResourceType;
import com.fensalor.mq.queue.DeadLetterQueue;
import com.fensalor.mq.queue.DestinationException;
import com.fensalor.mq.queue.ForwardQueue;
import com.fensalor.mq.queue.LocalQueue;
import com.fensalor.mq.queue.RemoteQueue;
import com.fensalor.mq.queue.TemplateQueue;
import com.fensalor.mq.server.MQServer;
import com.fensalor.mq.util.MBeans;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.management.ObjectName;

/**
 * Manages the queues of one kind, or of every kind when its type is null. The managers of the
 * MQ server share one table of queues, keyed by the names of their MBeans.
 */
public class ResourceManagerAdaptor implements ResourceManagerAdaptorMBean {

    private final QueueType type;
    private final Map<ObjectName, ManagedQueue> queues;

    /**
     * @param type the kind of queue managed, null for every kind
     * @param queues the MQ server's table of queues, shared by its managers
     */
    public ResourceManagerAdaptor(QueueType type, Map<ObjectName, ManagedQueue> queues) {
        this.type = type;
        this.queues = queues;
    }

    /** The queues of this manager's kind, in the order they were created. */
    public List<ManagedQueue> getQueues() {
        List<ManagedQueue> result = new ArrayList<ManagedQueue>();
        synchronized (queues) {
            for (ManagedQueue queue : queues.values()) {
                if (type == null || type.equals(queue.getConfig().getQueueType())) {
                    result.add(queue);
                }
            }
        }
        return result;
    }

    /** The queue of that name of this manager's kind, or null. */
    public ManagedQueue getQueue(String name) {
        for (ManagedQueue queue : getQueues()) {
            if (queue.getName().equals(name)) {
                return queue;
            }
        }
        return null;
    }

    public List<QueueConfig> getConfigs() {
        List<QueueConfig> configs = new ArrayList<QueueConfig>();
        for (ManagedQueue queue : getQueues()) {
            configs.add(queue.getConfig());
        }
        return configs;
    }

    public Object getConfig(String name) {
        ManagedQueue queue = getQueue(name);
        return queue == null ? null : queue.getConfig();
    }

    public void createResource(QueueConfig config) throws Exception {
        if (type != null && !type.equals(config.getQueueType())) {
            throw new IllegalArgumentException("Not a " + type + " queue: " + config.getName());
        }
        ManagedQueue queue = newQueue(config);
        synchronized (queues) {
            for (ManagedQueue other : queues.values()) {
                if (other.getName().equals(config.getName())) {
                    throw new DestinationException("A " + other.getConfig().getQueueType() + " queue named "
                            + config.getName() + " already exists");
                }
            }
            queue.create();
            MBeans.register(queue.toMBean(), queue.getObjectName());
            queues.put(queue.getObjectName(), queue);
        }
    }

    private static ManagedQueue newQueue(QueueConfig config) {
        switch (config.getQueueType()) {
        case Local:
            return new LocalQueue(config);
        case DeadLetter:
            return new DeadLetterQueue(config);
        case Template:
            return new TemplateQueue(config);
        case Forward:
            return new ForwardQueue(config);
        case Remote:
            return new RemoteQueue((RemoteQueueConfig) config);
        default:
            throw new IllegalArgumentException("Unsupported queue type: " + config.getQueueType());
        }
    }

    private ManagedQueue find(ObjectName name) throws DestinationException {
        ManagedQueue queue = queues.get(name);
        if (queue == null || (type != null && !type.equals(queue.getConfig().getQueueType()))) {
            throw new DestinationException("No such queue: " + name);
        }
        return queue;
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

    public void remove(ObjectName name) throws Exception {
        ManagedQueue queue = find(name);
        synchronized (queues) {
            queue.stop();
            queue.destroy();
            MBeans.unregister(name);
            queues.remove(name);
        }
    }

    public ObjectName[] getResources(ResourceType resourceType, String router, String name, boolean runningOnly) {
        List<ObjectName> names = new ArrayList<ObjectName>();
        if (ResourceType.Queue.equals(resourceType) && MQServer.getInstance().isThisRouter(router)) {
            for (ManagedQueue queue : getQueues()) {
                if ((name == null || name.equals(queue.getName())) && (!runningOnly || queue.isRunning())) {
                    names.add(queue.getObjectName());
                }
            }
        }
        return names.toArray(new ObjectName[names.size()]);
    }
}
