/*
 * Declares this service's management interface and builds its JMX ObjectName from the
 * "DataSourceConfigService" service name.
 */
package com.fensalor.esb.config.datasource.mbean;

import com.fensalor.service.Service;
import com.fensalor.service.ServiceMBean;

import javax.management.ObjectName;

public interface DataSourceConfigServiceMBean extends ServiceMBean {
  public static final String SERVICE_NAME = "DataSourceConfigService";
  
  public static final ObjectName OBJECT_NAME = Service.createServiceName(SERVICE_NAME);
}
