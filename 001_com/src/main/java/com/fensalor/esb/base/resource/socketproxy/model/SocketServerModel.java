/*
 * Adds a timeout in milliseconds to the common socket proxy settings for the server side of the
 * proxy; it maps to a socketServer element.
 */
package com.fensalor.esb.base.resource.socketproxy.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Socket代理服务端：监听本地端口，把收到的数据发到请求队列，并从应答队列取回应答。
 */
@XmlRootElement(name = "socketServer")
public class SocketServerModel extends SocketProxyModel {

	private static final long serialVersionUID = 4412085962338560710L;

	/**
	 * Socket读超时及所发消息的存活时间(毫秒)
	 */
	private int timeout;

	/**
	 * An unset timeout is 0. The value is stored as given without a check.
	 */
	@XmlElement(name = "timeout")
	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
