/*
 * Updates the locally stored WSDL of the service named in the event through
 * ServiceManager.updateWSDLInfo. It uses the service id, service name and WSDL that the event
 * carries, inside SREventHandler's inner login.
 */
package com.fensalor.esb.sr.event.handler.distribute;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.sr.ServiceManager;
import com.fensalor.esb.base.sr.event.distribute.UpdateDistributeServiceEvent;
import com.fensalor.esb.sr.event.handler.SREventHandler;

public class UpdateDistributeServiceHandler extends SREventHandler<UpdateDistributeServiceEvent>{

	@Override
	protected void process(UpdateDistributeServiceEvent event)
			throws SRException {
		ServiceManager serviceManager = CommInvoker.getLocalService(ServiceManager.class);
		serviceManager.updateWSDLInfo(event.getWsId(), event.getServiceName(), event.getWsdlInfo());
	}

}
