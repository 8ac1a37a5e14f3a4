package com.fensalor.esb.base.mq;

import com.fensalor.esb.base.common.model.ESBNodeInfo;
import com.fensalor.esb.base.common.model.ServerInfo;
import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.usermanager.ESBAopListener;
import com.fensalor.jms.client.admin.ConnectorConfigureInfo;
import com.fensalor.jms.client.admin.ExtendedConnectorConfigureInfo;

import java.util.Collection;

/**
 * An MQ manager controlling operations on configuring and
 * managing the AMQ server.
 *
 */
@ImplClass(className = "com.fensalor.esb.mq.AMQManager", aopListenerClass = ESBAopListener.class)
public interface IAMQManager {

    /**
     * check whether the message server is running.
     *
     * @return true, running.
     */
    public boolean isServerRunning();

    /**
     * get the ESB information.
     *
     * @return the ESB information object.
     * @throws ESBException server exception.
     */
    public ESBNodeInfo getESBNodeInfo() throws ESBException;

    /**
     * add server to this amq server.
     *
     * @param serverInfo the information of destination server.
     * @throws ESBException server exception.
     */
    public void addServer(ServerInfo serverInfo) throws ESBException;

    /**
     * remove server from this amq server.
     *
     * @param serverInfo the information of destination server.
     * @throws ESBException server exception.
     */
    public void removeServer(ServerInfo serverInfo) throws ESBException;

    /**
     * get all connectors of the this mq ID
     * @param timeout the timeout of the query
     * @return Collection<ExtendedConnectorConfigureInfo>
     * @throws ESBException if get connectors failed.
     *
     */
    public Collection<ExtendedConnectorConfigureInfo> getAllConnectors(long timeout) throws ESBException;


    /**
     * remove a connector by name
     * @param connectorName the name of connector
     * @throws ESBException if remove connector failed.
     */
    public boolean removeConnector(String connectorName)throws ESBException;

    /**
     * get the mq server ip of the current ESB
     */
    public String getServerIP() throws ESBException;

    /**
     * get the mq server port of the current ESB
     */
    public int getServerPort() throws ESBException;

    /**
     * 检查该amq是否已经与目标amq建立网络连接
     * @param name 目标amq router名称
     */
    public boolean isConnected(String name);

    /**
     * Creates a routing connector on this AMQ server from the given configuration. Unlike the
     * name-based methods around it, this one takes the full ConnectorConfigureInfo. A connector
     * created here can be checked with isConnectorExist and removed with removeConnector, both of
     * which take only the connector name. Failures surface as ESBException.
     */
    public void createRoutingConnector(ConnectorConfigureInfo config) throws ESBException;

    /**
     * check whether these connector exists.
     *
     * @param connectorName the name of connector.
     * @return true, exists.
     */
    public  boolean isConnectorExist(String connectorName) throws ESBException;
}
