/*
 * Declares the service name constant and the JMX object name built from it for the message-set
 * configuration service.
 */
package com.fensalor.esb.config.messageset.mbean;

import com.fensalor.service.Service;
import com.fensalor.service.ServiceMBean;

import javax.management.ObjectName;

/**
 * 消息集配置服务<br>
 */
public interface MessageSetConfigServiceMBean extends ServiceMBean {
    String SERVICE_NAME = "MessageSetConfigService";
    ObjectName OBJECT_NAME = Service.createServiceName(SERVICE_NAME);
}
