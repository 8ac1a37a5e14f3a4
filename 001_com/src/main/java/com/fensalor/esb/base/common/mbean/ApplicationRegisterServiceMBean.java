/*
 * Management interface for the Sequence attribute of ApplicationRegisterService, together with the
 * service name and the ObjectName that Service.createServiceName builds from that name.
 */
package com.fensalor.esb.base.common.mbean;

import com.fensalor.service.Service;
import com.fensalor.service.ServiceMBean;

import javax.management.ObjectName;

public interface ApplicationRegisterServiceMBean extends ServiceMBean {

  public static final String SERVICE_NAME = "ApplicationRegisterService";
  public static final ObjectName OBJECT_NAME = Service.createServiceName(SERVICE_NAME);
  
  public String getSequence();
  public void setSequence(String sequence);
  
}
