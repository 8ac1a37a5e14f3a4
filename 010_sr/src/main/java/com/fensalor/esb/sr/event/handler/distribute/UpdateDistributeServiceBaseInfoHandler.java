/*
 * Applies a service description sent from another registry to the local copy through
 * ServiceManager.updateServiceDescription. UpdateServiceHandler sends this event to routes that
 * already hold the service.
 */
package com.fensalor.esb.sr.event.handler.distribute;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.sr.ServiceManager;
import com.fensalor.esb.base.sr.event.distribute.UpdateDistributeServiceBaseInfoEvent;
import com.fensalor.esb.sr.event.handler.SREventHandler;

public class UpdateDistributeServiceBaseInfoHandler extends SREventHandler<UpdateDistributeServiceBaseInfoEvent>{

	@Override
	protected void process(UpdateDistributeServiceBaseInfoEvent event)
			throws SRException {
		ServiceManager serviceManager = CommInvoker.getLocalService(ServiceManager.class);
		serviceManager.updateServiceDescription(event.getServiceDescription());
	}
}
