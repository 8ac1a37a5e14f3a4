/*
 * Event naming, by id only, the agent service to remove; the id starts null until set and is
 * passed through unchanged.
 */
package com.fensalor.esb.base.sr.event.agent;

import com.fensalor.esb.base.communication.event.Event;

/**
 * 代理删除事件
 *
 */
public class RemoveAgentEvent implements Event {
	private static final long serialVersionUID = -2232978990440098802L;
	
	/**
	 * 代理服务的id
	 */
	private String agentId;

	public String getAgentId() {
		return agentId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

}
