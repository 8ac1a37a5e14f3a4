/*
 * Defines the management interface of the control service: two read-write timeout attributes, plus
 * the fixed service name and the ObjectName built from it through Service.createServiceName.
 */
package com.fensalor.esb.control.mbean;

import com.fensalor.service.Service;
import com.fensalor.service.ServiceMBean;

import javax.management.ObjectName;

/**
 * 文件名：ControlServiceMBean.java<br>
 * 描述： 管理中心service的MBean接口<br>
 */
public interface ControlServiceMBean extends ServiceMBean {
    String SERVICE_NAME = "ControlService";
    ObjectName OBJECT_NAME = Service.createServiceName(SERVICE_NAME);

    /**
     * 描述: 获取RuntimeServer的超时时间<br>
     */
    int getRuntimeServerTimeout();

    /**
     * 描述: 设置RuntimeServer超时时间<br>
     */
    void setRuntimeServerTimeout(int runtimeServerTimeout);

    /**
     * 描述: 获取LB server的超时时间<br>
     */
    int getLbServerTimeout();

    /**
     * 描述: 设置LB server的超时时间<br>
     */
    void setLbServerTimeout(int lbServerTimeout);
}
