/*
 * An abstract base that holds the settings every adapter shares, mapped by JAXB through the
 * annotated getters. Subclasses add their own settings and read ip and port directly as protected
 * fields.
 */
package com.fensalor.esb.base.resource.adapter.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;

/**
 * 适配器的公共配置信息：标识、名称、所在目录以及目标服务器的地址和端口。
 */
public abstract class AdapterBaseInfo implements Serializable {

	private static final long serialVersionUID = 2958041357312646077L;

	private String id;

	private String name;

	/**
	 * 适配器所在的目录路径
	 */
	private String categoryPath;

	/**
	 * 目标服务器地址，子类直接用于拼接URL
	 */
	protected String ip;

	/**
	 * 目标服务器端口
	 */
	protected int port;

	@XmlElement
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@XmlElement
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlElement
	public String getCategoryPath() {
		return categoryPath;
	}

	public void setCategoryPath(String categoryPath) {
		this.categoryPath = categoryPath;
	}

	@XmlElement
	public String getIp() {
		return ip;
	}

	/**
	 * Stored as given, with no format check.
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * An int, so it reads 0 until set; no range check is made.
	 */
	@XmlElement
	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
