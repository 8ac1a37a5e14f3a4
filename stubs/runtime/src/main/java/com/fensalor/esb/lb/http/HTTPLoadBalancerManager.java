/*
 * Stand-in for the load balancer (a separate program of the product, not rebuilt): only the
 * members the control centre calls.
 */
package com.fensalor.esb.lb.http;

import com.fensalor.esb.base.constant.BusinessType;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.lb.HTTPLoadBalancerInfo;
import com.fensalor.esb.base.lb.IHTTPLoadBalancerManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The HTTP proxies the control centre registers: for a runtime server (client id), a source path
 * of a business type forwarded to a destination path there. The stand-in keeps the table and
 * answers lookups from it; it forwards no requests.
 */
public class HTTPLoadBalancerManager implements IHTTPLoadBalancerManager {

    private final Set<HTTPLoadBalancerInfo> proxies = new CopyOnWriteArraySet<HTTPLoadBalancerInfo>();

    public void addProxy(int clientId, String sourcePath, BusinessType type, String destPath) throws ESBException {
        if (!proxies.add(new HTTPLoadBalancerInfo(clientId, sourcePath, type, destPath))) {
            throw new ESBException(ExceptionCode.LOADBALANCE, "The proxy " + sourcePath + " (" + type
                    + ") of runtime server " + clientId + " is already registered");
        }
    }

    public void removeProxy(int clientId) {
        for (HTTPLoadBalancerInfo info : proxies) {
            if (info.getClientId() == clientId) {
                proxies.remove(info);
            }
        }
    }

    public void removeProxy(int clientId, String sourceBaseUrl, BusinessType type) {
        for (HTTPLoadBalancerInfo info : proxies) {
            if (info.getClientId() == clientId && info.getType() == type && info.getBusinessId().equals(sourceBaseUrl)) {
                proxies.remove(info);
            }
        }
    }

    public HTTPLoadBalancerInfo getRegisteredClientInfo(BusinessType type, String sourcePath) {
        for (HTTPLoadBalancerInfo info : proxies) {
            if (info.getType() == type && info.getBusinessId().equals(sourcePath)) {
                return info;
            }
        }
        return null;
    }
}
