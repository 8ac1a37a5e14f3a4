/*
 * Declares the service name and the ObjectName derived from it; CDCConfigService passes
 * SERVICE_NAME to its superclass.
 */
package com.fensalor.esb.config.cdc.mbean;

import com.fensalor.service.Service;
import com.fensalor.service.ServiceMBean;

import javax.management.ObjectName;

/**
 * 维护发布订阅信息的服务
 * 
 *
 */
public interface CDCConfigServiceMBean extends ServiceMBean {
	
	public static final String SERVICE_NAME = "CDCConfigService";
	public static final ObjectName OBJECT_NAME = Service.createServiceName(SERVICE_NAME);

}
