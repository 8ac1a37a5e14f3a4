/*
 * Service wrapper whose start and stop hooks resume and halt every OPC adapter through the manager
 * singleton.
 */
package com.fensalor.esb.base.resource.adapter.opc;

import com.fensalor.logging.Logger;
import com.fensalor.server.Config;
import com.fensalor.service.Service;

import javax.management.ObjectName;

public class OPCadapterService extends Service {

	private static final Logger logger = Logger.getLogger(OPCadapterService.class.getName());
	private static final String SERVICE_NAME = "OPCadapterService";
	private static final ObjectName OBJECT_NAME = Service.createServiceName(SERVICE_NAME);

	
	public OPCadapterService() {
        super(SERVICE_NAME);
  }

	
	/**
	 * 获取OPC 服务
	 * @return OPCadapterService
	 */
	 public static OPCadapterService getInstance() {
	     // Looks up the registered service by its object name rather than creating a new one.
	     return (OPCadapterService) Config.getService(OBJECT_NAME);
	 }


	 @Override
	 protected void startService() throws Exception {
	     // Adapter failures are logged, not rethrown, so the base service start still runs even if
	     // no adapter starts.
	     try {
			OPCAdapterManager.getInstance().startAll(); 
		} catch (Exception e) {
			logger.error("启动OPC服务失败", e);
		}
	     super.startService();
	 }

	    
	 @Override
	 protected void stopService() throws Exception {
	     // As with start, errors are only logged so the base stop always follows.
	     try {
			OPCAdapterManager.getInstance().stopAll();
		} catch (Exception e) {
			logger.error("停止OPC服务失败", e);
		}
	     super.stopService();
	 }
	 
}
