/*
 * Management interface for the resource clear service, fixing its service name and the JMX object
 * name built from it.
 */
package com.fensalor.esb.config.resource.mbean;

import com.fensalor.service.Service;
import com.fensalor.service.ServiceMBean;

import javax.management.ObjectName;

public interface ResourceClearServiceMBean extends ServiceMBean {
    public static final String SERVICE_NAME =
            "ESBResourceManageService";
    public static final ObjectName OBJECT_NAME =
            Service.createServiceName(SERVICE_NAME);
}
