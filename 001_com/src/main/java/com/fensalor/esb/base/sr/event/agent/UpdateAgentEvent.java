/*
 * Event carrying a proxied web service's id and its new WSDLInfo; both fields start null and are
 * set only through the setters, with no check that either is present.
 */
package com.fensalor.esb.base.sr.event.agent;

import com.fensalor.esb.base.communication.event.Event;
import com.fensalor.esb.base.resource.ws.model.WSDLInfo;

/**
 * 代理更新事件
 *
 */
public class UpdateAgentEvent implements Event {
	private final static long serialVersionUID = 5483262758925202539L;
	
	/**
	 * 代理的webservice id
	 */
	private String wsId;
	
	/**
	 * 新的wsdl信息
	 */
	private WSDLInfo wsdlInfo;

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
	
}
