package com.fensalor.esb.base.runtime;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.monitor.model.mbean.MBeanAttribute;
import com.fensalor.esb.base.monitor.model.mbean.MBeanModel;

import java.util.List;

/**
 * Runtime接口；
 * 
 */
@ImplClass(className="com.fensalor.esb.base.monitor.manager.MBeanManager")
public interface IRuntimeMBeanManager {
    /**
     * 获得MBean相应属性的值
     * 
     * @param mbeanModel
     *            MBean对象
     * @return List 该MBean的属性集合
     * @throws ESBException
     */
    public List<MBeanAttribute> getMBeanAttributes(MBeanModel mbeanModel) throws ESBException;

    /**
     * 根据属性对象修改属性的值
     * 
     * @param oName
     *            MBean的名称
     * @param mbeanValue
     *            相应的属性
     * @throws ESBException
     */
    public void modifyMBeanAttribute(String oName, MBeanAttribute mbeanValue) throws ESBException;

}
