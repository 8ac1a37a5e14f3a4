/*
 * Management interface for the authorization switch. SERVICE_NAME and the ObjectName built from it
 * are the keys under which the service is created and looked up.
 */
package com.fensalor.esb.security.auth;

import com.fensalor.service.Service;
import com.fensalor.service.ServiceMBean;

import javax.management.ObjectName;

public interface ESBAuthServiceMBean extends ServiceMBean {
    public static final String SERVICE_NAME = "ESBAuthService";

    public static final ObjectName OBJECT_NAME = Service.createServiceName(SERVICE_NAME);

    public String getAuthEnable();

    public void setAuthEnable(String authEnable);

}
