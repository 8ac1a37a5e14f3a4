package com.fensalor.esb.base;

import com.fensalor.service.Service;
import com.fensalor.service.ServiceMBean;

import javax.management.ObjectName;

/**
 * ESBBaseService所需的MBean的接口定义
 *
 */
public interface ESBBaseServiceMBean extends ServiceMBean {

    public static final String SERVICE_NAME = "ESBBaseService";
    
    /** ESB基础MBean服务的JMX对象名 */
    public static final ObjectName OBJECT_NAME = 
    	Service.createServiceName(SERVICE_NAME);

    /**
     * 取得服务地址
     */
    String getBindAddress();
    
	void setBindAddress(String bindAddress);
    
}
