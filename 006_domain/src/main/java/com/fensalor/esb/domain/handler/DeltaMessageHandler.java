/*
 * Applies incoming domain and agent delta messages to the local domain tree through
 * DomainOperator. handle routes a DomainDeltaMessage to synDomainInfo and an AgentDeltaMessage to
 * synAgentInfo, and any other object is ignored. Each of those methods switches on the delta type
 * and calls the matching add or remove operation. Failures surface as an ESBException with the
 * DOMAIN code.
 */
package com.fensalor.esb.domain.handler;

import com.fensalor.esb.base.domain.model.AbstractNodeInfo;
import com.fensalor.esb.base.domain.model.AgentInfo;
import com.fensalor.esb.base.domain.model.DomainInfo;
import com.fensalor.esb.base.domain.model.delta.AgentDeltaMessage;
import com.fensalor.esb.base.domain.model.delta.DeltaType;
import com.fensalor.esb.base.domain.model.delta.DomainDeltaMessage;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.mq.AMQMessageHandler;
import com.fensalor.esb.domain.DomainOperator;
import com.fensalor.esb.domain.DomainService;
import com.fensalor.logging.Logger;

/**
 * 接收一般域协同、删除、添加等操作增量消息
 *
 */

public class DeltaMessageHandler extends AMQMessageHandler {

	private static Logger logger = Logger.getLogger(DeltaMessageHandler.class
			.getName());

	@Override
	public void handle(Object obj) throws ESBException {
		try {
			if (obj instanceof DomainDeltaMessage) {
				synDomainInfo((DomainDeltaMessage) obj);
			} else if (obj instanceof AgentDeltaMessage) {
				synAgentInfo((AgentDeltaMessage) obj);
			}
		} catch (ESBException e) {
			// Rewraps the error so callers see a DOMAIN-coded exception with the original as its
			// cause.
			throw new ESBException(ExceptionCode.DOMAIN, "域处理出错", e);
		}
	}

	/**
	 * 根据域增量消息处理本地域信息
	 *
	 * 同步域信息类型 ADD_PARENT_DOMAIN, // 添加父域 ADD_SUB_DOMAIN, // 添加子域
	 * DELETE_PARENT_DOMAIN, // 删除父域 DELETE_SUB_DOMAIN, // 删除子域 UPDATE, // 域信息更新
	 * ADD_SERVER, // 增加服务器 DELETE_SERVER // 删除服务器
	 *
	 * @param message
	 * @throws ESBException
	 */
	private void synDomainInfo(DomainDeltaMessage message) throws ESBException {
		DeltaType deltaType = message.getDeltaType();
		DomainInfo father = null;
		switch (deltaType) {
		case ADD_PARENT_DOMAIN: // 添加父域
			// The parent is looked up inside the domain tree carried by the message, then passed
			// with the local global domain to addFatherDomain.
			father = DomainOperator.findDomainByDomainId(
					message.getDomainInfo(), message.getParentId());
			DomainOperator.addFatherDomain(father, DomainService.getInstance()
					.getGlobalDomainInfo());
			break;
		case ADD_SUB_DOMAIN: // 添加子域

			// Here the parent is looked up in the local global tree instead, and the domain from
			// the message is added under it as a child.
			father = DomainOperator.findDomainByDomainId(DomainService
					.getInstance().getGlobalDomainInfo(), message.getParentId());
			DomainOperator.addChildDomain(father, message.getDomainInfo());
			break;
		case DELETE_PARENT_DOMAIN: // 删除父域
			DomainOperator.removeFatherDomain(message.getParentId(),
					message.getId());
			break;
		case DELETE_SUB_DOMAIN: // 删除子域
			DomainOperator.removeChildDomain(message.getParentId(),
					message.getId());
			break;
		case UPDATE: // 节点更新
			// UPDATE is accepted but changes nothing.
			break;
		case ADD_SERVER: // 增加服务器
			// Messages built by MessageFactory.addAgentMessByAgent carry the parent domain itself
			// and its ID, so the lookup is by that ID within that tree.
			DomainInfo domain = DomainOperator.findDomainByDomainId(
					message.getDomainInfo(), message.getParentId());
			DomainOperator.addAgentDomain(domain);

			break;
		case DELETE_SERVER: // 删除服务器，特指服务器移出代理域
			AbstractNodeInfo nodeInfo = DomainService.getInstance()
					.getLocalNodeInfo();
			// Only an agent node whose own ID equals the message ID leaves its domain; a mismatch
			// or a non-agent node is only logged.
			if (nodeInfo instanceof AgentInfo) { // 本节点是代理服务器

				if (nodeInfo.getId().equals(message.getId())) {
					DomainOperator.removeAgentDomain();
				} else {
					logger.warning("本代理节点(" + nodeInfo.getId()
							+ ")与消息携带的代理节点ID(" + message.getId()
							+ ")不一样，不能移除出域");
				}
			} else {
				logger.warning("服务器节点不能移除出域");
			}
			break;
		default:
			logger.debug("未处理域增量类型：" + deltaType);
			break;
		}
	}

	/**
	 * 同步代理信息 ： 增加代理，删除代理
	 *
	 * @param message
	 * @throws ESBException
	 */
	private void synAgentInfo(AgentDeltaMessage message) throws ESBException {
		DeltaType deltaType = message.getDeltaType();
		switch (deltaType) {
		case ADD_AGENT: // 增加代理
			// Parent ID and agent come from messages built by MessageFactory.addAgentMessByFather
			// or delAgentMessByFather.
			DomainOperator.addAgent(message.getParentId(),
					message.getAgentInfo());
			break;
		case DELETE_AGENT: // 删除代理
			DomainOperator.removeAgent(message.getParentId(), message.getId());
			break;
		default:
			logger.debug("未处理代理增量类型：" + deltaType);
			break;
		}
	}

}
