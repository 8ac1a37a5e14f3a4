/*
 * Event carrying the full ServiceDescription of a removed service rather than only its id, so
 * handlers get the service's data as well; the object is stored and returned by reference.
 */
package com.fensalor.esb.base.sr.event.service;

import com.fensalor.esb.base.communication.event.Event;
import com.fensalor.esb.base.sr.model.ws.ServiceDescription;

/**
 * 服务删除事件
 *
 */
public class RemoveServiceEvent implements Event {
	private static final long serialVersionUID = -4163825005477207346L;
	
	/**
	 * 被删除的服务信息
	 */
	private ServiceDescription serviceDescription;

	public ServiceDescription getServiceDescription() {
		return serviceDescription;
	}

	public void setServiceDescription(ServiceDescription serviceDescription) {
		this.serviceDescription = serviceDescription;
	}

}
