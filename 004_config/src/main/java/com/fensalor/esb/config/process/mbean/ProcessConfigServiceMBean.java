package com.fensalor.esb.config.process.mbean;

import com.fensalor.service.Service;
import com.fensalor.service.ServiceMBean;

import javax.management.ObjectName;

/**
 * 流程配置MBean
 */
public interface ProcessConfigServiceMBean extends ServiceMBean {
    /** Service name. */
    String SERVICE_NAME = "MessageFlowService";

    /** MBean's ObjectName. */
    ObjectName OBJECT_NAME = Service.createServiceName(SERVICE_NAME);
}
