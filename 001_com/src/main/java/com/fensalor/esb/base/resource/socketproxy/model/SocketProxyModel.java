/*
 * Collects the settings shared by both socket proxy roles: an ID and name, a port, the names of
 * the request and reply queues, and a run status. The class is abstract and has no root element of
 * its own. Each concrete subclass supplies its own root element and adds its own settings. JAXB
 * writes the inherited getters as child elements of that root.
 */
package com.fensalor.esb.base.resource.socketproxy.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;

/**
 * Socket代理的公共配置。服务端（SocketServerModel）在本地端口接收Socket数据并经请求队列转发，
 * 客户端（SocketClientModel）从请求队列取消息发往目标地址；应答经应答队列返回。
 */
public abstract class SocketProxyModel implements Serializable {

	private static final long serialVersionUID = -7309471859274316015L;

	/**
	 * 代理ID
	 */
	private String id;

	/**
	 * 代理名称
	 */
	private String name;

	/**
	 * 端口：服务端为监听端口，客户端为目标端口
	 */
	private int port;

	/**
	 * 请求消息所用的队列
	 */
	private String requestQueue;

	/**
	 * 应答消息所用的队列
	 */
	private String replyQueue;

	/**
	 * 运行状态
	 */
	private OperationStatus status = OperationStatus.INITIAL;

	@XmlElement(name = "id")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@XmlElement(name = "name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * A primitive int with no range check. An unset port reads as 0.
	 */
	@XmlElement(name = "port")
	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	@XmlElement(name = "requestQueue")
	public String getRequestQueue() {
		return requestQueue;
	}

	public void setRequestQueue(String requestQueue) {
		this.requestQueue = requestQueue;
	}

	@XmlElement(name = "replyQueue")
	public String getReplyQueue() {
		return replyQueue;
	}

	public void setReplyQueue(String replyQueue) {
		this.replyQueue = replyQueue;
	}

	/**
	 * The field starts as INITIAL, so a proxy that was never run still reports a status rather
	 * than null.
	 */
	@XmlElement(name = "status")
	public OperationStatus getStatus() {
		return status;
	}

	public void setStatus(OperationStatus status) {
		this.status = status;
	}
}
