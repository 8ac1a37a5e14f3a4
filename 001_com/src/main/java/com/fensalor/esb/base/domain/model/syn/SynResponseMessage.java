/*
 * Serializable carrier for a synchronous response, holding the responding domain, its ID and a
 * node ID. The three-argument constructor sets all of them and the no-argument one leaves them
 * null; only the node ID can be changed afterwards.
 */
package com.fensalor.esb.base.domain.model.syn;

import com.fensalor.esb.base.domain.model.DomainInfo;

import java.io.Serializable;

/**
 * 同步响应消息实体类<br/>
 * 用于存储同步响应消息的基本信息
 *
 */
public class SynResponseMessage implements Serializable{
	
	private static final long serialVersionUID = 2566381290939652556L;
	
	private String serverID;
	
	public String getServerID() {
		return serverID;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	/**
	 * 响应域
	 */
	private DomainInfo domain;
	
	/**
	 * 响应域ID
	 */
	private String domainId;
	
	/**
	 * 构造函数
	 * @param domain DomainInfo 响应域信息
	 * @param domainId String 响应域id
	 * @param serverID 节点ID 
	 */
	public SynResponseMessage(DomainInfo domain,String domainId,String serverID){
		this.domainId=domainId;
		this.domain=domain;
		this.serverID=serverID;
	}

	public SynResponseMessage(){
		
	}
	

	public String getDomainId() {
		return domainId;
	}

	public DomainInfo getDomain() {
		return domain;
	}
	
	/**
	 * Prints the domain ID and node ID only; the DomainInfo object is left out.
	 */
	public String toString(){
		StringBuilder sb=new StringBuilder();
		sb.append("同步请求消息：");
		sb.append("域ID["+this.domainId+"],");
		sb.append("节点ID["+this.serverID+"]");
		return sb.toString();
	}
}
