/*
 * Reacts to a ServiceUnregisterEvent by fetching the web-service configuration manager from the
 * default InterfaceManager and setting the event's service to UNREGISTER. A failed lookup,
 * including a failed cast, and an ESBException from the update are both rethrown as
 * EventException, the latter naming the service id.
 */
package com.fensalor.esb.config.ws.event.handler;

import com.fensalor.esb.base.communication.event.EventHandler;
import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.EventException;
import com.fensalor.esb.base.resource.ws.model.WSStateInfo;
import com.fensalor.esb.base.sr.event.register.ServiceUnregisterEvent;
import com.fensalor.esb.config.ws.WSConfigManager;

public class WSUnregisterHandler extends EventHandler<ServiceUnregisterEvent> {

	@Override
	protected void handle(ServiceUnregisterEvent event) throws EventException {
		WSConfigManager configManager = null;
		try {
			// Any exception here, including ClassCastException from this cast, is turned into an
			// EventException.
			configManager = (WSConfigManager) InterfaceManager.getDefault().getConfigurationServer().getWSConfigManager();
		} catch (Exception e) {
			throw new EventException("Fail to get wsConfigManager interface:", e);
		}
		try {
			configManager.updateWSRegisterState(event.getServiceId(), WSStateInfo.RegisterState.UNREGISTER);
		} catch (ESBException e) {
			throw new EventException("更新服务注册状态出错：" + event.getServiceId(), e);
		}
	}
}
