/*
 * Event naming, by service id only, a service whose registration is cancelled; the id starts null
 * and is passed through unchanged.
 */
package com.fensalor.esb.base.sr.event.register;

import com.fensalor.esb.base.communication.event.Event;

/**
 * 服务取消注册事件
 *
 */
public class ServiceUnregisterEvent implements Event {
	private static final long serialVersionUID = 2383796728636201799L;
	
	/**
	 * 取消注册的服务id
	 */
	private String serviceId;

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

}
