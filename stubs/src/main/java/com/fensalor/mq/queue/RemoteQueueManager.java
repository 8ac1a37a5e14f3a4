/* Stand-in for the MQ server's remote queue manager (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.queue;

import com.fensalor.mq.config.resource.QueueType;
import com.fensalor.mq.resource.ManagedQueue;
import com.fensalor.mq.resource.ResourceManagerAdaptor;

import java.util.Map;

import javax.management.ObjectName;

/**
 * Manages the remote queues.
 */
public class RemoteQueueManager extends ResourceManagerAdaptor implements RemoteQueueManagerMBean {

    public RemoteQueueManager(Map<ObjectName, ManagedQueue> queues) {
        super(QueueType.Remote, queues);
    }
}
