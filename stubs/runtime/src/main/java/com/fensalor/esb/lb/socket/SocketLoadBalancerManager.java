/*
 * Stand-in for the load balancer (a separate program of the product, not rebuilt): only the
 * members the control centre calls.
 */
package com.fensalor.esb.lb.socket;

import com.fensalor.esb.base.constant.BusinessType;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.lb.ISocketLoadBalancerManager;
import com.fensalor.esb.base.lb.SocketLoadBalancerInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The socket proxies the control centre registers: for a runtime server (client id), a source
 * endpoint of a business type, its port on the load balancer and the target port on the runtime
 * server. The stand-in keeps the table and forwards no connections; whether a port is free it
 * checks on its own machine.
 */
public class SocketLoadBalancerManager implements ISocketLoadBalancerManager {

    private final Set<SocketLoadBalancerInfo> proxies = new CopyOnWriteArraySet<SocketLoadBalancerInfo>();

    public void addProxy(int clientId, String udpEndpoint, BusinessType type, int targetPort, int port)
            throws ESBException {
        if (!proxies.add(new SocketLoadBalancerInfo(clientId, udpEndpoint, type, targetPort, port))) {
            throw new ESBException(ExceptionCode.SOCKET_LB, "The proxy " + udpEndpoint + " (" + type
                    + ") of runtime server " + clientId + " is already registered");
        }
    }

    public void removeProxy(int clientId) {
        for (SocketLoadBalancerInfo info : proxies) {
            if (info.getClientId() == clientId) {
                proxies.remove(info);
            }
        }
    }

    public void removeProxy(int clientId, String udpEndpoint) {
        for (SocketLoadBalancerInfo info : proxies) {
            if (info.getClientId() == clientId && info.getBusinessId().equals(udpEndpoint)) {
                proxies.remove(info);
            }
        }
    }

    public boolean isSocketPortAvailable(Integer port) throws ESBException {
        ServerSocket socket = null;
        try {
            socket = new ServerSocket();
            socket.bind(new InetSocketAddress(port));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // it was only a test
                }
            }
        }
    }
}
