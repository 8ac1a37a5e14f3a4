/*
 * Serializable row model for SR_AGENT: an agent service links by wsId to the service it proxies,
 * by userId to the user who registered it, and by routeName to its node. Every field is a String
 * that starts null, and the accessors neither check nor convert values, so column rules such as
 * required keys are not enforced here.
 */
package com.fensalor.esb.base.sr.model.agent;

import java.io.Serializable;

/**
 * 服务注册库中的代理信息, 对应表 SR_AGENT.
 */
public class AgentInfo implements Serializable {

	private static final long serialVersionUID = 709967220504406572L;

	/**
	 * 代理服务的id (AGENT_ID)
	 */
	private String id;

	/**
	 * 被代理的原服务id (WS_ID)
	 */
	private String wsId;

	/**
	 * 注册代理的用户id (USER_ID)
	 */
	private String userId;

	/**
	 * 代理服务所在节点的路由名 (ROUTE_NAME)
	 */
	private String routeName;

	/**
	 * 代理服务的名字 (AGENT_SERVICE_NAME)
	 */
	private String agentServiceName;

	/**
	 * 描述 (DESCRIPTION)
	 */
	private String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Id of the proxied original service, not this agent's own id, which getId returns.
	 */
	public String getWsId() {
		return wsId;
	}

	public void setWsId(String wsId) {
		this.wsId = wsId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRouteName() {
		return routeName;
	}

	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

	public String getAgentServiceName() {
		return agentServiceName;
	}

	public void setAgentServiceName(String agentServiceName) {
		this.agentServiceName = agentServiceName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
