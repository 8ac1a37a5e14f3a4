/* Stand-in for the MQ server's dead-letter queue manager (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.queue;

import com.fensalor.mq.config.resource.QueueType;
import com.fensalor.mq.resource.ManagedQueue;
import com.fensalor.mq.resource.ResourceManagerAdaptor;

import java.util.Map;

import javax.management.ObjectName;

/**
 * Manages the dead-letter queues.
 */
public class DeadLetterQueueManager extends ResourceManagerAdaptor implements DeadLetterQueueManagerMBean {

    public DeadLetterQueueManager(Map<ObjectName, ManagedQueue> queues) {
        super(QueueType.DeadLetter, queues);
    }
}
