/*
 * Adds the target host to the common socket proxy settings, so together with the inherited port it
 * says where a client proxy connects; it maps to a socketClient element.
 */
package com.fensalor.esb.base.resource.socketproxy.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Socket代理客户端：从请求队列取消息，发往目标地址，并把应答放入应答队列。
 */
@XmlRootElement(name = "socketClient")
public class SocketClientModel extends SocketProxyModel {

	private static final long serialVersionUID = -2071586254417830902L;

	/**
	 * 目标服务器地址
	 */
	private String ip;

	/**
	 * The address is stored as text and is not checked or resolved here.
	 */
	@XmlElement(name = "ip")
	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
}
