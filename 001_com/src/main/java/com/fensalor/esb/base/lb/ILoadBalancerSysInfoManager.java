/*
 * Lets a caller query JVM information through the load balancer's system-info manager. A failed
 * query surfaces as ESBException.
 */
package com.fensalor.esb.base.lb;

import com.fensalor.esb.base.common.model.JVMInfo;
import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.usermanager.ESBAopListener;

@ImplClass(className = "com.fensalor.esb.base.common.SysInfoManager", aopListenerClass = ESBAopListener.class)
public interface ILoadBalancerSysInfoManager {

    public JVMInfo queryJVMInfo() throws ESBException;
    
}
