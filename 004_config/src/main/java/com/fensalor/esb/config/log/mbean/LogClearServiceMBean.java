package com.fensalor.esb.config.log.mbean;

import com.fensalor.service.Service;
import com.fensalor.service.ServiceMBean;

import javax.management.ObjectName;

/**
 * @Name LogClearServiceMBean
 */
public interface LogClearServiceMBean extends ServiceMBean {

	/**
	 * Log Clear Service Name
	 */
	String SERVICE_NAME = "ESBLogManageService";

	/**
	 * Log Clear Service ObjectName
	 */
	ObjectName OBJECT_NAME = Service.createServiceName(SERVICE_NAME);

}
