/*
 * Kinds of web service, each carrying a Chinese display label that getDesc returns.
 */
package com.fensalor.esb.base.resource.ws.model;

public enum WebServiceType {
	PROCESS("自定义"), AGENT("SR服务代理"), ADAPTER("外部服务适配"),DB("数据库服务");
	
	private String desc;
	
	
	public String getDesc() {
		return desc;
	}
	private WebServiceType(String desc){
		this.desc = desc;
	}
}
