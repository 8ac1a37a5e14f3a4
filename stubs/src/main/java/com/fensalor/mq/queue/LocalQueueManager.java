/* Stand-in for the MQ server's local queue manager (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.queue;

import com.fensalor.mq.config.resource.QueueType;
import com.fensalor.mq.resource.ManagedQueue;
import com.fensalor.mq.resource.ResourceManagerAdaptor;

import java.util.Map;

import javax.management.ObjectName;

/**
 * Manages the local queues.
 */
public class LocalQueueManager extends ResourceManagerAdaptor implements LocalQueueManagerMBean {

    public LocalQueueManager(Map<ObjectName, ManagedQueue> queues) {
        super(QueueType.Local, queues);
    }

    /**
     * The local queue of that name.
     * 
     * @throws DestinationException when there is none
     */
    public LocalQueue getLocalQueue(String name) throws DestinationException {
        ManagedQueue queue = getQueue(name);
        if (queue == null) {
            throw new DestinationException("No local queue named " + name);
        }
        return (LocalQueue) queue;
    }
}
