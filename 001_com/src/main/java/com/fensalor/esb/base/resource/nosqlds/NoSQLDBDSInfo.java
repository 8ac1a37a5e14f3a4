/*
 * Abstract base for the connection details that NoSQL data source types share: name, address, port
 * and optional password authentication. Each is exposed to JAXB through an @XmlElement with no
 * name, so each element is named after its property.
 */
package com.fensalor.esb.base.resource.nosqlds;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;

/**
 * NoSQL数据源（Redis、MongoDB）的公共连接信息
 */
public abstract class NoSQLDBDSInfo implements Serializable {

	private static final long serialVersionUID = -6402159716390142371L;

	/**
	 * 数据源名称，唯一标识
	 */
	private String name;

	/**
	 * 服务器地址
	 */
	private String ip;

	/**
	 * 服务器端口，-1表示未设置
	 */
	private int port = -1;

	/**
	 * 是否需要鉴权
	 */
	private boolean auth;

	/**
	 * 鉴权密码
	 */
	private String password;

	@XmlElement
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlElement
	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * Starts at -1, so a value of -1 means the port was never set and must not be used as a real
	 * port.
	 */
	@XmlElement
	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * The element for this boolean is named auth, taken from the is-getter.
	 */
	@XmlElement
	public boolean isAuth() {
		return auth;
	}

	public void setAuth(boolean auth) {
		this.auth = auth;
	}

	@XmlElement
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
