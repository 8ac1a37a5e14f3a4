/*
 * Serializable snapshot of one runtime server: its id, name and address, its main or standby role,
 * its connection state and times, and the names of its deployed processes and web services. The
 * setters keep the given Date and Set objects by reference, so those fields share state with the
 * caller.
 */
package com.fensalor.esb.base.control.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * 运行服务器信息: taken by the control centre from a runtime-server proxy (id, name, address,
 * main/standby, connection state and times, deployed processes and web services).
 */
public class RuntimeServerInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 运行服务器ID */
	private int id;
	/** 运行服务器名称 */
	private String name;
	private String ip;
	/**
	 * Stays 0 until set.
	 */
	private int port;
	/** 是否主运行服务器 */
	private boolean main;
	/** 是否已连接 */
	private boolean connected;
	/**
	 * Date is mutable and stored by reference, so changing the passed Date afterwards changes this
	 * record as well.
	 */
	private Date createTime;
	private Date lastConnectTime;
	/** 已部署的流程 */
	private Set<String> processes = new HashSet<String>();
	/** 已部署的Web服务 */
	private Set<String> webservices = new HashSet<String>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isMain() {
		return main;
	}

	public void setMain(boolean main) {
		this.main = main;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getLastConnectTime() {
		return lastConnectTime;
	}

	public void setLastConnectTime(Date lastConnectTime) {
		this.lastConnectTime = lastConnectTime;
	}

	/**
	 * Returns the live set, not a copy, so names added through it update this record. HashSet
	 * drops duplicate names and keeps no order.
	 */
	public Set<String> getProcesses() {
		return processes;
	}

	/**
	 * Accepts null, which replaces the default empty set, and getProcesses then returns null.
	 */
	public void setProcesses(Set<String> processes) {
		this.processes = processes;
	}

	/**
	 * Like getProcesses, this returns the live HashSet itself.
	 */
	public Set<String> getWebservices() {
		return webservices;
	}

	public void setWebservices(Set<String> webservices) {
		this.webservices = webservices;
	}
}
