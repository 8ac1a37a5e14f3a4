/* Stand-in for the MQ server's dead-letter queue (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.queue;

import com.fensalor.mq.config.resource.QueueConfig;
import com.fensalor.mq.resource.ManagedQueue;
import com.fensalor.mq.resource.ManagedQueueMBean;
import com.fensalor.mq.resource.ManagedDeadLetterQueueMBean;

/**
 * A queue that keeps the messages that could not be delivered.
 */
public class DeadLetterQueue extends ManagedQueue implements ManagedDeadLetterQueueMBean {

    public DeadLetterQueue(QueueConfig config) {
        super(config);
    }

    protected Class<? extends ManagedQueueMBean> getMBeanInterface() {
        return ManagedDeadLetterQueueMBean.class;
    }
}
