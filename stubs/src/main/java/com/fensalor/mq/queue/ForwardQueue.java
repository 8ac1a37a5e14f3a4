/* Stand-in for the MQ server's forward queue (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.queue;

import com.fensalor.mq.config.resource.QueueConfig;
import com.fensalor.mq.resource.ManagedQueue;
import com.fensalor.mq.resource.ManagedQueueMBean;
import com.fensalor.mq.resource.ManagedForwardQueueMBean;

/**
 * A queue that keeps the messages waiting to be sent on to a remote router.
 */
public class ForwardQueue extends ManagedQueue implements ManagedForwardQueueMBean {

    public ForwardQueue(QueueConfig config) {
        super(config);
    }

    protected Class<? extends ManagedQueueMBean> getMBeanInterface() {
        return ManagedForwardQueueMBean.class;
    }
}
