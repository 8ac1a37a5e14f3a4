/*
 * Records a single service invocation as a JAXB root element named WSInvokeLogInfo. It holds the
 * log, message, service, original service and user ids, the caller's address and URL, the
 * parameters, the state, exception detail, start and end times, service type, response time, and
 * request and response sizes. Each property is a field with a setter and a getter annotated as an
 * XML element. Nothing is computed or validated, so consistency between fields, such as the
 * response time against the start and end times, depends on whoever fills the object in.
 */
package com.fensalor.esb.base.resource.ws.model.log;

import com.fensalor.esb.base.common.model.TimestampAdapter;
import com.fensalor.esb.base.resource.ws.model.WebServiceType;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * 服务调用日志详情
 *
 */
@XmlRootElement(name = "WSInvokeLogInfo")
public class WSInvokeLogInfo implements Serializable{
	
	
	private static final long serialVersionUID = -8301667672462105407L;

	/**
	 * 日志ID
	 */
	private String id;

	/**
	 * 客户端调用的服务 URL
	 */
	private String wsurl;

	/**
	 * 远程IP
	 */
	private String remoteip;

	/**
	 * 远程端口
	 */
	private String remoteport;

	/**
	 * 服务名称
	 */
	private String serviceName;

	/**
	 * 参数列表
	 */
	private String parameter;

	/**
	 * 调用结束时间
	 */
	private Timestamp invokeEndTime;

	/**
	 * 用户id
	 */
	private String userId;

	/**
	 * 消息ID
	 */
	private String messageId;

	/**
	 * 服务ID
	 */
	private String serviceId;

	/**
	 * 调用状态
	 */
	private String invokeState;
	
	/**
	 * 调用开始时间
	 */
	private Timestamp invokeStartTime;
	
	
	/**
	 * 原始的路由名
	 */
	private String originalRouterName;
	
	/**
	 * 服务调用的异常详情
	 */
	private String invokeExceptionDetail;
	
	/**
	 * 原始的服务ID
	 */
	private String originalServiceId;
	
	/**
	 * 服务类型
	 */
	private WebServiceType serviceType;
	
	/**
	 * 响应时间
	 */
	private int responseTime;
	
	/**
	 * 响应数据大小
	 */
	private int responseDataSize;
	
	/**
	 * 请求数据大小
	 */
	private int requestDataSize;


	/**
	 * Every element name is set explicitly to the property name, so renaming a getter leaves the
	 * XML layout unchanged.
	 */
	@XmlElement(name = "id")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Free-form text: any string is accepted, and nothing here restricts it to a fixed set of
	 * states.
	 */
	@XmlElement(name = "invokeState")
	public String getInvokeState() {
		return invokeState;
	}

	public void setInvokeState(String invokeState) {
		this.invokeState = invokeState;
	}

	@XmlElement(name = "serviceId")
	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	@XmlElement(name = "userId")
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@XmlElement(name = "messageId")
	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	@XmlElement(name = "wsurl")
	public String getWsurl() {
		return wsurl;
	}

	public void setWsurl(String wsurl) {
		this.wsurl = wsurl;
	}

	@XmlElement(name = "remoteip")
	public String getRemoteip() {
		return remoteip;
	}

	public void setRemoteip(String remoteip) {
		this.remoteip = remoteip;
	}

	/**
	 * Kept as text rather than a number, so a port value is stored exactly as received and never
	 * parsed.
	 */
	@XmlElement(name = "remoteport")
	public String getRemoteport() {
		return remoteport;
	}

	public void setRemoteport(String remoteport) {
		this.remoteport = remoteport;
	}

	@XmlElement(name = "serviceName")
	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	@XmlElement(name = "parameter")
	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	/**
	 * The adapter controls how this Timestamp is written to and parsed from XML text. The same
	 * adapter is used for invokeStartTime, so both times share one format.
	 */
	@XmlElement(name = "invokeEndTime")
	@XmlJavaTypeAdapter(value = TimestampAdapter.class)
	public Timestamp getInvokeEndTime() {
		return invokeEndTime;
	}

	public void setInvokeEndTime(Timestamp invokeEndTime) {
		this.invokeEndTime = invokeEndTime;
	}

	@XmlElement(name = "invokeStartTime")
	@XmlJavaTypeAdapter(value = TimestampAdapter.class)
	public Timestamp getInvokeStartTime() {
		return invokeStartTime;
	}

	public void setInvokeStartTime(Timestamp invokeStartTime) {
		this.invokeStartTime = invokeStartTime;
	}

	@XmlElement(name="originalRouterName")
	public String getOriginalRouterName() {
		return originalRouterName;
	}

	public void setOriginalRouterName(String originalRouterName) {
		this.originalRouterName = originalRouterName;
	}

	@XmlElement(name = "originalServiceId")
	public String getOriginalServiceId() {
		return originalServiceId;
	}

	public void setOriginalServiceId(String originalServiceId) {
		this.originalServiceId = originalServiceId;
	}
	
	@XmlElement(name = "invokeExceptionDetail")
	public String getInvokeExceptionDetail() {
		return invokeExceptionDetail;
	}

	public void setInvokeExceptionDetail(String invokeExceptionDetail) {
		this.invokeExceptionDetail = invokeExceptionDetail;
	}
	
	/**
	 * Marshalled by enum constant name such as PROCESS or DB, not by the Chinese label that
	 * getDesc returns.
	 */
	@XmlElement(name = "serviceType")
	public WebServiceType getServiceType() {
		return serviceType;
	}

	public void setServiceType(WebServiceType serviceType) {
		this.serviceType = serviceType;
	}
	
	/**
	 * Stored as given. It is not derived from invokeStartTime and invokeEndTime.
	 */
	@XmlElement(name = "responseTime")
	public int getResponseTime() {
		return responseTime;
	}
	
	public void setResponseTime(int responseTime) {
		this.responseTime = responseTime;
	}
	
	/**
	 * Being a primitive int, an unset size defaults to 0 and is still written to XML, so an unset
	 * value reads the same as an empty response.
	 */
	@XmlElement(name = "responseDataSize")
	public int getResponseDataSize() {
		return responseDataSize;
	}
	
	public void setResponseDataSize(int responseDataSize) {
		this.responseDataSize = responseDataSize;
	}
	
	/**
	 * Like responseDataSize, an unset request size defaults to 0 and is always written to XML.
	 */
	@XmlElement(name = "requestDataSize")
	public int getRequestDataSize() {
		return requestDataSize;
	}
	
	public void setRequestDataSize(int requestDataSize) {
		this.requestDataSize = requestDataSize;
	}
}
