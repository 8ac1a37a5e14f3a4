/* Stand-in for the MQ server (host product, not rebuilt): only the members this project calls, and the start that the stand-in host's boot makes. */
package com.fensalor.mq.server;

import com.fensalor.mq.net.LinkerManager;
import com.fensalor.mq.net.LinkerManagerMBean;
import com.fensalor.mq.net.linker.Linker;
import com.fensalor.mq.queue.DeadLetterQueueManager;
import com.fensalor.mq.queue.DeadLetterQueueManagerMBean;
import com.fensalor.mq.queue.ForwardQueueManager;
import com.fensalor.mq.queue.ForwardQueueManagerMBean;
import com.fensalor.mq.queue.LocalQueueManager;
import com.fensalor.mq.queue.LocalQueueManagerMBean;
import com.fensalor.mq.queue.RemoteQueueManager;
import com.fensalor.mq.queue.RemoteQueueManagerMBean;
import com.fensalor.mq.queue.SubscriberManager;
import com.fensalor.mq.queue.SubscriberManagerMBean;
import com.fensalor.mq.queue.TemplateQueueManager;
import com.fensalor.mq.queue.TemplateQueueManagerMBean;
import com.fensalor.mq.resource.ManagedQueue;
import com.fensalor.mq.resource.ResourceManagerAdaptor;
import com.fensalor.mq.resource.ResourceManagerAdaptorMBean;
import com.fensalor.mq.routing.RoutingManager;
import com.fensalor.mq.routing.RoutingManagerMBean;
import com.fensalor.mq.topic.ManagedTopic;
import com.fensalor.mq.topic.PublisherManager;
import com.fensalor.mq.topic.PublisherManagerMBean;
import com.fensalor.mq.topic.TemporaryPublisherManager;
import com.fensalor.mq.topic.TemporaryPublisherManagerMBean;
import com.fensalor.mq.topic.TopicManager;
import com.fensalor.mq.topic.TopicManagerMBean;
import com.fensalor.mq.util.MBeans;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.management.ObjectName;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;

/**
 * The MQ server running in this JVM. Its queues and topics are those of the embedded ActiveMQ
 * broker it is started on; its managers are MBeans on the host's MBeanServer. It takes its router
 * name from the system property {@code com.fensalor.mq.router} (default "router1"). Its routing
 * connectors link it to the MQ servers of other hosts over their Muxers (see the routing manager).
 */
public class MQServer {

    /** The value of {@link #getState()} while the server runs. */
    private static final int STATE_RUNNING = 1;

    /** The value of {@link #getState()} before the server starts. */
    private static final int STATE_STOPPED = 0;

    private static final MQServer INSTANCE = new MQServer();

    private final String routerName = System.getProperty("com.fensalor.mq.router", "router1");
    private final RoutingManager routingManager = new RoutingManager();

    private volatile int state = STATE_STOPPED;
    private BrokerService broker;
    private Connection connection;
    private ResourceManagerAdaptor queueManager;
    private LocalQueueManager localQueueManager;
    private TopicManager topicManager;
    private LinkerManager linkerManager;
    private Map<ObjectName, Object> managers;

    private MQServer() {
    }

    public static MQServer getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the MQ server on the started broker: a JMS connection of its own to the broker, and
     * its managers registered on the host's MBeanServer. A server started before is stopped
     * first, with the queues and topics it knew.
     */
    public static void start(BrokerService broker) throws Exception {
        INSTANCE.doStart(broker);
    }

    private synchronized void doStart(BrokerService broker) throws Exception {
        if (state == STATE_RUNNING) {
            doStop();
        }
        Map<ObjectName, ManagedQueue> queues = Collections.synchronizedMap(new LinkedHashMap<ObjectName, ManagedQueue>());
        Map<ObjectName, ManagedTopic> topics = Collections.synchronizedMap(new LinkedHashMap<ObjectName, ManagedTopic>());
        queueManager = new ResourceManagerAdaptor(null, queues);
        localQueueManager = new LocalQueueManager(queues);
        topicManager = new TopicManager(null, topics);
        linkerManager = new LinkerManager();
        managers = new LinkedHashMap<ObjectName, Object>();
        managers.put(ResourceManagerAdaptorMBean.OBJECT_NAME, queueManager);
        managers.put(LocalQueueManagerMBean.OBJECT_NAME, localQueueManager);
        managers.put(DeadLetterQueueManagerMBean.OBJECT_NAME, new DeadLetterQueueManager(queues));
        managers.put(TemplateQueueManagerMBean.OBJECT_NAME, new TemplateQueueManager(queues));
        managers.put(ForwardQueueManagerMBean.OBJECT_NAME, new ForwardQueueManager(queues));
        managers.put(RemoteQueueManagerMBean.OBJECT_NAME, new RemoteQueueManager(queues));
        managers.put(SubscriberManagerMBean.OBJECT_NAME, new SubscriberManager(queues));
        managers.put(TopicManagerMBean.OBJECT_NAME, topicManager);
        managers.put(PublisherManagerMBean.OBJECT_NAME, new PublisherManager(topics));
        managers.put(TemporaryPublisherManagerMBean.OBJECT_NAME, new TemporaryPublisherManager(topics));
        managers.put(LinkerManagerMBean.OBJECT_NAME, linkerManager);
        managers.put(RoutingManagerMBean.OBJECT_NAME, routingManager);

        this.broker = broker;
        connection = new ActiveMQConnectionFactory("vm://" + broker.getBrokerName() + "?create=false").createConnection();
        connection.start();
        routingManager.start(routerName, connection);
        for (Map.Entry<ObjectName, Object> manager : managers.entrySet()) {
            MBeans.register(manager.getValue(), manager.getKey());
        }
        state = STATE_RUNNING;
    }

    /** Stops the topics, unregisters the MBeans of the managers and the resources, closes the connection. */
    private void doStop() throws Exception {
        state = STATE_STOPPED;
        routingManager.stop();
        for (ManagedTopic topic : topicManager.getTopics()) {
            topic.stop();
            MBeans.unregister(topic.getObjectName());
        }
        for (ManagedQueue queue : queueManager.getQueues()) {
            MBeans.unregister(queue.getObjectName());
        }
        for (Linker linker : linkerManager.getLinkers()) {
            MBeans.unregister(linker.getObjectName());
        }
        for (ObjectName name : managers.keySet()) {
            MBeans.unregister(name);
        }
        connection.close();
    }

    /** 1 while the server runs. */
    public int getState() {
        return state;
    }

    public String getRouterName() {
        return routerName;
    }

    /** True for null or the name of this router. */
    public boolean isThisRouter(String router) {
        return router == null || router.equals(routerName);
    }

    /** The names of the remote routers, comma-separated; empty when there are none. */
    public String getRemoteRouters() {
        StringBuilder names = new StringBuilder();
        for (String name : routingManager.remoteRouterNames()) {
            names.append(names.length() == 0 ? "" : ",").append(name);
        }
        return names.toString();
    }

    public RoutingManager getRoutingManager() {
        return routingManager;
    }

    /** The broker that keeps the messages of the queues and topics. */
    public BrokerService getBroker() {
        return broker;
    }

    /** The server's own started JMS connection to its broker. */
    public Connection getConnection() {
        return connection;
    }

    /** The manager of the queues of every kind. */
    public ResourceManagerAdaptor getQueueManager() {
        return queueManager;
    }

    public LocalQueueManager getLocalQueueManager() {
        return localQueueManager;
    }

    /** The manager of the topics of every kind. */
    public TopicManager getTopicManager() {
        return topicManager;
    }
}
