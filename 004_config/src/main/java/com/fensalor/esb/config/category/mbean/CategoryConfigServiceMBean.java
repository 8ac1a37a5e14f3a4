/*
 * Fixes the service name and builds its JMX ObjectName once, when the interface is initialized.
 */
package com.fensalor.esb.config.category.mbean;

import com.fensalor.service.Service;
import com.fensalor.service.ServiceMBean;

import javax.management.ObjectName;

/**
 * CategoryConfigServiceMBean接口
 */
public interface CategoryConfigServiceMBean extends ServiceMBean {
  public static final String SERVICE_NAME = "CategoryConfigService";
  public static final ObjectName OBJECT_NAME = Service.createServiceName(SERVICE_NAME);
}
