/*
 * Builds the messages nodes exchange when domains, agents and node info change, and the requests
 * and responses used for synchronization. Each delta factory sets the subject ID, the parent
 * domain ID and a delta type that DeltaMessageHandler switches on. It also seeds the route list
 * with the router of the node on the other end of the change, so forwarding nodes in HandlerHelper
 * skip that router. Add variants carry the domain or agent object; delete variants carry only IDs.
 */
package com.fensalor.esb.domain.handler;

import com.fensalor.esb.base.domain.model.AbstractNodeInfo;
import com.fensalor.esb.base.domain.model.AgentInfo;
import com.fensalor.esb.base.domain.model.DomainInfo;
import com.fensalor.esb.base.domain.model.delta.AgentDeltaMessage;
import com.fensalor.esb.base.domain.model.delta.DeltaMessage;
import com.fensalor.esb.base.domain.model.delta.DeltaType;
import com.fensalor.esb.base.domain.model.delta.DomainDeltaMessage;
import com.fensalor.esb.base.domain.model.delta.NodeInfoDeltaMessage;
import com.fensalor.esb.base.domain.model.syn.SynRequestMessage;
import com.fensalor.esb.base.domain.model.syn.SynResponseMessage;
import com.fensalor.esb.base.product.ProductType;

/**
 * 消息工厂
 *
 */
public class MessageFactory {

	/**
	 * 根据父亲节点生成添加域消息
	 *
	 * @param father
	 * @param child
	 * @return
	 */
	public static DeltaMessage addDomainMessByFather(DomainInfo father,
			DomainInfo child) {
		// Sent from the parent side: the child's own domain travels with ADD_SUB_DOMAIN, and the
		// child's router is excluded.
		DomainDeltaMessage message = new DomainDeltaMessage();
		message.setId(child.getId());
		message.setParentId(father.getId());
		message.setDomainInfo(child);
		message.getRouteNames().add(child.getServerInfo().getRouterName());
		message.setDeltaType(DeltaType.ADD_SUB_DOMAIN);
		return message;
	}

	/**
	 * 根据子节点生成添加域消息
	 *
	 * @param father
	 * @param child
	 * @return
	 */
	public static DeltaMessage addDomainMessByChild(DomainInfo father,
			DomainInfo child) {
		// Mirror of the father variant: the parent's domain travels with ADD_PARENT_DOMAIN, and
		// the parent's router is excluded.
		DomainDeltaMessage message = new DomainDeltaMessage();
		message.setId(child.getId());
		message.setParentId(father.getId());
		message.setDomainInfo(father);
		message.getRouteNames().add(father.getServerInfo().getRouterName());
		message.setDeltaType(DeltaType.ADD_PARENT_DOMAIN);
		return message;
	}

	/**
	 * 根据父节点生成删除域消息
	 *
	 * @param father
	 * @param child
	 * @return
	 */
	public static DeltaMessage delDomainMessByFather(DomainInfo father,
			DomainInfo child) {
		// No domain object is set; the receiver removes by parent and child ID alone.
		DomainDeltaMessage message = new DomainDeltaMessage();
		message.setId(child.getId());
		message.setParentId(father.getId());
		message.getRouteNames().add(child.getServerInfo().getRouterName());
		message.setDeltaType(DeltaType.DELETE_SUB_DOMAIN);
		return message;
	}

	/**
	 * 根据子节点生成删除域消息
	 *
	 * @param father
	 * @param child
	 * @return
	 */
	public static DeltaMessage delDomainMessByChild(DomainInfo father,
			DomainInfo child) {
		DomainDeltaMessage message = new DomainDeltaMessage();
		message.setId(child.getId());
		message.setParentId(father.getId());
		message.getRouteNames().add(father.getServerInfo().getRouterName());
		message.setDeltaType(DeltaType.DELETE_PARENT_DOMAIN);
		return message;
	}

	/**
	 * 根据父节点生成加入代理消息
	 *
	 * @param father
	 * @param agentInfo
	 * @return
	 */
	public static DeltaMessage addAgentMessByFather(DomainInfo father,
			AgentInfo agentInfo) {
		// Agent changes seen from the parent use AgentDeltaMessage, which synAgentInfo handles;
		// the agent's router is excluded.
		AgentDeltaMessage message = new AgentDeltaMessage();
		message.setId(agentInfo.getId());
		message.setParentId(father.getId());
		message.setAgentInfo(agentInfo);
		message.getRouteNames().add(agentInfo.getRouterName());
		message.setDeltaType(DeltaType.ADD_AGENT);
		return message;
	}

	/**
	 * 根据代理节点生成代理加入消息
	 *
	 * @param father
	 * @param agent
	 * @return
	 */
	public static DeltaMessage addAgentMessByAgent(DomainInfo father,
			AgentInfo agent) {
		// Agent-side changes use DomainDeltaMessage with ADD_SERVER, so DeltaMessageHandler
		// handles them in synDomainInfo; the agent ID goes in as the ID and the parent domain as
		// the domain info.
		DomainDeltaMessage message = new DomainDeltaMessage();
		message.setId(agent.getId());
		message.setParentId(father.getId());
		message.setDomainInfo(father);
		message.getRouteNames().add(father.getServerInfo().getRouterName());
		message.setDeltaType(DeltaType.ADD_SERVER);
		return message;
	}

	/**
	 * 根据父节点生成删除代理消息
	 *
	 * @param father
	 * @param agentInfo
	 * @return
	 */
	public static DeltaMessage delAgentMessByFather(DomainInfo father,
			AgentInfo agentInfo) {
		AgentDeltaMessage message = new AgentDeltaMessage();
		message.setId(agentInfo.getId());
		message.setParentId(father.getId());
		message.getRouteNames().add(agentInfo.getRouterName());
		message.setDeltaType(DeltaType.DELETE_AGENT);
		return message;
	}

	/**
	 * 根据代理节点生成代理/服务器删除消息
	 *
	 * @param father
	 * @param agent
	 * @return
	 */
	public static DeltaMessage delAgentMessByAgent(DomainInfo father,
			AgentInfo agent) {
		// The ID is the agent's own, which a receiving agent compares with its local node ID
		// before leaving the domain.
		DomainDeltaMessage message = new DomainDeltaMessage();
		message.setId(agent.getId());
		message.setParentId(father.getId());
		message.getRouteNames().add(father.getServerInfo().getRouterName());
		message.setDeltaType(DeltaType.DELETE_SERVER);
		return message;
	}

	public static SynRequestMessage createSynRequestMessage(
			AbstractNodeInfo nodeInfo) {
		// Carries only the requesting node's router name and ID.
		SynRequestMessage message = new SynRequestMessage(
				nodeInfo.getRouterName(), nodeInfo.getId());
		return message;
	}

	public static SynResponseMessage createSynResponseMessage(
			DomainInfo domainInfo, AbstractNodeInfo nodeInfo) {
		// The response pairs the domain with its own ID and the ID of the given node.
		SynResponseMessage message = new SynResponseMessage(domainInfo,
				domainInfo.getId(), nodeInfo.getId());
		return message;
	}

	/**
	 * 生成NodeInfoDeltaMessage消息。
	 * 
	 * @param nodeInfo
	 * @param deltaType
	 * @param productType
	 * @return
	 */
	public static NodeInfoDeltaMessage createNodeInfoDeltaMessage(
			final AbstractNodeInfo nodeInfo, DeltaType deltaType,
			ProductType productType) {
		// No route names are seeded here, unlike the other delta factories.
		NodeInfoDeltaMessage nodeInfoDeltaMessage = new NodeInfoDeltaMessage();
		nodeInfoDeltaMessage.setDeltaType(deltaType);
		nodeInfoDeltaMessage.setId(nodeInfo.getId());
		nodeInfoDeltaMessage.setNodeInfo(nodeInfo);
		nodeInfoDeltaMessage.setProductType(productType);
		return nodeInfoDeltaMessage;
	}
}
