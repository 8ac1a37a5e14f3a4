/* Stand-in for the MQ server's forward queue manager MBean (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.queue;

import com.fensalor.mq.resource.ResourceManagerAdaptorMBean;
import com.fensalor.mq.util.MBeans;

import javax.management.ObjectName;

/**
 * Manages the forward queues.
 */
public interface ForwardQueueManagerMBean extends ResourceManagerAdaptorMBean {

    ObjectName OBJECT_NAME = MBeans.of("fensalor:type=ForwardQueueManager");
}
