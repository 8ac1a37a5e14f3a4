/*
 * Applies link deltas that name a source domain and a target domain or agent, and decides how to
 * wire them into the local tree from which side is already known locally. handle ignores other
 * objects, looks the source up by ID, and passes the result to one private method per delta type.
 * A null source means the source domain was not found locally.
 */
package com.fensalor.esb.domain.handler;

import com.fensalor.esb.base.domain.model.AgentInfo;
import com.fensalor.esb.base.domain.model.DomainInfo;
import com.fensalor.esb.base.domain.model.delta.DomainLinkDeltaMessage;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.mq.AMQMessageHandler;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.domain.DomainOperator;
import com.fensalor.esb.domain.DomainService;

/**
 * 接收域链路增加、删除消息
 * 
 */
public class DomainLinkMessageHandler extends AMQMessageHandler {

	@Override
	public void handle(Object obj) throws ESBException {
		if (!(obj instanceof DomainLinkDeltaMessage)) {
			return;
		}
		DomainLinkDeltaMessage domainLinkDeltaMessage = (DomainLinkDeltaMessage) obj;
		DomainInfo sourceDomainInfo = DomainOperator
				.findDomainByDomainId(domainLinkDeltaMessage
						.getSourceDomainInfo().getId());
		switch (domainLinkDeltaMessage.getDeltaType()) {
		case ADD_SERVER:
			addServer(domainLinkDeltaMessage, sourceDomainInfo);
			break;
		case DELETE_SERVER:
			deleteServer(domainLinkDeltaMessage, sourceDomainInfo);
			break;
		case ADD_AGENT:
			addAgent(domainLinkDeltaMessage, sourceDomainInfo);
			break;
		case DELETE_AGENT:
			deleteAgent(domainLinkDeltaMessage, sourceDomainInfo);
			break;
		default:
			break;
		}
	}

	private void addServer(DomainLinkDeltaMessage domainLinkDeltaMessage,
			DomainInfo sourceDomainInfo) throws ESBException {

		// If the source is known locally, the target becomes its child. Otherwise, if the target
		// is known, the message's own source becomes its father. If neither is known, nothing
		// changes.
		if (sourceDomainInfo != null) {
			DomainOperator.addChildDomain(sourceDomainInfo,
					domainLinkDeltaMessage.getTargetDomainInfo());
		} else {
			DomainInfo targetDomainInfo = DomainOperator
					.findDomainByDomainId(domainLinkDeltaMessage
							.getTargetDomainInfo().getId());
			if (targetDomainInfo != null) {
				sourceDomainInfo = domainLinkDeltaMessage.getSourceDomainInfo();
				DomainOperator.addFatherDomain(sourceDomainInfo,
						targetDomainInfo);
			}
		}

	}

	private void deleteServer(DomainLinkDeltaMessage domainLinkDeltaMessage,
			DomainInfo sourceDomainInfo) throws ESBException {
		// Only removes when the source is known locally; otherwise the message has no effect.
		if (sourceDomainInfo != null) {
			DomainInfo targetDomainInfo = domainLinkDeltaMessage
					.getTargetDomainInfo();
			DomainOperator.removeChildDomain(sourceDomainInfo.getId(),
					targetDomainInfo.getId());
		}
	}

	private void addAgent(DomainLinkDeltaMessage domainLinkDeltaMessage,
			DomainInfo sourceDomainInfo) throws ESBException {
		// Looked up before branching, but only consulted when the source is unknown.
		AgentInfo agentInfo = (AgentInfo) DomainOperator
				.findNodeByNodeId(domainLinkDeltaMessage.getTargetAgentInfo()
						.getId());
		if (sourceDomainInfo != null) {
			DomainOperator.addAgent(sourceDomainInfo,
					domainLinkDeltaMessage.getTargetAgentInfo());
		} else {

			// With an unknown source, the local node joins the message's source domain as its
			// agent domain only if the target agent is known locally and the local domain ID is
			// null or empty.
			if (agentInfo != null
					&& StringUtil.isNullOrEmpty(DomainService.getInstance()
							.getLocalDomainInfo().getId())) {
				DomainInfo parentDomainInfo = domainLinkDeltaMessage
						.getSourceDomainInfo();
				DomainOperator.addAgentDomain(parentDomainInfo);
			}
		}
	}

	private void deleteAgent(DomainLinkDeltaMessage domainLinkDeltaMessage,
			DomainInfo sourceDomainInfo) throws ESBException {
		if (sourceDomainInfo != null) {
			DomainOperator.removeAgent(sourceDomainInfo.getId(),
					domainLinkDeltaMessage.getTargetAgentInfo().getId());
		}

	}

}
