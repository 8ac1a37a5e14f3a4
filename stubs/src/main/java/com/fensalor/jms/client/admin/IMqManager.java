/* Stand-in for the MQ server's admin client (host product, not rebuilt): only the members this project calls. */
package com.fensalor.jms.client.admin;

import com.fensalor.mq.config.resource.QueueType;

import java.util.Collection;

/**
 * Administration of an MQ server: its routing connectors, queues and topics.
 */
public interface IMqManager {

    Collection<ExtendedConnectorConfigureInfo> getAllConnectors(long timeout) throws JmsAdminException;

    boolean removeConnector(String connectorName) throws JmsAdminException;

    String getServerIP() throws JmsAdminException;

    int getServerPort() throws JmsAdminException;

    IConnectorManager createConnector(ConnectorConfigureInfo info) throws JmsAdminException;

    boolean isConnectorExistent(String connectorName) throws JmsAdminException;

    Collection<ComponentState> getAllQueueState() throws JmsAdminException;

    Collection<?> getRoutingTable() throws JmsAdminException;

    IQueueManager createQueueManager(String queueName, QueueType type) throws JmsAdminException;

    ITopicManager createTopicManager(String topicName) throws JmsAdminException;
}
