/*
 * Declares the service name and the JMX ObjectName built from it, which getInstance uses to find
 * the registered service.
 */
package com.fensalor.esb.config.socketproxy.mbean;

import com.fensalor.service.Service;
import com.fensalor.service.ServiceMBean;

import javax.management.ObjectName;

/**
 * Socket代理配置管理服务MBean接口定义
 * 
 */
public interface SocketProxyConfigServiceMBean extends ServiceMBean {
	public static final String SERVICE_NAME = "SocketProxyConfigService";

	public static final ObjectName OBJECT_NAME = Service
			.createServiceName(SERVICE_NAME);
}
