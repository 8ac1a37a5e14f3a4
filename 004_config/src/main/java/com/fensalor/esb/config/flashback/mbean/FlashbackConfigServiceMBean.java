/*
 * Declares the management interface for the flashback configuration service, deriving its JMX
 * object name once from the service name constant.
 */
package com.fensalor.esb.config.flashback.mbean;

import com.fensalor.service.Service;
import com.fensalor.service.ServiceMBean;

import javax.management.ObjectName;

public interface FlashbackConfigServiceMBean extends ServiceMBean {
	public static final String SERVICE_NAME = "FlashbackConfigService";
	public static final ObjectName OBJECT_NAME = Service.createServiceName(SERVICE_NAME);
}
