/*
 * Hands out proxies for the load balancer's management interfaces, covering general, socket and
 * HTTP balancing plus MBean and system information access. Each getter builds a new proxy through
 * the shared InterfaceManager.
 */
package com.fensalor.esb.base.connector;

import com.fensalor.esb.base.connector.config.ConnectorConfig;
import com.fensalor.esb.base.lb.IHTTPLoadBalancerManager;
import com.fensalor.esb.base.lb.ILoadBalancerMBeanManager;
import com.fensalor.esb.base.lb.ILoadBalancerManager;
import com.fensalor.esb.base.lb.ILoadBalancerSysInfoManager;
import com.fensalor.esb.base.lb.ISocketLoadBalancerManager;

import java.io.IOException;

public class LoadBalancer {
    private InterfaceManager interfaceManager;

    public LoadBalancer(InterfaceManager interfaceManager) {
        this.interfaceManager = interfaceManager;
    }

    /**
     * InterfaceUtil caches this facade's getters by return type when the load balancer address is
     * remote.
     */
    public ILoadBalancerManager getLoadBalancerManager() throws IOException {
        return createProxy(ILoadBalancerManager.class);
    }

    public ISocketLoadBalancerManager getSocketLoadBalancerManager() throws IOException {
        return createProxy(ISocketLoadBalancerManager.class);
    }

    public IHTTPLoadBalancerManager getHTTPLoadBalancerManager() throws IOException {
        return createProxy(IHTTPLoadBalancerManager.class);
    }
    
    public ILoadBalancerMBeanManager getLoadBalancerMBeanManager() throws IOException {
    	return createProxy(ILoadBalancerMBeanManager.class);
    }
    
    public ILoadBalancerSysInfoManager getLoadBalancerSysInfoManager() throws IOException {
    	return createProxy(ILoadBalancerSysInfoManager.class);
    }

    /**
     * The load balancer address is read from ConnectorConfig on every call, so proxies made after
     * a config change use the new address.
     */
    private <T> T createProxy(Class<T> tClass) throws IOException {
        return interfaceManager.createProxy(tClass, ConnectorConfig.INSTANCE.getLoadBalancerConfig());
    }
}
