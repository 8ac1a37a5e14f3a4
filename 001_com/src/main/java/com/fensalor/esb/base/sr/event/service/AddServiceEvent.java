/*
 * Event naming, by id only, a service added on approval; unlike the removal and update events, it
 * carries no ServiceDescription.
 */
package com.fensalor.esb.base.sr.event.service;

import com.fensalor.esb.base.communication.event.Event;

/**
 * 服务添加(审批通过)事件
 *
 */
public class AddServiceEvent implements Event {
	private static final long serialVersionUID = -1004069775450619742L;
	
	/**
	 * 服务id
	 */
	private String serviceId;

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

}
