/*
 * Declares the management interface of the trigger service, with its service name and the JMX
 * object name that Service.createServiceName builds from it.
 */
package com.fensalor.esb.config.trigger.mbean;

import com.fensalor.service.Service;
import com.fensalor.service.ServiceMBean;

import javax.management.ObjectName;

public interface TriggerServiceMBean extends ServiceMBean {
	static final String SERVICE_NAME = "TriggerService";
	static final ObjectName OBJECT_NAME = Service
			.createServiceName(SERVICE_NAME);

}
