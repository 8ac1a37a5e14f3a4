/* Stand-in for the MQ server's local queue (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.queue;

import com.fensalor.mq.config.resource.QueueConfig;
import com.fensalor.mq.resource.ManagedQueue;
import com.fensalor.mq.resource.ManagedQueueMBean;
import com.fensalor.mq.resource.ManagedLocalQueueMBean;

/**
 * A queue of this router, whose messages its consumers take.
 */
public class LocalQueue extends ManagedQueue implements ManagedLocalQueueMBean {

    public LocalQueue(QueueConfig config) {
        super(config);
    }

    protected Class<? extends ManagedQueueMBean> getMBeanInterface() {
        return ManagedLocalQueueMBean.class;
    }
}
