/*
 * Pushes control-centre addresses and runtime server configuration to the load balancer, and
 * removes or restores proxies registered there. One LoadBalancer, taken from the default
 * InterfaceManager when the class is initialised, is shared by every method. Each public method
 * first returns, or reports true, when the product is standalone, so none of them reach the load
 * balancer outside a cluster. I/O failures become CTRL_CENTER ESBExceptions, except in
 * removeAllProxy, which logs them and returns.
 */
package com.fensalor.esb.control.util;

import com.fensalor.esb.base.communication.MuxerAdapter;
import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.connector.LoadBalancer;
import com.fensalor.esb.base.connector.config.ConnectorConfig;
import com.fensalor.esb.base.connector.config.RuntimeServerAddressConfig;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.lb.ILoadBalancerManager;
import com.fensalor.esb.control.manager.LBControlManager;
import com.fensalor.esb.control.proxy.LBServerController;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import java.io.IOException;
import java.util.List;

/**
 * LB的更新，包括更新运行服务器和管理服务器的IP端口
 */
public class LoadBalanceUtil {

    private static Logger logger = Logger.getLogger(LoadBalanceUtil.class.getName());

    /**
     * Resolved once at class initialisation; a failure here surfaces on first use of any method in
     * this class.
     */
    private static LoadBalancer LOAD_BALANCER = InterfaceManager.getDefault().getLoadBalancer();

    /**
     * 向[LoadBalance]更新[管理服务器]IP端口信息
     */
    public static void initManagerAddress() throws ESBException {
        if (LicenseCheckUtil.isStandaloneServer()) {
            return;
        }

        if (logger.isLoggable(Level2.DEBUG)) {
            logger.debug("正在推送[管理服务器]地址信息到[LoadBalancer]...");
        }
        // The manager address sent is MuxerAdapter's bind address and port, the same pair
        // addMonitorAndSR registers.
        String ip = MuxerAdapter.INSTANCE.getBindAddress();
        int port = MuxerAdapter.INSTANCE.getPort();
        ILoadBalancerManager loadBalancerManager;
        try {
            loadBalancerManager = LOAD_BALANCER.getLoadBalancerManager();
            loadBalancerManager.initManagerAddress(ip, port);
        } catch (IOException e) {
            throw new ESBException(ExceptionCode.CTRL_CENTER, "Fail to reflushLoadBalanceServer:", e);
        }
        if (logger.isLoggable(Level2.DEBUG)) {
            logger.debug("成功推送[管理服务器]地址信息到[LoadBalancer]");
        }
    }

    /**
     * 向[LoadBalance]更新[运行服务器]IP端口信息
     */
    public static void refreshRuntimeServerConfig() throws ESBException {

        if (LicenseCheckUtil.isStandaloneServer()) {
            return;
        }

        if (logger.isLoggable(Level2.DEBUG)) {
            logger.debug("正在推送[运行服务器]地址信息到[LoadBalancer]...");
        }
        // Reads the current main and standby runtime configs from ConnectorConfig and passes both
        // to the load balancer in a single call.
        RuntimeServerAddressConfig mainRuntimeServerConfig =
        	ConnectorConfig.INSTANCE.getMainRuntimeServerConfig();
        List<RuntimeServerAddressConfig> standbyRuntimeServerConfigs =
            ConnectorConfig.INSTANCE.getStandbyRuntimeServerConfigs();

        ILoadBalancerManager loadBalancerManager;
        try {
            loadBalancerManager = LOAD_BALANCER.getLoadBalancerManager();
            loadBalancerManager.refreshRuntimeServerConfig(mainRuntimeServerConfig, standbyRuntimeServerConfigs);
        } catch (IOException e) {
            throw new ESBException(ExceptionCode.CTRL_CENTER, "Fail to reflushLoadBalanceServer:", e);
        }

        if (logger.isLoggable(Level2.DEBUG)) {
            logger.debug("成功推送[运行服务器]地址信息到[LoadBalancer]");
        }
    }

    /**
     * 删除[LoadBalancer]上的[代理服务器]
     */
    public static void removeAllProxy(int addressId) {

        if (LicenseCheckUtil.isStandaloneServer()) {
            return;
        }

        // Returns silently while the load balancer is not connected, so the caller gets no sign
        // that nothing was removed.
        if (!LBServerController.INSTANCE.isConnected()) {
            return;
        }
        if (logger.isLoggable(Level2.DEBUG)) {
            logger.debug("正在删除[LoadBalancer]上的代理，客户端ID[" + addressId + "]...");
        }
        try {
            // The id is removed from the HTTP manager first and then from the socket manager; if
            // either call throws an IOException, the error is only logged and the method returns.
            LOAD_BALANCER.getHTTPLoadBalancerManager().removeProxy(addressId);
            LOAD_BALANCER.getSocketLoadBalancerManager().removeProxy(addressId);

        } catch (IOException e) {
            logger.error("连接[LoadBalance]失败", e);
            return;
        }
        if (logger.isLoggable(Level2.DEBUG)) {
            logger.debug("成功删除[LoadBalancer]上的代理");
        }
    }

    /**
     * 判断[LoadBalancer]服务器是否已连接
     */
    public static boolean checkLBServerStatus() throws ESBException {
        if (LicenseCheckUtil.isStandaloneServer()) {
            return true;
        }

        // Outside standalone mode the result is simply what LBServerController reports.
        if (!LBServerController.INSTANCE.isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * 向[LoadBalancer]恢复[代理]
     */
    public static void registerAllProxy() throws ESBException {

        if (LicenseCheckUtil.isStandaloneServer()) {
            return;
        }

        if (logger.isLoggable(Level2.DEBUG)) {
            logger.debug("正在恢复[LoadBalancer]上的代理...");
        }

        // Delegates the restore to LBControlManager.recoverAllProxy; unlike removeAllProxy, no
        // connection check is made first.
        LBControlManager.getInstance().recoverAllProxy();
        if (logger.isLoggable(Level2.DEBUG)) {
            logger.debug("成功恢复[LoadBalancer]上的代理");
        }
    }

    /**
     * 向[LoadBalancer]注册[Monitor]与[SR]的地址
     */
    public static void addMonitorAndSR() throws ESBException {

        if (LicenseCheckUtil.isStandaloneServer()) {
            return;
        }

        // Logged at info rather than debug, and the success message includes the registered ip and
        // port.
        logger.info("正在注册[Monitor]与[SR]到[LoadBalancer]...");
        String ip = MuxerAdapter.INSTANCE.getBindAddress();
        int port = MuxerAdapter.INSTANCE.getPort();
        try {
            LOAD_BALANCER.getLoadBalancerManager().addMonitorAndSR(ip, port);
        } catch (IOException e) {
            throw new ESBException(ExceptionCode.CTRL_CENTER, "Fail to addMonitorAndSR to loadbalancer:", e);
        }
        logger.info("成功注册[Monitor]与[SR]到[LoadBalancer]。注册信息 ["+ ip + ":" + port+"]");
    }
}
