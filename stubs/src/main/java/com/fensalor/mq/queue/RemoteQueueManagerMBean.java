/* Stand-in for the MQ server's remote queue manager MBean (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.queue;

import com.fensalor.mq.resource.ResourceManagerAdaptorMBean;
import com.fensalor.mq.util.MBeans;

import javax.management.ObjectName;

/**
 * Manages the remote queues.
 */
public interface RemoteQueueManagerMBean extends ResourceManagerAdaptorMBean {

    ObjectName OBJECT_NAME = MBeans.of("fensalor:type=RemoteQueueManager");
}
