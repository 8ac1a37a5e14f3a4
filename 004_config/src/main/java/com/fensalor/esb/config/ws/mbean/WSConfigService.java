/*
 * A managed service, named by WSConfigServiceMBean, that on start binds the approved and
 * unregister service events to handlers that set the matching web-service register state.
 * getInstance fetches whatever service Config holds under OBJECT_NAME and casts it.
 */
package com.fensalor.esb.config.ws.mbean;

import com.fensalor.esb.base.communication.event.EventManager;
import com.fensalor.esb.base.sr.event.register.ServiceApprovedEvent;
import com.fensalor.esb.base.sr.event.register.ServiceUnregisterEvent;
import com.fensalor.esb.config.ws.event.handler.WSRegisterHandler;
import com.fensalor.esb.config.ws.event.handler.WSUnregisterHandler;
import com.fensalor.server.Config;
import com.fensalor.service.Service;

/**
 * @ClassName: WSConfigService
 * @Description: Web Service管理的Service
 */
public class WSConfigService extends Service implements WSConfigServiceMBean {

	public WSConfigService() {
		super(WSConfigServiceMBean.SERVICE_NAME);
	}

	public static WSConfigService getInstance() {
		return (WSConfigService) Config.getService(WSConfigServiceMBean.OBJECT_NAME);
	}

	@Override
	protected void startService() throws Exception {
		// The base start runs before the handlers are registered with EventManager, so events only
		// reach them once the service itself has started.
		super.startService();
		EventManager.registerEventHandler(ServiceApprovedEvent.class, new WSRegisterHandler());
		EventManager.registerEventHandler(ServiceUnregisterEvent.class, new WSUnregisterHandler());
	}

	@Override
	protected void stopService() throws Exception {
		super.stopService();
	}
}
