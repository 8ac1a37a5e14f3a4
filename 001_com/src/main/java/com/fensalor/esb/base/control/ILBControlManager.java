/*
 * Declares reading the load balancer's server info and address, adding and removing proxies
 * described by a LoadBalancerInfo, checking whether a socket port is available, and updating the
 * load balancer address from an LBServerInfo.
 */
package com.fensalor.esb.base.control;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.connector.config.AddressInfo;
import com.fensalor.esb.base.control.model.LBServerInfo;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.lb.LoadBalancerInfo;

@ImplClass(className = "com.fensalor.esb.control.manager.LBControlManager")
public interface ILBControlManager {
    /**
     * Interface fields are implicitly public static final, so this default name is a shared
     * constant.
     */
    String DEFAULT_LB_NAME = "LB服务器";
    LBServerInfo getLBServerInfo()  throws ESBException;

    AddressInfo getLBAddressInfo() throws ESBException;

    void addProxy(LoadBalancerInfo info) throws ESBException;

    void removeProxy(LoadBalancerInfo info) throws ESBException;

    boolean isSocketPortAvailable(Integer port) throws ESBException;

    void updateLBAddress(LBServerInfo serverInfo) throws ESBException;
}
