/* Stand-in for the MQ server's template queue (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.queue;

import com.fensalor.mq.config.resource.QueueConfig;
import com.fensalor.mq.resource.ManagedQueue;
import com.fensalor.mq.resource.ManagedQueueMBean;
import com.fensalor.mq.resource.ManagedTemplateQueueMBean;

/**
 * A template from which other queues take their settings; it keeps no messages.
 */
public class TemplateQueue extends ManagedQueue implements ManagedTemplateQueueMBean {

    public TemplateQueue(QueueConfig config) {
        super(config);
    }

    protected Class<? extends ManagedQueueMBean> getMBeanInterface() {
        return ManagedTemplateQueueMBean.class;
    }

    protected boolean holdsMessages() {
        return false;
    }
}
