package com.fensalor.esb.config.ws.mbean;

import com.fensalor.service.Service;
import com.fensalor.service.ServiceMBean;

import javax.management.ObjectName;

/**
 * @ClassName: WSConfigServiceMBean
 * @Description: Web Service管理的Service
 */
public interface WSConfigServiceMBean extends ServiceMBean {
	/** The name of the service. */
	public static final String SERVICE_NAME = "WSConfigService";

	/** The object name of the service. */
	public static final ObjectName OBJECT_NAME = Service.createServiceName(SERVICE_NAME);
}
