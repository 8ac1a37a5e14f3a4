/*
 * Runtime and load-balancer MBean operations, each delegating to MBeanUtil with the MBean server
 * that Config supplies, so both interfaces act on the same server.
 */
package com.fensalor.esb.base.monitor.manager;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.lb.ILoadBalancerMBeanManager;
import com.fensalor.esb.base.monitor.model.mbean.MBeanAttribute;
import com.fensalor.esb.base.monitor.model.mbean.MBeanModel;
import com.fensalor.esb.base.runtime.IRuntimeMBeanManager;
import com.fensalor.esb.base.util.MBeanUtil;
import com.fensalor.util.Config;

import java.util.List;

/**
 * MBeanManager MBean操作实现
 * 
 */
public class MBeanManager implements IRuntimeMBeanManager, ILoadBalancerMBeanManager {

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.fensalor.esb.base.runtime.IRuntimeMBeanManager#getMBeanAttributes(com.fensalor.esb.base.monitor
     * .model.mbean.MBeanModel)
     */
    @Override
    public List<MBeanAttribute> getMBeanAttributes(MBeanModel beanInfo) throws ESBException {
        // Looks up the attributes of the MBean that beanInfo describes.
        return MBeanUtil.getMBeanAttributes(Config.getMBeanServer(), beanInfo);
    }

    @Override
    public void modifyMBeanAttribute(String objectName, MBeanAttribute newBeanAttribute)
            throws ESBException {
        // Writes newBeanAttribute to the MBean registered under objectName on that same server.
        MBeanUtil.modifyMBeanAttribute(Config.getMBeanServer(), objectName, newBeanAttribute);
    }
}
