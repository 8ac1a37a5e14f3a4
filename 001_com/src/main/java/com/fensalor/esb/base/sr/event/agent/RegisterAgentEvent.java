/*
 * Event carrying one AgentInfo for an agent registration; the field starts null, and the accessors
 * store and return the same object without copying it.
 */
package com.fensalor.esb.base.sr.event.agent;

import com.fensalor.esb.base.communication.event.Event;
import com.fensalor.esb.base.sr.model.agent.AgentInfo;

/**
 * 代理注册事件
 *
 */
public class RegisterAgentEvent implements Event {
	private static final long serialVersionUID = 8281388538911101846L;
	
	/**
	 * 代理信息
	 */
	private AgentInfo agentInfo;

	public AgentInfo getAgentInfo() {
		return agentInfo;
	}

	public void setAgentInfo(AgentInfo agentInfo) {
		this.agentInfo = agentInfo;
	}

}
