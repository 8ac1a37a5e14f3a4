package com.fensalor.esb.base.connector.config;

/**
 * RuntimeServerAddressConfig：<br>
 * 运行应用服务器的地址配置 (connector.xml 中 runtime-servers 下的 main / standby 元素),
 * adding the server's id and name to the address.
 */
public class RuntimeServerAddressConfig extends AddressConfig {

	private static final long serialVersionUID = 1L;

	/** 运行服务器ID */
	private int id;

	/** 运行服务器名称 */
	private String name;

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
}
