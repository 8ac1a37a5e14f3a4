/* Stand-in for the MQ server's queue manager MBean (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.resource;

import com.fensalor.mq.config.resource.QueueConfig;
import com.fensalor.mq.config.resource.ResourceType;
import com.fensalor.mq.util.MBeans;

import java.util.List;

import javax.management.ObjectName;

/**
 * Manages the queues of the MQ server. Registered under {@link #OBJECT_NAME} for the queues of
 * every kind; the managers of one kind (com.fensalor.mq.queue) extend it.
 */
public interface ResourceManagerAdaptorMBean {

    ObjectName OBJECT_NAME = MBeans.of("fensalor:type=ResourceManagerAdaptor");

    /** The settings of the queues this manager manages, in the order they were created. */
    List<QueueConfig> getConfigs();

    /** The QueueConfig of the queue of that name, or null. */
    Object getConfig(String name);

    /** Creates the queue, stopped. A queue name is unique among the queues of every kind. */
    void createResource(QueueConfig config) throws Exception;

    void start(ObjectName name) throws Exception;

    void stop(ObjectName name) throws Exception;

    void restart(ObjectName name) throws Exception;

    /** Stops and deletes the queue with its messages. */
    void remove(ObjectName name) throws Exception;

    /**
     * The names of the MBeans of the resources of that kind on that router (null: this router)
     * with that name (null: any name), only the running ones if runningOnly.
     */
    ObjectName[] getResources(ResourceType type, String router, String name, boolean runningOnly);
}
