/* Stand-in for the MQ server's subscriber queue manager (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.queue;

import com.fensalor.mq.config.resource.QueueType;
import com.fensalor.mq.resource.ManagedQueue;
import com.fensalor.mq.resource.ResourceManagerAdaptor;

import java.util.Map;

import javax.management.ObjectName;

/**
 * Manages the subscriber queues.
 */
public class SubscriberManager extends ResourceManagerAdaptor implements SubscriberManagerMBean {

    public SubscriberManager(Map<ObjectName, ManagedQueue> queues) {
        super(QueueType.Subscriber, queues);
    }
}
