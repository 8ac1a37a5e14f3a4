/* Stand-in for the MQ server's admin client (host product, not rebuilt): the IMqManager of the MQ server in this JVM. */
package com.fensalor.jms.client.admin;

import com.fensalor.mq.config.resource.QueueType;
import com.fensalor.mq.resource.ManagedQueue;
import com.fensalor.mq.routing.RoutingConnectorConfig;
import com.fensalor.mq.routing.RoutingManager;
import com.fensalor.mq.server.MQServer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Administers the MQ server running in this JVM. Its connectors are the routing connectors of
 * the server's routing manager.
 */
public class MqManager implements IMqManager {

    private static MQServer server() throws JmsAdminException {
        MQServer server = MQServer.getInstance();
        if (server.getState() != 1) {
            throw new JmsAdminException("The MQ server is not running");
        }
        return server;
    }

    private static RoutingManager routing() throws JmsAdminException {
        return server().getRoutingManager();
    }

    /** The connectors now; the timeout is not needed, for no remote router is asked. */
    public Collection<ExtendedConnectorConfigureInfo> getAllConnectors(long timeout) throws JmsAdminException {
        List<ExtendedConnectorConfigureInfo> infos = new ArrayList<ExtendedConnectorConfigureInfo>();
        for (RoutingConnectorConfig config : routing().findRouteConfigs()) {
            infos.add(new ExtendedConnectorConfigureInfo(config.getName(), config.getHost(), config.getPort()));
        }
        return infos;
    }

    public boolean removeConnector(String connectorName) throws JmsAdminException {
        RoutingManager routing = routing();
        synchronized (routing) {
            if (routing.findRouteConfig(connectorName) == null) {
                return false;
            }
            routing.removeRoutingConnector(connectorName);
            return true;
        }
    }

    /** The stand-in MQ server is reached in this JVM only (vm://), on no network address. */
    public String getServerIP() throws JmsAdminException {
        server();
        throw new JmsAdminException("The MQ server listens on no network address: it is reached in this JVM only");
    }

    /** The stand-in MQ server is reached in this JVM only (vm://), on no network port. */
    public int getServerPort() throws JmsAdminException {
        server();
        throw new JmsAdminException("The MQ server listens on no network port: it is reached in this JVM only");
    }

    public IConnectorManager createConnector(ConnectorConfigureInfo info) throws JmsAdminException {
        try {
            routing().createRoutingConnector(new RoutingConnectorConfig(info.getName(), info.getHost(), info.getPort()));
        } catch (IllegalArgumentException e) {
            throw new JmsAdminException(e.getMessage(), e);
        }
        return new MqConnectorManager(info.getName());
    }

    public boolean isConnectorExistent(String connectorName) throws JmsAdminException {
        return routing().findRouteConfig(connectorName) != null;
    }

    public Collection<ComponentState> getAllQueueState() throws JmsAdminException {
        List<ComponentState> states = new ArrayList<ComponentState>();
        for (ManagedQueue queue : server().getQueueManager().getQueues()) {
            states.add(new ComponentState(queue.getName(), queue.getStateString()));
        }
        return states;
    }

    public Collection<?> getRoutingTable() throws JmsAdminException {
        return new ArrayList<String[]>(routing().findRoutingTable());
    }

    public IQueueManager createQueueManager(String queueName, QueueType type) throws JmsAdminException {
        ManagedQueue queue = server().getQueueManager().getQueue(queueName);
        if (queue == null || !queue.getConfig().getQueueType().equals(type)) {
            throw new JmsAdminException("No " + type + " queue named " + queueName);
        }
        return new MqQueueManager(queue);
    }

    public ITopicManager createTopicManager(String topicName) throws JmsAdminException {
        if (server().getTopicManager().getManagedTopic(topicName) == null) {
            throw new JmsAdminException("No topic named " + topicName);
        }
        return new MqTopicManager(topicName);
    }
}
