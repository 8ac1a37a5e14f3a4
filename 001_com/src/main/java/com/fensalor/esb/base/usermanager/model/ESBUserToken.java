/*
 * Holds the identity of one console login as a mutable bean. Each field is read and written only
 * through its own getter and setter, with no checks, so any value, including null, is stored as
 * given.
 */
package com.fensalor.esb.base.usermanager.model;

import com.fensalor.esb.base.communication.UserToken;

/**
 * 控制台用户登录后的用户标识: the session and user of the login, the client's address and the
 * domain and node the user logged in to (IUserLoginManager.login).
 */
public class ESBUserToken implements UserToken {

	private static final long serialVersionUID = 1L;

	/** 登录会话ID */
	private String sessionId;

	/** 用户名 */
	private String userName;

	/** 客户端IP */
	private String ip;

	/** 客户端端口 */
	private int port;

	/** 登录节点所在域的ID */
	private String domainID;

	/** 登录节点所在域的名称 */
	private String domainName;

	/** 登录节点的ID */
	private String nodeID;

	/** 登录节点的路由名 */
	private String routerName;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * The port is a primitive int, so a token whose port was never set reports 0, not null.
	 */
	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getDomainID() {
		return domainID;
	}

	public void setDomainID(String domainID) {
		this.domainID = domainID;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getNodeID() {
		return nodeID;
	}

	public void setNodeID(String nodeID) {
		this.nodeID = nodeID;
	}

	public String getRouterName() {
		return routerName;
	}

	public void setRouterName(String routerName) {
		this.routerName = routerName;
	}
}
