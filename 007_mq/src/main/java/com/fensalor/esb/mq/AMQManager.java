/*
 * Answers broker status questions from the MQServer singleton and its routing manager, and
 * forwards connector administration to the IMqManager obtained from MQUtil. Each connector method
 * first rejects a null manager with an ESBException, then rethrows JmsAdminException as
 * ESBException with the AMQ code. The two deprecated server methods act only when the local router
 * is the named server, and then pass the same ServerInfo on to the client node's remote manager.
 */
package com.fensalor.esb.mq;

import com.fensalor.esb.base.common.model.ESBNodeInfo;
import com.fensalor.esb.base.common.model.ServerInfo;
import com.fensalor.esb.base.communication.CommClient;
import com.fensalor.esb.base.communication.mq.client.CommMQClient;
import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.mq.IAMQManager;
import com.fensalor.esb.base.usermanager.model.ESBInnerUserToken;
import com.fensalor.esb.base.util.MQUtil;
import com.fensalor.jms.client.admin.ConnectorConfigureInfo;
import com.fensalor.jms.client.admin.ExtendedConnectorConfigureInfo;
import com.fensalor.jms.client.admin.IConnectorManager;
import com.fensalor.jms.client.admin.IMqManager;
import com.fensalor.jms.client.admin.JmsAdminException;
import com.fensalor.logging.Logger;
import com.fensalor.mq.routing.RoutingConnection;
import com.fensalor.mq.server.MQServer;

import java.io.IOException;
import java.util.Collection;

public class AMQManager implements IAMQManager {
    private final static Logger logger = Logger.getLogger(AMQManager.class.getName());

    @Override
    public boolean isServerRunning() {
        boolean result = false;
        try {
            MQServer server = MQServer.getInstance();
            // state 1 means the server is running
            if (server != null && server.getState() == 1) {
                result = true;
            }
        } catch (Exception e) {
            logger.error("", e);
        }
        return result;
    }

    @Override
    public boolean isConnected(String routerName) {
        boolean result = false;
        RoutingConnection connection = MQServer.getInstance().getRoutingManager().getConnection(routerName);
        if (connection != null && !connection.isClosed()) {
            result = true;
        }
        return result;
    }

    @Override
    public ESBNodeInfo getESBNodeInfo() throws ESBException {
        return null;
    }

    @Override
    @Deprecated
    public void addServer(ServerInfo info) throws ESBException {
        // Identical client and server router names are rejected before any remote call.
        if (info.getClientName().equals(info.getServerName())) {
            throw new ESBException(ExceptionCode.BASE_UTIL_MQ, "路由名不能相同");
        }

        MQServer mqServer = MQServer.getInstance();
        String routerName = mqServer.getRouterName();

        // Only the node whose own router name equals the server name acts. It then calls addServer
        // on the client node's manager, passing a timeout argument of 30000, and any other node
        // does nothing.
        if (routerName.equals(info.getServerName())) {
            IAMQManager manager = null;
            try {
                manager = InterfaceManager.getRemote(info.getClientName(), 30000).getAMQServer()
                        .getAMQManager();
                manager.addServer(info);
            } catch (IOException e) {
                throw new ESBException(ExceptionCode.BASE_UTIL_MQ, e);
            }
        }
    }

    @Override
    @Deprecated
    public void removeServer(ServerInfo info) throws ESBException {
        // Mirrors addServer without the same-name check, and it also sets the inner user token on
        // the shared CommMQClient before the remote call.
        MQServer mqServer = MQServer.getInstance();
        String routerName = mqServer.getRouterName();

        if (routerName.equals(info.getServerName())) {
            CommClient client = CommMQClient.getCommClient();
            client.setUserToken(ESBInnerUserToken.INSTANCE);
            try {
                IAMQManager invoker = InterfaceManager.getRemote(info.getClientName(),
                        30000).getAMQServer().getAMQManager();
                invoker.removeServer(info);
            } catch (IOException e) {
                throw new ESBException(ExceptionCode.AMQ, e);
            }

        }

    }

    @Override
    public Collection<ExtendedConnectorConfigureInfo> getAllConnectors(long timeout) throws ESBException {
        // The same guard pattern is used by every connector method below: fetch the manager, throw
        // if it is null, and convert JmsAdminException.
        IMqManager mqManager = MQUtil.getMqManager();
        if (mqManager == null) {
            throw new ESBException(ExceptionCode.AMQ, "Failed to get all connectors: The mqManager is NULL.");
        }
        try {
            return mqManager.getAllConnectors(timeout);
        } catch (JmsAdminException e) {
            throw new ESBException(ExceptionCode.AMQ, e);
        }
    }

    @Override
    public boolean removeConnector(String connectorName) throws ESBException {
        IMqManager mqManager = MQUtil.getMqManager();
        if (mqManager == null) {
            throw new ESBException(ExceptionCode.AMQ, "Failed to remove connector: The mqManager is NULL.");
        }
        try {
            return mqManager.removeConnector(connectorName);
        } catch (JmsAdminException e) {
            throw new ESBException(ExceptionCode.AMQ, e);
        }
    }

    @Override
    public String getServerIP() throws ESBException {
        IMqManager mqManager = MQUtil.getMqManager();
        if (mqManager == null) {
            throw new ESBException(ExceptionCode.AMQ, "Failed to get server ip: The mqManager is NULL.");
        }
        try {
            return mqManager.getServerIP();
        } catch (JmsAdminException e) {
            throw new ESBException(ExceptionCode.AMQ, e);
        }
    }

    @Override
    public int getServerPort() throws ESBException {
        IMqManager mqManager = MQUtil.getMqManager();
        if (mqManager == null) {
            throw new ESBException(ExceptionCode.AMQ, "Failed to get server port: The mqManager is NULL.");
        }
        try {
            return mqManager.getServerPort();
        } catch (JmsAdminException e) {
            throw new ESBException(ExceptionCode.AMQ, e);
        }
    }


    @Override
    public void createRoutingConnector(ConnectorConfigureInfo info) throws ESBException {
        IMqManager mqManager = MQUtil.getMqManager();
        if (mqManager == null) {
            throw new ESBException(ExceptionCode.AMQ, "Failed to create RoutingConnector: The mqManager is NULL.");
        }
        try {
            // Creating a connector does not start it; start is called at once on the returned
            // connector manager, and a start failure is reported like a create failure.
            IConnectorManager connectorManager = mqManager.createConnector(info);
            connectorManager.start();
        } catch (JmsAdminException e) {
            throw new ESBException(ExceptionCode.AMQ, e);
        }
    }

    @Override
    public boolean isConnectorExist(String name) throws ESBException {
        // The initial false is never returned; the result either comes from the manager or an
        // exception is thrown.
        boolean exist = false;
        IMqManager mqManager = MQUtil.getMqManager();
        if (mqManager == null) {
            throw new ESBException(ExceptionCode.AMQ, "Failed to create RoutingConnector: The mqManager is NULL.");
        }
        try {
            exist = mqManager.isConnectorExistent(name);
            return exist;
        } catch (JmsAdminException e) {
            throw new ESBException(ExceptionCode.AMQ, e);
        }
    }
}
