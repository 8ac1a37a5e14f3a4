/*
 * Event carrying the ServiceDescription as it stands after an update; it is stored and returned by
 * reference, so changes made to that object afterwards show through here.
 */
package com.fensalor.esb.base.sr.event.service;

import com.fensalor.esb.base.communication.event.Event;
import com.fensalor.esb.base.sr.model.ws.ServiceDescription;

/**
 * 服务信息更新事件
 *
 */
public class UpdateServiceEvent implements Event {
	private static final long serialVersionUID = 308827339218829782L;
	
	/**
	 * 更新后的服务信息
	 */
	private ServiceDescription serviceDescription;

	public ServiceDescription getServiceDescription() {
		return serviceDescription;
	}

	public void setServiceDescription(ServiceDescription serviceDescription) {
		this.serviceDescription = serviceDescription;
	}

}
