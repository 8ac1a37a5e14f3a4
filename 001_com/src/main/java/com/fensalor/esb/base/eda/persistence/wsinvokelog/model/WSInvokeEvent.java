/*
 * Carries one web service invocation as an EDA event: an id, a category and the invocation's
 * properties, each held as a plain field behind a getter and setter with no checks. The times and
 * the service type are stored as text already in the form the insert binds, so callers convert
 * before they call the setters. Every String property stays null until it is set, and the response
 * time and both data sizes are ints that stay 0 until set.
 */
package com.fensalor.esb.base.eda.persistence.wsinvokelog.model;

import com.fensalor.esb.base.eda.model.CommonEvent;
import com.fensalor.esb.base.eda.model.EDACategory;

import java.util.UUID;

/**
 * 服务调用日志事件: one web service invocation, recorded by WSLogHandler and written to
 * EDA_WSINVOKE_LOG by WSInvokeLogSQLGenerator. The properties are those of
 * resource.ws.model.log.WSInvokeLogInfo in the form the insert statement binds: the invoke times
 * as JDBC timestamp text (yyyy-mm-dd hh:mm:ss[.fffffffff]) and the service type as the name of
 * its WebServiceType constant.
 */
public class WSInvokeEvent implements CommonEvent {

	private static final long serialVersionUID = 1L;

	/** 日志ID, a random UUID unless set */
	private String id = UUID.randomUUID().toString();

	/**
	 * Each event gets its own EDACategory built from "WS_INVOKE_LOG" with the other two arguments
	 * null; setCategory replaces it for this instance only.
	 */
	private EDACategory category = new EDACategory("WS_INVOKE_LOG", null, null);

	/** 客户端调用的服务 URL */
	private String wsUrl;

	/** 远程IP */
	private String remoteIp;

	/** 远程端口 */
	private String remotePort;

	/** 服务名称 */
	private String serviceName;

	/** 参数列表 */
	private String parameter;

	/** 调用开始时间 */
	private String invokeStartTime;

	/** 调用结束时间 */
	private String invokeEndTime;

	/** 用户id */
	private String userId;

	/** 消息ID */
	private String messageId;

	/** 调用状态 */
	private String invokeState;

	/** 服务调用的异常详情 */
	private String invokeExceptionDetail;

	/** 服务ID */
	private String serviceId;

	/** 服务类型 (WebServiceType 常量名) */
	private String serviceType;

	/** 原始的路由名 */
	private String originalRouterName;

	/** 原始的服务ID */
	private String originalServiceId;

	/** 响应时间 */
	private int responseTime;

	/** 请求数据大小 */
	private int requestDataSize;

	/** 响应数据大小 */
	private int responseDataSize;

	/**
	 * Unless setId was called, this is the random UUID made when the event was built, so two
	 * events built separately carry different ids.
	 */
	@Override
	public String getId() {
		return id;
	}

	/**
	 * Overwrites the generated UUID; no null or duplicate check is made here.
	 */
	@Override
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the held instance itself, not a copy.
	 */
	@Override
	public EDACategory getCategory() {
		return category;
	}

	public void setCategory(EDACategory category) {
		this.category = category;
	}

	public String getWsUrl() {
		return wsUrl;
	}

	public void setWsUrl(String wsUrl) {
		this.wsUrl = wsUrl;
	}

	public String getRemoteIp() {
		return remoteIp;
	}

	public void setRemoteIp(String remoteIp) {
		this.remoteIp = remoteIp;
	}

	public String getRemotePort() {
		return remotePort;
	}

	public void setRemotePort(String remotePort) {
		this.remotePort = remotePort;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public String getInvokeStartTime() {
		return invokeStartTime;
	}

	/**
	 * The text is stored as given; nothing here checks that it is in the timestamp form named in
	 * the class comment.
	 */
	public void setInvokeStartTime(String invokeStartTime) {
		this.invokeStartTime = invokeStartTime;
	}

	public String getInvokeEndTime() {
		return invokeEndTime;
	}

	public void setInvokeEndTime(String invokeEndTime) {
		this.invokeEndTime = invokeEndTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getInvokeState() {
		return invokeState;
	}

	public void setInvokeState(String invokeState) {
		this.invokeState = invokeState;
	}

	public String getInvokeExceptionDetail() {
		return invokeExceptionDetail;
	}

	public void setInvokeExceptionDetail(String invokeExceptionDetail) {
		this.invokeExceptionDetail = invokeExceptionDetail;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getServiceType() {
		return serviceType;
	}

	/**
	 * Expects the constant's name, as name() on a WebServiceType gives it; the value is not
	 * checked here.
	 */
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getOriginalRouterName() {
		return originalRouterName;
	}

	public void setOriginalRouterName(String originalRouterName) {
		this.originalRouterName = originalRouterName;
	}

	public String getOriginalServiceId() {
		return originalServiceId;
	}

	public void setOriginalServiceId(String originalServiceId) {
		this.originalServiceId = originalServiceId;
	}

	/**
	 * An int, so it reads 0 until set and an unset value cannot be told from a real 0.
	 */
	public int getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(int responseTime) {
		this.responseTime = responseTime;
	}

	/**
	 * Also 0 until set; the request and response sizes are stored without any range check.
	 */
	public int getRequestDataSize() {
		return requestDataSize;
	}

	public void setRequestDataSize(int requestDataSize) {
		this.requestDataSize = requestDataSize;
	}

	public int getResponseDataSize() {
		return responseDataSize;
	}

	public void setResponseDataSize(int responseDataSize) {
		this.responseDataSize = responseDataSize;
	}
}
