/*
 * Relays domain delta and synchronization request messages to neighbouring routers without sending
 * them back to routers they have already visited. Each message carries a list of router names it
 * has passed through. Both methods append the local router name, collect the routers around the
 * local node, drop every name already on the list and send to the rest. Both do this while holding
 * a lock on the DomainService class as they read the local domain and node.
 */
package com.fensalor.esb.domain.handler;

import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.domain.model.DomainInfo;
import com.fensalor.esb.base.domain.model.delta.DeltaMessage;
import com.fensalor.esb.base.domain.model.syn.SynRequestMessage;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.mq.IAMQMessageManager;
import com.fensalor.esb.base.mq.IAMQRouterManager;
import com.fensalor.esb.base.util.MQUtil;
import com.fensalor.esb.domain.DomainOperator;
import com.fensalor.esb.domain.DomainService;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;
import com.fensalor.mq.routing.RemoteRouteInfo;

import java.util.Collection;
import java.util.List;

/**
 * 消息处理帮助类
 *
 */
public class HandlerHelper {

	private static Logger log = Logger.getLogger(HandlerHelper.class.getName());

	/**
	 * DeltaMessage消息报文机制转发
	 *
	 * @param deltaMessage
	 * @throws ESBException
	 */
	public static void forwardDeltaMessage(DeltaMessage deltaMessage)
			throws ESBException {

		// 保存本节点的路由名
		deltaMessage.getRouteNames().add(MQUtil.getRouterName());
		// Example: with neighbours A, B and C and a list holding B and the local router, the
		// message goes to A and C only; an empty remainder sends nothing.
		synchronized (DomainService.class) {
			DomainInfo localDomainInfo = DomainService.getInstance()
					.getLocalDomainInfo();
			List<String> routeNames = DomainOperator
					.getRouteNamesAroundNode(localDomainInfo,
							DomainService.getInstance().getLocalNodeInfo());
			// The route list is formatted only when the logger level equals DEBUG.
			if (Level2.DEBUG.equals(log.getLevel())) {
				StringBuilder sb = new StringBuilder();
				for (String string : routeNames) {
					sb.append(string + "、");
				}
				log.debug("与本节点相连的节点路由名：" + sb.toString());
			}

			routeNames.removeAll(deltaMessage.getRouteNames());
			if (Level2.DEBUG.equals(log.getLevel())) {
				StringBuilder sb = new StringBuilder();
				for (String string : routeNames) {
					sb.append(string + "、");
				}
				log.debug("需要本节点转发消息的路由名：" + sb.toString());
			}
			if (!routeNames.isEmpty()) {

				IAMQMessageManager amqMessageManager = DomainService.getInstance().getAMQMessageManager();
				amqMessageManager.sendMessage(deltaMessage, routeNames);
			}
		}
	}

	/**
	 * SynRequestMessage消息报文机制转发
	 *
	 * @param message
	 * @throws ESBException
	 */
	public static void forwardSynRequestMessage(SynRequestMessage message)
			throws ESBException {

		// 保存本节点的路由名
		message.getRouteNames().add(MQUtil.getRouterName());
		List<String> routeNames = null;
		synchronized (DomainService.class) {
			DomainInfo localDomainInfo = DomainService.getInstance()
					.getLocalDomainInfo();
			routeNames = DomainOperator
					.getRouteNamesAroundNode(localDomainInfo,
							DomainService.getInstance().getLocalNodeInfo());
			try {
				// 获取MQ路由管理器，补充所有远程路由连接的路由名
				IAMQRouterManager iamqRouterManager =InterfaceManager.getDefault().getAMQServer().getAMQRouterManager();
				Collection<RemoteRouteInfo> remoteRouteConnectors = iamqRouterManager.getRemoteRouteInfos(false);
				Collection<RemoteRouteInfo> clientConnectors = iamqRouterManager.getRemoteRouteInfos(true);
				clientConnectors.addAll(remoteRouteConnectors);
				for (RemoteRouteInfo remoteRouteInfo : clientConnectors) {
					String routeName = remoteRouteInfo.getRouteName();
					if(!routeNames.contains(routeName)){
						routeNames.add(routeName);
					}
				}
			} catch (Exception e) {
				log.error("获取路由连接出错", e);
			}
			
			if (Level2.DEBUG.equals(log.getLevel())) {
				StringBuilder sb = new StringBuilder();
				for (String string : routeNames) {
					sb.append(string + "、");
				}
				log.debug("与本节点相连的节点路由名：" + sb.toString());
			}
			
			// Removing after the merge also keeps visited routers out of the remote-connection
			// names.
			routeNames.removeAll(message.getRouteNames());
			if (Level2.DEBUG.equals(log.getLevel())) {
				StringBuilder sb = new StringBuilder();
				for (String string : routeNames) {
					sb.append(string + "、");
				}
				log.debug("需要本节点转发消息的路由名：" + sb.toString());
			}
			if (!routeNames.isEmpty()) {
				
				IAMQMessageManager iamqMessageManager = DomainService.getInstance().getAMQMessageManager();
				iamqMessageManager.sendMessage(message, routeNames);
			}
		}
	}
}
