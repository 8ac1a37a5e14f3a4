/*
 * Event carrying the new ServiceDescription for an update to a distributed service's base info;
 * the object is stored and returned by reference, so later changes to it show through.
 */
package com.fensalor.esb.base.sr.event.distribute;

import com.fensalor.esb.base.communication.event.Event;
import com.fensalor.esb.base.sr.model.ws.ServiceDescription;

/**
 * 更新分发服务基本信息的事件
 *
 */
public class UpdateDistributeServiceBaseInfoEvent implements Event {
	private static final long serialVersionUID = 106669155472929719L;
	
	/**
	 * 新的服务信息
	 */
	private ServiceDescription serviceDescription;

	public ServiceDescription getServiceDescription() {
		return serviceDescription;
	}

	public void setServiceDescription(ServiceDescription serviceDescription) {
		this.serviceDescription = serviceDescription;
	}

}
