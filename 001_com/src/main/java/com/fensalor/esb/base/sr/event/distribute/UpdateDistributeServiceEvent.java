/*
 * Event describing a WSDL update for a routed web service: its id, the new WSDLInfo and the
 * service name. The three fields are independent mutable properties with no defaults or
 * validation, so a receiver has to cope with any of them being null if a sender skips a setter.
 */
package com.fensalor.esb.base.sr.event.distribute;

import com.fensalor.esb.base.communication.event.Event;
import com.fensalor.esb.base.resource.ws.model.WSDLInfo;

/**
 * 更新路由服务的wsdl事件
 *
 */
public class UpdateDistributeServiceEvent implements Event {
	private static final long serialVersionUID = 2766939742460510086L;
	
	/**
	 * 待更新的路由的webservice id
	 */
	private String wsId;
	
	/**
	 * 新的wsdl信息
	 */
	private WSDLInfo wsdlInfo;
	
	/**
	 * 服务的名字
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
