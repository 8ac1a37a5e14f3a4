/*
 * Registers a service under the name defined in LogClearServiceMBean and, once the base service
 * has started, looks up the local log-clear configuration manager and starts it; stopping runs
 * only the base stop.
 */
package com.fensalor.esb.config.log.mbean;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.monitor.ILogClearConfigManager;
import com.fensalor.service.Service;

/**
 * @Name LogClearService
 */
public class LogClearService extends Service implements LogClearServiceMBean {

	/**
	 * Constructor 
	 */
	public LogClearService() {
		super(SERVICE_NAME);
	}

	@Override
	protected void startService() throws Exception {
		super.startService();
		ILogClearConfigManager clearManager = CommInvoker
				.getLocalService(ILogClearConfigManager.class);
		clearManager.start();
	}

	@Override
	protected void stopService() throws Exception {
		super.stopService();
	}

}
