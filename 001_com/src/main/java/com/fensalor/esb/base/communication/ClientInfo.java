/*
 * Describes the client behind a request: transport type, route name, server and client addresses,
 * client port, and optionally the source node's id and name. Every value is set in a constructor
 * and there are no setters. CommContext keeps one instance per thread.
 */
package com.fensalor.esb.base.communication;

/**
 * 客户端信息
 */
public class ClientInfo {

	/**
	 * 客户端类型
	 */
	private ClientType clientType;

	/**
	 * 客户端路由名字
	 */
	private String routeName;

	/**
	 * 服务器ip地址
	 */
	private String serverIp;

	/**
	 * 客户端ip地址
	 */
	private String clientIp;

	/**
	 * 客户端端口号
	 */
	private int clientPort = 0;

	/**
	 * 源节点id
	 */
	private String sourceNodeId = null;

	/**
	 * 源节点名字
	 */
	private String sourceNodeName = null;

	/**
	 * With this constructor, the source node id and name stay null.
	 */
	public ClientInfo(ClientType clientType, String routeName,
			String serverIp, String clientIp, int clientPort) {
		this.clientType = clientType;
		this.routeName = routeName;
		this.serverIp = serverIp;
		this.clientIp = clientIp;
		this.clientPort = clientPort;
	}

	public ClientInfo(ClientType clientType, String routeName,
			String serverIp, String clientIp, int clientPort,
			String sourceNodeId, String sourceNodeName) {
		this.clientType = clientType;
		this.routeName = routeName;
		this.serverIp = serverIp;
		this.clientIp = clientIp;
		this.clientPort = clientPort;
		this.sourceNodeId = sourceNodeId;
		this.sourceNodeName = sourceNodeName;
	}

	public ClientType getClientType() {
		return clientType;
	}

	public String getRouteName() {
		return routeName;
	}

	public String getServerIp() {
		return serverIp;
	}

	public String getClientIp() {
		return clientIp;
	}

	public int getClientPort() {
		return clientPort;
	}

	public String getSourceNodeId() {
		return sourceNodeId;
	}

	public String getSourceNodeName() {
		return sourceNodeName;
	}
	
}
