/*
 * Serializable carrier for a synchronous request. The constructor fixes the originating domain ID
 * and the response route, while the route-name list starts empty and is filled as the message
 * passes through routes. toString prints all three for logging.
 */
package com.fensalor.esb.base.domain.model.syn;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * 同步请求消息实体类<br/>
 * 用于存储同步请求的基本信息
 *
 */
public class SynRequestMessage implements Serializable{
	
	private static final long serialVersionUID = -668060276334219629L;
	
	/**
	 * 响应路由(请求源头的名字)
	 */
	private String responseRouteName;

	/**
	 * 请求路由名称列表
	 */
	private LinkedList<String> routeNames=new LinkedList<String>();

	/**
	 * 请求域ID
	 */
	private String requestDomainID;
	
	/**
	 * 构造函数
	 * @param responseRouteName String 响应路由(请求源头的名字)
	 * @param requestDomainID String 请求域ID
	 */
	public SynRequestMessage(String responseRouteName,String requestDomainID){
		this.responseRouteName=responseRouteName;
		this.requestDomainID=requestDomainID;
	}

	public String getResponseRouteName() {
		return responseRouteName;
	}

	/**
	 * Returns the live list, so callers that append route names change this message's own list.
	 */
	public LinkedList<String> getRouteNames() {
		return routeNames;
	}

	/**
	 * Replaces the list object outright; a null here makes toString print "null" for the routes.
	 */
	public void setRouteNames(LinkedList<String> routeNames) {
		this.routeNames = routeNames;
	}

	public String getRequestDomainID() {
		return requestDomainID;
	}
	
	public String toString(){
		StringBuilder sb=new StringBuilder();
		sb.append("同步请求消息：");
		sb.append("源域ID["+this.requestDomainID+"],");
		sb.append("响应路由["+this.responseRouteName+"],");
		sb.append("消息经过的路由"+this.routeNames);
		return sb.toString();
	}
	
}
