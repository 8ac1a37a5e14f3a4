/*
 * Serializable record of a management or load-balancing server as the control centre shows it: IP,
 * port, name and a connected flag. A class of the same simple name in common.model holds router
 * names instead, so imports must choose the right package.
 */
package com.fensalor.esb.base.control.model;

import java.io.Serializable;

/**
 * 控制中心所显示的服务器信息 (管理服务器、负载均衡服务器): address, name and whether it is
 * connected.
 */
public class ServerInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 服务器IP */
	private String serverIp;
	/** 服务器端口 */
	private int serverPort;
	/** 服务器名称 */
	private String serverName;
	/** 是否已连接 */
	private boolean serverConnectStatus;

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public boolean isServerConnectStatus() {
		return serverConnectStatus;
	}

	public void setServerConnectStatus(boolean serverConnectStatus) {
		this.serverConnectStatus = serverConnectStatus;
	}
}
