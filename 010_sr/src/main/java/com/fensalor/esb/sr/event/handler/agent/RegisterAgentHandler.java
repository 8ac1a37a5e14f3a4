/*
 * Registers the agent carried by the event with the local AgentManager, inside the inner login
 * session that SREventHandler opens around process.
 */
package com.fensalor.esb.sr.event.handler.agent;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.sr.AgentManager;
import com.fensalor.esb.base.sr.event.agent.RegisterAgentEvent;
import com.fensalor.esb.sr.event.handler.SREventHandler;

public class RegisterAgentHandler extends SREventHandler<RegisterAgentEvent>{
	@Override
	protected void process(RegisterAgentEvent event) throws SRException {
		AgentManager agentManager = CommInvoker.getLocalService(AgentManager.class);
		agentManager.registerAgent(event.getAgentInfo());
	}

}
