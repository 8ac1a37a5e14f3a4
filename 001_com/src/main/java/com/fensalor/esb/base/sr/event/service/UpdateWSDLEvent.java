/*
 * Event announcing new WSDL content for a web service, keyed by wsId and carrying the service name
 * alongside. It has the same three properties as the routed-service update event but is a separate
 * class, so the two can be told apart by type; nothing is set until the setters run.
 */
package com.fensalor.esb.base.sr.event.service;

import com.fensalor.esb.base.communication.event.Event;
import com.fensalor.esb.base.resource.ws.model.WSDLInfo;

/**
 * 微服务wsdl更新事件
 *
 */
public class UpdateWSDLEvent implements Event {
	private static final long serialVersionUID = -3024348394629931656L;
	
	/**
	 * 待更新的webservice id
	 */
	private String wsId;
	
	/**
	 * 新的wsdl信息
	 */
	private WSDLInfo wsdlInfo;
	
	/**
	 * 服务名字
	 */
	private String serviceName;

	public String getWsId() {
		return wsId;
	}

	public void setWsId(String wsId) {
		this.wsId = wsId;
	}

	public WSDLInfo getWsdlInfo() {
		return wsdlInfo;
	}

	public void setWsdlInfo(WSDLInfo wsdlInfo) {
		this.wsdlInfo = wsdlInfo;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	
}
