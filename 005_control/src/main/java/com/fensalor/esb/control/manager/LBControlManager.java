/*
 * Handles the load-balancer side of the control layer. It reports where the load balancer is,
 * registers and removes HTTP and socket proxies on it, and checks socket ports. Every registration
 * that passes addProxy is also kept as a key in registerToLBInfoMap so recoverAllProxy can replay
 * it, and removeProxy drops the matching records as it unregisters. On a standalone server,
 * addresses come from MuxerAdapter, proxy calls return at once, and port checks bind a local
 * socket. The single instance is reached through getInstance.
 */
package com.fensalor.esb.control.manager;

import com.fensalor.esb.base.communication.MuxerAdapter;
import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.connector.LoadBalancer;
import com.fensalor.esb.base.connector.config.AddressConfig;
import com.fensalor.esb.base.connector.config.AddressInfo;
import com.fensalor.esb.base.connector.config.ConnectorConfig;
import com.fensalor.esb.base.control.ILBControlManager;
import com.fensalor.esb.base.control.model.LBServerInfo;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.lb.HTTPLoadBalancerInfo;
import com.fensalor.esb.base.lb.IHTTPLoadBalancerManager;
import com.fensalor.esb.base.lb.ILoadBalancerManager;
import com.fensalor.esb.base.lb.ISocketLoadBalancerManager;
import com.fensalor.esb.base.lb.LoadBalancerInfo;
import com.fensalor.esb.base.lb.SocketLoadBalancerInfo;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.control.proxy.LBServerController;
import com.fensalor.esb.control.util.LicenseCheckUtil;
import com.fensalor.esb.control.util.LoadBalanceUtil;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

public class LBControlManager implements ILBControlManager {

    private static final Logger logger = Logger
            .getLogger(LBControlManager.class.getName());
    /**
     * Eagerly created singleton; the private constructor prevents other instances, so every caller
     * of getInstance shares the proxy registry below.
     */
    private static LBControlManager INSTANCE = new LBControlManager();
    /**
     * Resolved once when the singleton is built; the three manager getters ask it for a
     * sub-manager on each call.
     */
    private LoadBalancer LOAD_BALANCER = InterfaceManager.getDefault()
            .getLoadBalancer();

    /**
     * Placeholder value: the map works as a concurrent set, and only its keys matter.
     */
    private Object PRESENT = new Object();

    /**
     * Registrations to replay on recovery. Lookup and removal rely on LoadBalancerInfo equals and
     * hashCode, so an info passed to removeProxy must equal the added one for its record to be
     * dropped.
     */
    private ConcurrentHashMap<LoadBalancerInfo, Object> registerToLBInfoMap = new ConcurrentHashMap<LoadBalancerInfo, Object>();

    private LBControlManager() {
    }

    /**
     * Declared to throw ESBException, but it only returns the instance built when the class loads.
     */
    public static LBControlManager getInstance() throws ESBException {
        return INSTANCE;
    }

    /**
     * The connect status is true only when the address comes from MuxerAdapter (standalone) or
     * from the reachable load balancer. Otherwise the configured host and port are returned with
     * status false.
     */
    public LBServerInfo getLBServerInfo() throws ESBException {
        LBServerInfo lbServerInfo = new LBServerInfo();
        lbServerInfo.setServerName("LB服务器");
        if (LicenseCheckUtil.isStandaloneServer()) {
            lbServerInfo.setServerIp(MuxerAdapter.INSTANCE.getBindAddress());
            lbServerInfo.setServerPort(MuxerAdapter.INSTANCE.getPort());
            lbServerInfo.setServerConnectStatus(true);
            return lbServerInfo;
        } else {
            if (LoadBalanceUtil.checkLBServerStatus()) {
                AddressInfo addressInfo = null;
                // Any failure while fetching the address is swallowed, which leaves addressInfo
                // null so the configured fallback below is used.
                try {
                    ILoadBalancerManager manager = getLoadBalancerManager();
                    addressInfo = manager.getLBAddressInfo();
                } catch (Exception e) {
                }
                if (addressInfo != null) {
                    lbServerInfo.setServerIp(addressInfo.getIp());
                    // AddressInfo holds the port as a String, so it is parsed into the Integer
                    // that LBServerInfo takes.
                    lbServerInfo.setServerPort(Integer.valueOf(addressInfo
                            .getPort()));
                    lbServerInfo.setServerConnectStatus(true);
                    return lbServerInfo;
                }
            }
            // Reached when the load balancer is unreachable or gave no address: the configured
            // address is reported but marked disconnected.
            AddressConfig lbAddressConfig = ConnectorConfig.INSTANCE
                    .getLoadBalancerConfig();
            lbServerInfo.setServerIp(lbAddressConfig.getHost());
            lbServerInfo.setServerPort(lbAddressConfig.getPort());
            lbServerInfo.setServerConnectStatus(false);
            return lbServerInfo;
        }
    }

    /**
     * Unlike getLBServerInfo, there is no configured fallback here, so a disconnected load
     * balancer is an error. The standalone branch also fills in the secure port.
     */
    public AddressInfo getLBAddressInfo() throws ESBException {
        if (LicenseCheckUtil.isStandaloneServer()) {
            AddressInfo info = new AddressInfo();
            info.setIp(MuxerAdapter.INSTANCE.getBindAddress());
            info.setPort(String.valueOf(MuxerAdapter.INSTANCE.getPort()));
            info.setSecurePort(String.valueOf(MuxerAdapter.INSTANCE
                    .getSecurePort()));
            return info;
        }
        if (LoadBalanceUtil.checkLBServerStatus()) {
            return getLoadBalancerManager().getLBAddressInfo();
        } else {
            throw new ESBException(ExceptionCode.LOADBALANCE_IOEXCEPTION,
                    "LoadBalancer连接状态异常");
        }
    }

    /**
     * The info is stored locally before the remote call, so if the remote registration throws, the
     * entry stays and recoverAllProxy will try it again. A null argument and standalone servers
     * are ignored.
     */
    public void addProxy(LoadBalancerInfo loadBalancerInfo) throws ESBException {
        if (loadBalancerInfo == null || LicenseCheckUtil.isStandaloneServer()) {
            return;
        }
        if (logger.isLoggable(Level2.DEBUG)) {
            logger.debug("注册代理到LoadBalancer，注册信息："
                    + loadBalancerInfo.toString());
        }
        registerToLBInfoMap.put(loadBalancerInfo, PRESENT);
        // HTTP proxies are registered by destination path, socket proxies by destination and
        // source port.
        if (loadBalancerInfo instanceof HTTPLoadBalancerInfo) {
            HTTPLoadBalancerInfo info = (HTTPLoadBalancerInfo) loadBalancerInfo;
            getHTTPLoadBalancerManager().addProxy(info.getClientId(),
                    info.getBusinessId(), info.getType(), info.getDestPath());
        } else if (loadBalancerInfo instanceof SocketLoadBalancerInfo) {
            SocketLoadBalancerInfo info = (SocketLoadBalancerInfo) loadBalancerInfo;
            getSocketLoadBalancerManager().addProxy(info.getClientId(),
                    info.getBusinessId(), info.getType(), info.getDestPort(),
                    info.getSourcePort());
        } else {
            throw new ESBException(ExceptionCode.CTRL_CENTER, "未知的 LoadBalancerInfo 类型");
        }

    }

    /**
     * Removal is either targeted or client-wide. With a business id (and, for HTTP, a type), only
     * that proxy is removed. Without one, every proxy of that kind for the client is removed
     * remotely and forgotten locally. For example, HTTP info with clientId 7 and an empty business
     * id clears all HTTP records of client 7.
     */
    public void removeProxy(LoadBalancerInfo loadBalancerInfo)
            throws ESBException {
        if (loadBalancerInfo == null || LicenseCheckUtil.isStandaloneServer()) {
            return;
        }
        if (logger.isLoggable(Level2.DEBUG)) {
            logger.debug("注销LoadBalancer中的代理，注销信息："
                    + loadBalancerInfo.toString());
        }
        // Removing a key that is absent, such as a bare client-wide request, leaves the map
        // unchanged.
        registerToLBInfoMap.remove(loadBalancerInfo);
        if (loadBalancerInfo instanceof HTTPLoadBalancerInfo) {
            HTTPLoadBalancerInfo info = (HTTPLoadBalancerInfo) loadBalancerInfo;
            if (!StringUtil.isNullOrEmpty(info.getBusinessId())
                    && info.getType() != null) {
                getHTTPLoadBalancerManager().removeProxy(info.getClientId(),
                        info.getBusinessId(), info.getType());
            } else {
                // Only HTTP records are forgotten here; socket registrations of the same client
                // stay in the map.
                forgetProxiesOfClient(HTTPLoadBalancerInfo.class, info.getClientId());
                getHTTPLoadBalancerManager().removeProxy(info.getClientId());
            }
        } else if (loadBalancerInfo instanceof SocketLoadBalancerInfo) {
            SocketLoadBalancerInfo info = (SocketLoadBalancerInfo) loadBalancerInfo;
            if (!StringUtil.isNullOrEmpty(info.getBusinessId())) {
                getSocketLoadBalancerManager().removeProxy(info.getClientId(),
                        info.getBusinessId());
            } else {
                forgetProxiesOfClient(SocketLoadBalancerInfo.class, info.getClientId());
                getSocketLoadBalancerManager().removeProxy(info.getClientId());
            }
        } else {
            throw new ESBException(ExceptionCode.CTRL_CENTER, "未知的 LoadBalancerInfo 类型");
        }
    }

    /**
     * Drops the local records of every proxy of the given kind that the client registered, as the
     * remote removeProxy(clientId) drops them, so recoverAllProxy does not bring them back.
     */
    private void forgetProxiesOfClient(Class<? extends LoadBalancerInfo> kind, int clientId) {
        // Removing keys while iterating a ConcurrentHashMap key set is allowed; its weakly
        // consistent iterator does not throw ConcurrentModificationException.
        for (LoadBalancerInfo key : registerToLBInfoMap.keySet()) {
            if (kind.isInstance(key) && key.getClientId() == clientId) {
                registerToLBInfoMap.remove(key);
            }
        }
    }

    // 单机版本通过绑定本地端口检查是否可用，否则由LoadBalancer检查
    public boolean isSocketPortAvailable(Integer port) throws ESBException {
        // In standalone mode, a port counts as available if it can be bound right now on the
        // wildcard address. The socket is closed again at once, so the answer can change before
        // the port is really used.
        if (LicenseCheckUtil.isStandaloneServer()) {
            ServerSocket serverSocket = null;
            try {
                serverSocket = new ServerSocket();
                serverSocket.bind(new InetSocketAddress(port));
            } catch (IOException e) {
                // Any bind failure, such as the port already being in use, reports the port as
                // unavailable.
                return false;
            } finally {
                try {
                    // Errors on close are ignored and do not change the result.
                    if (serverSocket != null && !serverSocket.isClosed()) {
                        serverSocket.close();
                    }
                } catch (IOException e) {
                }
            }
            return true;
        } else {
            return getSocketLoadBalancerManager().isSocketPortAvailable(port);
        }
    }

    /**
     * Replays every kept registration through addProxy, which puts the same key back, so the set
     * keeps its size. Nothing happens when the map is empty or the server is standalone.
     */
    public void recoverAllProxy() throws ESBException {
        if (registerToLBInfoMap.isEmpty() || LicenseCheckUtil.isStandaloneServer()) {
            return;
        }
        Enumeration<LoadBalancerInfo> enumer = registerToLBInfoMap.keys();
        while (enumer.hasMoreElements()) {
            addProxy(enumer.nextElement());
        }
    }

    /**
     * The three getters share one pattern: they ask LOAD_BALANCER for a sub-manager and turn an
     * IOException into an ESBException with the load-balance IO code.
     */
    private ILoadBalancerManager getLoadBalancerManager() throws ESBException {
        ILoadBalancerManager manager = null;
        try {
            manager = LOAD_BALANCER.getLoadBalancerManager();
        } catch (IOException e) {
            throw new ESBException(ExceptionCode.LOADBALANCE_IOEXCEPTION, e);
        }
        return manager;
    }

    private IHTTPLoadBalancerManager getHTTPLoadBalancerManager()
            throws ESBException {
        IHTTPLoadBalancerManager manager = null;
        try {
            manager = LOAD_BALANCER.getHTTPLoadBalancerManager();
        } catch (IOException e) {
            throw new ESBException(ExceptionCode.LOADBALANCE_IOEXCEPTION, e);
        }
        return manager;
    }

    private ISocketLoadBalancerManager getSocketLoadBalancerManager()
            throws ESBException {
        ISocketLoadBalancerManager manager = null;
        try {
            manager = LOAD_BALANCER.getSocketLoadBalancerManager();
        } catch (IOException e) {
            throw new ESBException(ExceptionCode.LOADBALANCE_IOEXCEPTION, e);
        }
        return manager;
    }

    /**
     * A null argument is logged and ignored. Otherwise the configured load-balancer host and port
     * are overwritten and written back to ConnectorConfig. The address-change flag on
     * LBServerController is then set; no connection is made here.
     */
    public void updateLBAddress(LBServerInfo serverInfo) throws ESBException {
        if (serverInfo == null) {
            logger.error("更新LB地址信息出错，参数LBServerInfo为空");
            return;
        }
        AddressConfig loadBalancerConfig = ConnectorConfig.INSTANCE.getLoadBalancerConfig();
        loadBalancerConfig.setHost(serverInfo.getServerIp());
        loadBalancerConfig.setPort(serverInfo.getServerPort());
        ConnectorConfig.INSTANCE.setLoadBalancerConfig(loadBalancerConfig);
        LBServerController.INSTANCE.setLbAddressChange(true);
    }

}
