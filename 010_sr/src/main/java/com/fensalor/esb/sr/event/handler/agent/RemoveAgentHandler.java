/*
 * Removes the agent whose id the event carries, through the local AgentManager, inside the inner
 * login session that SREventHandler opens around process.
 */
package com.fensalor.esb.sr.event.handler.agent;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.sr.AgentManager;
import com.fensalor.esb.base.sr.event.agent.RemoveAgentEvent;
import com.fensalor.esb.sr.event.handler.SREventHandler;

public class RemoveAgentHandler extends SREventHandler<RemoveAgentEvent>{
	@Override
	protected void process(RemoveAgentEvent event) throws SRException {
		AgentManager agentManager = CommInvoker.getLocalService(AgentManager.class);
		agentManager.removeAgent(event.getAgentId());
	}

}
