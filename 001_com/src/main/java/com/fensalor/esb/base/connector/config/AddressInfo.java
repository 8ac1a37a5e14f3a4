/*
 * Serializable holder of a load balancer's external IP, plain port and secure port. Because the
 * ports are strings, any text, empty or null is stored unchecked, and a caller needing a number
 * must parse it.
 */
package com.fensalor.esb.base.connector.config;

import java.io.Serializable;

/**
 * AddressInfo：<br>
 * 负载均衡服务器对外的地址 (ip、端口、安全端口), as returned by ILoadBalancerManager.getLBAddressInfo().
 * The ports are kept as text.
 */
public class AddressInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ip;

	private String port;

	private String securePort;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getSecurePort() {
		return securePort;
	}

	public void setSecurePort(String securePort) {
		this.securePort = securePort;
	}
}
