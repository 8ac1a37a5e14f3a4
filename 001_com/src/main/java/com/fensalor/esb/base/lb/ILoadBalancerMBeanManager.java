/*
 * Declares the contract for reading a server's MBean attributes (name, description, type and
 * value) and for changing one attribute of a named MBean. Both calls can fail with ESBException.
 */
package com.fensalor.esb.base.lb;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.monitor.model.mbean.MBeanAttribute;
import com.fensalor.esb.base.monitor.model.mbean.MBeanModel;

import java.util.List;

/**
 * Only className is given here, with no aopListenerClass, unlike the load-balancer managers that
 * name ESBAopListener.
 */
@ImplClass(className = "com.fensalor.esb.base.monitor.manager.MBeanManager")
public interface ILoadBalancerMBeanManager {

    /**
     * 查询服务器中的MBean属性，包括属性的名称、描述、类型、值
     * 
     * @param mbeanMO
     * @return
     */
    public List<MBeanAttribute> getMBeanAttributes(MBeanModel mbeanMO) throws ESBException;
    
    /**
     * 修改mbean属性
     * 
     * @param mbeanName
     * @param modifyAttr
     * @throws ESBException
     */
    public void modifyMBeanAttribute(String mbeanName, MBeanAttribute modifyAttr) throws ESBException;
}
