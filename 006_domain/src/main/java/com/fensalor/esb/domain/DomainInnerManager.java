/*
 * Attaches the local node to a parent domain, or detaches it, either as a child domain or as an
 * agent. Each method builds a delta message and passes it to the AMQ message manager held by
 * DomainService. Local state is read and the message handled while holding a lock on the
 * DomainService class, so these steps don't interleave with other code that locks the same class.
 * The add methods read local state again after handling so the returned value reflects the handled
 * message. The parent-domain event is logged after the lock is released.
 */
package com.fensalor.esb.domain;

import com.fensalor.esb.base.domain.IDomainInnerManager;
import com.fensalor.esb.base.domain.model.AgentInfo;
import com.fensalor.esb.base.domain.model.DomainInfo;
import com.fensalor.esb.base.domain.model.delta.DeltaMessage;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.log.DomainType;
import com.fensalor.esb.base.mq.IAMQMessageManager;
import com.fensalor.esb.domain.handler.MessageFactory;
import com.fensalor.esb.domain.log.ESBDomainLogger;

public class DomainInnerManager implements IDomainInnerManager {

	@Override
	public DomainInfo notifyChildDomainAdd(DomainInfo globalDomainInfo, String routerName) throws ESBException {

		DomainInfo fatherDomainInfo = DomainOperator.findDomainByRouterName(globalDomainInfo, routerName);
		DomainInfo localDomain = null;
		synchronized (DomainService.class) {
			localDomain = DomainService.getInstance().getLocalDomainInfo();
			DeltaMessage mess = MessageFactory.addDomainMessByChild(fatherDomainInfo, localDomain);
			handler(mess);
			// The domain is read again rather than reusing the earlier reference, so any local
			// domain replaced while the message was handled is what the caller receives.
			localDomain = DomainService.getInstance().getLocalDomainInfo();
		}
		ESBDomainLogger.log(DomainType.ADD_PARENT_DOMAIN, fatherDomainInfo, fatherDomainInfo.getServerInfo(), "");

		return localDomain;
	}

	@Override
	public void notityChildDomainDel() throws ESBException {
		// The parent is taken from the local domain's current parent, read before the lock, not
		// looked up by router name as in the add path.
		DomainInfo fatherDomainInfo = DomainService.getInstance().getLocalDomainInfo().getParentDomain();
		synchronized (DomainService.class) {
			DomainInfo localDomain = DomainService.getInstance().getLocalDomainInfo();
			DeltaMessage mess = MessageFactory.delDomainMessByChild(fatherDomainInfo, localDomain);
			handler(mess);
		}
		ESBDomainLogger.log(DomainType.DELETE_PARENT_DOMAIN, fatherDomainInfo, fatherDomainInfo.getServerInfo(), "");
	}

	@Override
	public AgentInfo notifyAgentAdd(DomainInfo globalDomainInfo, String routerName) throws ESBException {

		DomainInfo fatherDomainInfo = DomainOperator.findDomainByRouterName(globalDomainInfo, routerName);
		AgentInfo agentInfo = null;
		synchronized (DomainService.class) {
			agentInfo = (AgentInfo) DomainService.getInstance().getLocalNodeInfo();
			DeltaMessage mess = MessageFactory.addAgentMessByAgent(fatherDomainInfo, agentInfo);
			handler(mess);
			// The node is read again after handling, as in the child-domain add, so the caller
			// gets the agent state left by the message.
			agentInfo = (AgentInfo) DomainService.getInstance().getLocalNodeInfo();
		}
		// Agent joins are logged under the same event type as child-domain joins.
		ESBDomainLogger.log(DomainType.ADD_PARENT_DOMAIN, fatherDomainInfo, fatherDomainInfo.getServerInfo(), "");

		return agentInfo;
	}

	@Override
	public void notifyAgentDel() throws ESBException {
		DomainInfo fatherDomainInfo = null;
		AgentInfo agent = null;
		synchronized (DomainService.class) {
			// For an agent, the parent it leaves is the local domain itself, not that domain's
			// parent.
			fatherDomainInfo = DomainService.getInstance().getLocalDomainInfo();
			agent = (AgentInfo) DomainService.getInstance().getLocalNodeInfo();
			DeltaMessage mess = MessageFactory.delAgentMessByAgent(fatherDomainInfo, agent);
			handler(mess);
		}

		ESBDomainLogger.log(DomainType.DELETE_PARENT_DOMAIN, fatherDomainInfo, fatherDomainInfo.getServerInfo(), "");
	}

	/**
	 * All four notifications pass through this one hand-off, and exceptions from the manager reach
	 * the caller unchanged.
	 */
	private void handler(Object message) throws ESBException {
		IAMQMessageManager manager = DomainService.getInstance().getAMQMessageManager();
		manager.handle(message);
	}
}
