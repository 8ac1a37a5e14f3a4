package com.fensalor.esb.base.connector.config;

import java.io.Serializable;

/**
 * AddressConfig：<br>
 * 远程ESB服务端的地址配置 (connector.xml 中的 mq、configuration-server、control-server、
 * load-balancer 等元素). A local address (isLocal) is served in process and has no host or port.
 */
public class AddressConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 是否本地 */
	private boolean local;

	/** 主机地址 */
	private String host;

	/** 端口 */
	private int port;

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Key of the pooled communication client of this address (InterfaceManager): "host:port",
	 * or "local" for a local address.
	 */
	public String getKey() {
		if (local) {
			return "local";
		}
		return host + ":" + port;
	}

	@Override
	public String toString() {
		return getKey();
	}
}
