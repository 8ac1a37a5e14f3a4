/*
 * Event naming, by service id only, a service that passed approval; the id starts null and is
 * passed through unchanged.
 */
package com.fensalor.esb.base.sr.event.register;

import com.fensalor.esb.base.communication.event.Event;

/**
 * 服务审批通过事件
 *
 */
public class ServiceApprovedEvent implements Event {
	private static final long serialVersionUID = 4017274107449282252L;
	
	/**
	 * 审批通过的服务id
	 */
	private String serviceId;

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

}
