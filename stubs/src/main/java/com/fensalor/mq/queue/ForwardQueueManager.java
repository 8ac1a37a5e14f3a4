/* Stand-in for the MQ server's forward queue manager (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.queue;

import com.fensalor.mq.config.resource.QueueType;
import com.fensalor.mq.resource.ManagedQueue;
import com.fensalor.mq.resource.ResourceManagerAdaptor;

import java.util.Map;

import javax.management.ObjectName;

/**
 * Manages the forward queues.
 */
public class ForwardQueueManager extends ResourceManagerAdaptor implements ForwardQueueManagerMBean {

    public ForwardQueueManager(Map<ObjectName, ManagedQueue> queues) {
        super(QueueType.Forward, queues);
    }
}
