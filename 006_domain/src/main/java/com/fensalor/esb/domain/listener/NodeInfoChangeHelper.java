/*
 * Keeps the local node's record and its neighbours' recorded states in line with configuration and
 * live MQ routing, and publishes every difference as a delta message. flushAndForward compares the
 * configured router name, address, node name and domain settings with the local node and domain,
 * applies any difference and calls updateAndForward to publish an UPDATE delta.
 * autoCheckConnectors compares "Domain_" routing connectors with the neighbours recorded in the
 * local domain and emits add or delete link deltas. synAroundNodeState compares recorded
 * RUNNING/STOPED states with reachable routers and sends a state delta for each mismatch.
 * addConnectorListener and closeListenerConnection share one static connection and session for
 * router events.
 */
package com.fensalor.esb.domain.listener;

import com.fensalor.esb.base.communication.MuxerAdapter;
import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.domain.IDomainManager;
import com.fensalor.esb.base.domain.helper.DomainConfigHelper;
import com.fensalor.esb.base.domain.model.AbstractNodeInfo;
import com.fensalor.esb.base.domain.model.AgentInfo;
import com.fensalor.esb.base.domain.model.DomainInfo;
import com.fensalor.esb.base.domain.model.NodeState;
import com.fensalor.esb.base.domain.model.ServerInfo;
import com.fensalor.esb.base.domain.model.delta.DeltaMessage;
import com.fensalor.esb.base.domain.model.delta.DeltaType;
import com.fensalor.esb.base.domain.model.delta.DomainLinkDeltaMessage;
import com.fensalor.esb.base.domain.model.delta.NodeInfoDeltaMessage;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.mq.IAMQRouterManager;
import com.fensalor.esb.base.product.ProductType;
import com.fensalor.esb.base.util.MQUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.domain.DomainOperator;
import com.fensalor.esb.domain.DomainService;
import com.fensalor.esb.domain.handler.MessageFactory;
import com.fensalor.mq.routing.RemoteRouteInfo;
import com.fensalor.mq.routing.RoutingConnectorConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.Topic;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * 当域内相关节点信息变更时，推送到相关结点。并且提供了当前结点与相邻结点状态协助工具类。
 *
 */
public class NodeInfoChangeHelper {

    /**
     * MQ 连接。<br>
     */
    private static Connection mqConnection = null;

    /**
     * MQ 会话。<br>
     */
    private static Session session = null;

    /**
     * 根据注册信息刷新当前节点信息并推送到其他节点。
     *
     * @param host
     * @param port
     */
    public static void flushAndForward(String host, int port) throws ESBException,
            IOException {
        AbstractNodeInfo nodeInfo = DomainService.getInstance().getLocalNodeInfo();
        DomainInfo domainInfo = DomainService.getInstance().getLocalDomainInfo();
        Map<String, String> configs = DomainConfigHelper.readDomainConfig();
        String routerName = MQUtil.getRouterName();
        // A null or empty host, or a port of zero or less, means no registered address was given,
        // so both values come from the muxer; host and port are never taken from different
        // sources.
        if (StringUtil.isNullOrEmpty(host) || port <= 0) {
            host = MuxerAdapter.INSTANCE.getBindAddress();
            port = MuxerAdapter.INSTANCE.getPort();
        }
        // Configuration keys read are nodeName, domainName, manageByParent and center; a missing
        // boolean key parses as false.
        String nodeName = configs.get("nodeName");
        String domainName = configs.get("domainName");
        boolean manageByParent = Boolean.parseBoolean(configs.get("manageByParent"));
        // isEquals is true only if every appended pair matches; for example, a configured port
        // 8080 against a stored 8081 alone makes it false and triggers the full rewrite below.
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(routerName, nodeInfo.getRouterName());
        builder.append(host, nodeInfo.getIp());
        builder.append(port, nodeInfo.getPort());
        builder.append(nodeName, nodeInfo.getName());
        builder.append(domainName, domainInfo.getName());
        builder.append(manageByParent, domainInfo.isManageByParent());
        boolean isCenter = Boolean.parseBoolean(configs.get("center"));
        // The center flag is compared only when the local node is a server.
        if (nodeInfo instanceof ServerInfo) {
            ServerInfo serverInfo = (ServerInfo) nodeInfo;
            builder.append(isCenter, serverInfo.isCenter());
        }
        // When nothing differs, no message is sent, so repeated calls with unchanged configuration
        // do no work beyond the reads.
        if (!builder.isEquals()) {
            // Every field is written, not only the changed ones.
            nodeInfo.setRouterName(routerName);
            nodeInfo.setIp(host);
            nodeInfo.setPort(port);
            nodeInfo.setName(nodeName);
            domainInfo.setManageByParent(manageByParent);
            domainInfo.setName(domainName);
            if (nodeInfo instanceof ServerInfo) {
                ServerInfo serverInfo = (ServerInfo) nodeInfo;
                if (isCenter != serverInfo.isCenter()) {
                    serverInfo.setCenter(isCenter);
                }
            }
            // Publishing comes after the local objects are updated because updateAndForward reads
            // them back from DomainService.
            updateAndForward();
        }
    }

    /**
     * 将当前节点信息推送到其他节点。
     *
     * @throws ESBException
     */
    public static void updateAndForward() throws ESBException {
        ProductType productType = DomainService.getInstance().getProductType();
        AbstractNodeInfo nodeInfo = DomainService.getInstance().getLocalNodeInfo();
        DomainInfo domainInfo = DomainService.getInstance().getLocalDomainInfo();
        // The node travels in the UPDATE delta, and the domain name and manage flag are added
        // separately; NodeInfoMessageHandler copies them onto the receiving side's owning domain.
        NodeInfoDeltaMessage domainDeltaMessage =
                MessageFactory.createNodeInfoDeltaMessage(nodeInfo, DeltaType.UPDATE, productType);
        domainDeltaMessage.setDomainName(domainInfo.getName());
        domainDeltaMessage.setManageByParent(domainInfo.isManageByParent());
        // The delta goes to the message manager's handle without a target route, unlike
        // createAndSendDeltaMessage, which sends to the local router name.
        DomainService.getInstance().getAMQMessageManager().handle(domainDeltaMessage);
    }

    /**
     * 自动检查所配置的连接器是否正确，并找出对应节点信息。
     */
    public static void autoCheckConnectors() throws Exception {
        // Agent products return at once; every other product type runs the check.
        if (ProductType.AESB_AGENT.equals(DomainService.getInstance().getProductType())) {
            return;
        }
        /* 所配置连接器对应的路由器名称 */
        List<String> connectorRouterNames = new ArrayList<String>();
        IAMQRouterManager routerManager =
                InterfaceManager.getDefault().getAMQServer().getAMQRouterManager();
        List<RoutingConnectorConfig> routingConnectorConfigs = routerManager.getAllRoutingConnector();
        for (RoutingConnectorConfig routingConnectorConfig : routingConnectorConfigs) {
            // A connector counts when its name contains "Domain_" anywhere; the first occurrence
            // is removed to get the router name, so "Domain_R2" gives "R2".
            if (routingConnectorConfig.getName().indexOf("Domain_") != -1) {
                connectorRouterNames.add(routingConnectorConfig.getName().replaceFirst("Domain_", ""));
            }
        }
        /* 当前域相邻的路由器名称 */
        List<String> aroundRouterNames = new ArrayList<String>();
        DomainInfo localDomainInfo = DomainService.getInstance().getLocalDomainInfo();
        // Neighbours are the servers of child domains plus the local agents; the parent domain's
        // server is not included.
        for (DomainInfo childDomainInfo : localDomainInfo.getChildrenDomains()) {
            if (childDomainInfo.getServerInfo() != null) {
                aroundRouterNames.add(childDomainInfo.getServerInfo().getRouterName());
            }
        }
        for (AgentInfo agentInfo : localDomainInfo.getAgents()) {
            aroundRouterNames.add(agentInfo.getRouterName());
        }
        /* 当前所连接的路由器名称 */
        List<String> remoteRouterNames = routerManager.getRemoteRouterNames(true);

        // A connector whose router is connected but not recorded as a neighbour is added. The
        // remote node's domain manager is fetched with a 30000 ms timeout, and its node type
        // chooses ADD_SERVER with the remote domain or ADD_AGENT with the agent info.
        for (String connectorRouterName : connectorRouterNames) {
            if (!aroundRouterNames.contains(connectorRouterName)
                && remoteRouterNames.contains(connectorRouterName)) {
                /* 已连接但未在域信息定义的路由名字 */
                IDomainManager domainManager = InterfaceManager
                        .getRemote(connectorRouterName, 30000L).getDomainServer().getDomainManager();
                AbstractNodeInfo nodeInfo = domainManager.getLocalNodeInfo();
                if (nodeInfo instanceof ServerInfo) {
                    DomainLinkDeltaMessage deltaMessage = new DomainLinkDeltaMessage();
                    deltaMessage.setDeltaType(DeltaType.ADD_SERVER);
                    deltaMessage.setSourceDomainInfo(DomainService.getInstance().getLocalDomainInfo());
                    deltaMessage.setTargetDomainInfo(domainManager.getLocalDomainInfo());
                    // The add delta is addressed to this node's own router name.
                    DomainService.getInstance().getAMQMessageManager()
                            .sendMessage(deltaMessage, MQUtil.getRouterName());
                } else if (nodeInfo instanceof AgentInfo) {
                    DomainLinkDeltaMessage deltaMessage = new DomainLinkDeltaMessage();
                    deltaMessage.setDeltaType(DeltaType.ADD_AGENT);
                    deltaMessage.setSourceDomainInfo(DomainService.getInstance().getLocalDomainInfo());
                    deltaMessage.setTargetAgentInfo((AgentInfo) nodeInfo);
                    DomainService.getInstance().getAMQMessageManager()
                            .sendMessage(deltaMessage, MQUtil.getRouterName());
                }

            }
        }

        // A recorded neighbour with no matching "Domain_" connector gets a delete delta; only the
        // connector's presence is checked, not whether the router is connected.
        for (String aroundRouterName : aroundRouterNames) {
            if (!connectorRouterNames.contains(aroundRouterName)) {
                /* 相邻节点已无对应的连接器 */
                AbstractNodeInfo nodeInfo = DomainOperator.findNodeByRouterName(aroundRouterName);
                if (nodeInfo instanceof ServerInfo) {
                    DomainLinkDeltaMessage deltaMessage = new DomainLinkDeltaMessage();
                    deltaMessage.setDeltaType(DeltaType.DELETE_SERVER);
                    deltaMessage.setSourceDomainInfo(DomainService.getInstance().getLocalDomainInfo());
                    deltaMessage.setTargetDomainInfo(DomainOperator
                            .findDomainByRouterName(aroundRouterName));
                    // Deletes go through handle without a route, unlike the adds above, which are
                    // sent to the local router.
                    DomainService.getInstance().getAMQMessageManager().handle(deltaMessage);
                } else if (nodeInfo instanceof AgentInfo) {
                    DomainLinkDeltaMessage deltaMessage = new DomainLinkDeltaMessage();
                    deltaMessage.setDeltaType(DeltaType.DELETE_AGENT);
                    deltaMessage.setSourceDomainInfo(DomainService.getInstance().getLocalDomainInfo());
                    deltaMessage.setTargetAgentInfo((AgentInfo) nodeInfo);
                    DomainService.getInstance().getAMQMessageManager().handle(deltaMessage);
                }
            }
        }
    }

    /**
     * 同步相关结点状态信息。
     *
     * @throws IOException
     * @throws ESBException
     */
    public static void synAroundNodeState() throws IOException, ESBException {
        // The collection fetched with false is checked against the parent or agent server; the one
        // fetched with true decides which child nodes count as directly connected.
        IAMQRouterManager amqManager = InterfaceManager.getDefault().getAMQServer().getAMQRouterManager();
        Collection<RemoteRouteInfo> remoteRouteInfos = amqManager.getRemoteRouteInfos(false);
        Collection<RemoteRouteInfo> connectors = amqManager.getRemoteRouteInfos(true);

        // Both helpers run every time, but each returns unless the product type matches
        // (AESB_AGENT or AESB), so at most one of them does work.
        synAroundAgentState(remoteRouteInfos);
        synAroundServerState(remoteRouteInfos, connectors);
    }

    /**
     * 同步相关agent相关信息。
     * @param remoteRouteInfos 远程路由信息。
     * @throws IOException
     * @throws ESBException
     */
    private static void synAroundAgentState(Collection<RemoteRouteInfo> remoteRouteInfos)
            throws IOException, ESBException {
        if (!ProductType.AESB_AGENT.equals(DomainService.getInstance().getProductType())) {
            return;
        }
        /* 本地域信息 */
        DomainInfo localDomain = DomainService.getInstance().getLocalDomainInfo();
        // An agent tracks only its domain's server; when no server is recorded, nothing is done.
        ServerInfo serverInfo = localDomain.getServerInfo();

        if (serverInfo != null) {
            // With no remote route at all, a server recorded as RUNNING is reported STOPED; any
            // other recorded state is left alone.
            if (remoteRouteInfos == null || remoteRouteInfos.isEmpty()) {
                if (NodeState.RUNNING.equals(serverInfo.getState())) {
                    createAndSendDeltaMessage(serverInfo, DeltaType.STOPED);
                }
            } else {
                // A route named like the server's router revives a STOPED server; when routes
                // exist but none matches, a RUNNING server stays RUNNING.
                for (RemoteRouteInfo remoteRouteInfo : remoteRouteInfos) {
                    if (serverInfo.getRouterName().equals(remoteRouteInfo.getRouteName())
                            && NodeState.STOPED.equals(serverInfo.getState())) {
                        createAndSendDeltaMessage(serverInfo, DeltaType.RUNNING);
                    }
                }
            }
        }
    }

    /**
     * 同步相关网关信息,包括上级网关，相邻网关及相邻agent。
     * @param remoteRouteInfos 远程路由信息。
     * @param connectors 连接器。
     * @throws IOException
     * @throws ESBException
     */
    private static void synAroundServerState(Collection<RemoteRouteInfo> remoteRouteInfos,
           Collection<RemoteRouteInfo> connectors) throws IOException, ESBException {
        if (!ProductType.AESB.equals(DomainService.getInstance().getProductType())) {
            return;
        }
        /* 总线站点信息处理 */
        DomainInfo localDomain = DomainService.getInstance().getLocalDomainInfo();
        DomainInfo parentDomain = localDomain.getParentDomain();
        // A root domain has no parent server to watch, so only the child check below applies to
        // it.
        if (parentDomain != null) { // 非根节点处理
            if (remoteRouteInfos == null || remoteRouteInfos.isEmpty()) {
                // Same rule as the agent path: no routes at all turns a RUNNING parent server to
                // STOPED.
                ServerInfo server = parentDomain.getServerInfo();
                if (NodeState.RUNNING.equals(server.getState())) {
                    createAndSendDeltaMessage(server, DeltaType.STOPED);
                }
            } else {
                ServerInfo server = parentDomain.getServerInfo();
                for (RemoteRouteInfo remoteRouteInfo : remoteRouteInfos) {
                    if (server.getRouterName().equals(remoteRouteInfo.getRouteName())
                            && NodeState.STOPED.equals(server.getState())) {
                        createAndSendDeltaMessage(server, DeltaType.RUNNING);
                    }
                }
            }
        }
        /* 直接关连结点处理 */
        List<String> connectorRouterNames = new ArrayList<String>();
        // A null or empty connector collection leaves the list empty, so every child counts as not
        // connected and each RUNNING child is reported STOPED.
        if (connectors != null && !connectors.isEmpty()) {
            for (RemoteRouteInfo connector : connectors) {
                connectorRouterNames.add(connector.getRouteName());
            }
        }

        // Children are the local agents plus the server of each child domain that has one.
        List<AbstractNodeInfo> childrenNodes = new ArrayList<AbstractNodeInfo>();
        childrenNodes.addAll(localDomain.getAgents());
        List<DomainInfo> childrenDomains = localDomain.getChildrenDomains();
        for (DomainInfo childDomain : childrenDomains) {
            if (childDomain.getServerInfo() != null) {
                childrenNodes.add(childDomain.getServerInfo());
            }
        }
        for (AbstractNodeInfo childNode : childrenNodes) {
            String routerName = childNode.getRouterName();
            // Example: with connectors R1 and R2, a child on R2 recorded STOPED gets RUNNING, a
            // child on R3 recorded RUNNING gets STOPED, and a STOPED child on R3 gets nothing.
            if (connectorRouterNames.indexOf(routerName) != -1) { // 直接连接的节点
                if (NodeState.STOPED.equals(childNode.getState())) {
                    createAndSendDeltaMessage(childNode, DeltaType.RUNNING);
                }
            } else { // 未直接连接的节点
                if (NodeState.RUNNING.equals(childNode.getState())) {
                    createAndSendDeltaMessage(childNode, DeltaType.STOPED);
                }
            }
        }
    }

    /**
     * 创建域同步信息，并且向指定的目标发送消息。
     *
     * @param nodeInfo 节点信息。
     * @param deltaType 同步信息类型。
     */
    public static void createAndSendDeltaMessage(AbstractNodeInfo nodeInfo,
        DeltaType deltaType) throws ESBException {
        ProductType productType = DomainService.getInstance().getProductType();
        NodeInfoDeltaMessage domainDeltaMessage = MessageFactory.createNodeInfoDeltaMessage(nodeInfo, deltaType, productType);
        // The concerned node's router name is appended to the message's route names, while the
        // send itself always targets this node's own router name.
        domainDeltaMessage.getRouteNames().add(nodeInfo.getRouterName());
        sendNodeStateDeltaMessage(domainDeltaMessage);
    }

    /**
     * 向关联域发送节点状态同步信息。
     *
     * @param deltaMessage
     */
    private static void sendNodeStateDeltaMessage(DeltaMessage deltaMessage)
        throws ESBException {
    	DomainService.getInstance().getAMQMessageManager()
            .sendMessage(deltaMessage, MQUtil.getRouterName());

    }

    /**
     * 为监听连接器状态添加消息。
     *
     * @param messageListener 消息监听者。
     * @throws ESBException ESB异常。
     * @throws JMSException JMS异常。
     */
    public static void addConnectorListener(MessageListener messageListener)
        throws ESBException, JMSException {
        // Each call creates a new connection and session and overwrites the static fields, so
        // closeListenerConnection closes only the most recent pair.
        mqConnection = MQUtil.createConnection();
        // The session is not transacted and uses auto-acknowledge, so each router event is
        // acknowledged once the listener's onMessage returns.
        session = mqConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        Topic topic = session.createTopic("ESB.ROUTER.EVENT.TOPIC");
        // A plain topic consumer receives only events published while it exists; earlier events
        // are not replayed.
        MessageConsumer subscriber = session.createConsumer(topic);
        subscriber.setMessageListener(messageListener);
        // The listener is attached before start, so no event can be delivered before it is in
        // place.
        mqConnection.start();
    }

    /**
     * 关闭监听连接。
     */
    public static void closeListenerConnection() {
        // Closes the session and connection stored by the last addConnectorListener; the static
        // fields keep their references afterwards.
        MQUtil.close(session, mqConnection);
    }
}
