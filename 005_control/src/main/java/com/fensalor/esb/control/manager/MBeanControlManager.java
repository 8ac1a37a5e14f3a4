/*
 * Reads and changes MBean attributes on the right cluster node. Standalone servers and the manager
 * role use the local MBean server from Config. Runtime servers are reached through the proxy that
 * RuntimeServerController holds for a runtime id, and the load balancer through its MBean manager.
 * Missing input, a missing proxy, or an IOException while getting a remote manager ends in an
 * empty list or a silent return.
 */
package com.fensalor.esb.control.manager;

import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.connector.RuntimeServer;
import com.fensalor.esb.base.control.IMBeanControlManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.lb.ILoadBalancerMBeanManager;
import com.fensalor.esb.base.monitor.model.mbean.MBeanAttribute;
import com.fensalor.esb.base.monitor.model.mbean.MBeanModel;
import com.fensalor.esb.base.product.ClusterRole;
import com.fensalor.esb.base.runtime.IRuntimeMBeanManager;
import com.fensalor.esb.base.util.MBeanUtil;
import com.fensalor.esb.control.proxy.RuntimeServerController;
import com.fensalor.esb.control.proxy.RuntimeServerProxy;
import com.fensalor.esb.control.util.LicenseCheckUtil;
import com.fensalor.logging.Logger;
import com.fensalor.util.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MBeanControlManager implements IMBeanControlManager {

    private static final Logger logger = Logger.getLogger(MBeanControlManager.class.getName());

    /**
     * Runtime id 0 counts as no runtime and gives an empty list, as does a null model. In
     * standalone mode the runtime id is otherwise ignored, and the local MBean server answers.
     */
    public List<MBeanAttribute> getRuntimeMBeanAttributes(int runtimeId, MBeanModel beanInfo) throws ESBException {
        if (runtimeId == 0 || beanInfo == null) {
            return new ArrayList<MBeanAttribute>(0);
        }
        if (LicenseCheckUtil.isStandaloneServer()) {
            return MBeanUtil.getMBeanAttributes(Config.getMBeanServer(), beanInfo);
        }
        // The proxy only supplies the runtime's address; InterfaceManager turns that address into
        // a RuntimeServer handle.
        RuntimeServerProxy proxy = RuntimeServerController.INSTANCE.getProxy(runtimeId);
        if (proxy == null) {
            logger.error("获取运行服务器代理出错，运行服务器ID:" + runtimeId);
            return new ArrayList<MBeanAttribute>(0);
        }
        RuntimeServer runtimeServer = InterfaceManager.getDefault().getRuntimeServer(proxy.getAddress());
        IRuntimeMBeanManager mBeanManager = null;
        try {
            mBeanManager = runtimeServer.getRuntimeMBeanManager();
        } catch (IOException e) {
            logger.error("获取RuntimeServer的接口出错", e);
            // A failure to get the remote manager is logged and reported as an empty list rather
            // than as an exception.
            return new ArrayList<MBeanAttribute>(0);
        }
        return mBeanManager.getMBeanAttributes(beanInfo);
    }

    /**
     * Routes by role. Manager or standalone reads locally. Runtime is refused with an ESBException
     * that points callers to getRuntimeMBeanAttributes, since that needs a runtime id. LB asks the
     * load balancer's MBean manager.
     */
    @Override
    public List<MBeanAttribute> getMBeanAttributes(ClusterRole clusterRole, MBeanModel beanInfo) throws ESBException {
        if(clusterRole == null || beanInfo == null) {
            return new ArrayList<MBeanAttribute>(0);
        }
        if(LicenseCheckUtil.isStandaloneServer() || ClusterRole.MANAGER == clusterRole) {
            return MBeanUtil.getMBeanAttributes(Config.getMBeanServer(), beanInfo);
        }
        if(ClusterRole.RUNTIME == clusterRole) {
            throw new ESBException(ExceptionCode.MONITOR, "获取MBean调用接口错误，请使用getRuntimeMBeanAttributes()");
        }
        ILoadBalancerMBeanManager mBeanManager = null;
        try {
            if(ClusterRole.LB == clusterRole) {
                mBeanManager = InterfaceManager.getDefault().getLoadBalancer().getLoadBalancerMBeanManager();
            } else {
                logger.warning("未知集群角色类型");
            }
        } catch (IOException e) {
            logger.error("获取RuntimeServer的接口出错", e);
            return new ArrayList<MBeanAttribute>(0);
        }
        
        return mBeanManager.getMBeanAttributes(beanInfo);
    }
    
    /**
     * Routes by role like getMBeanAttributes, except that any role other than manager or LB,
     * including RUNTIME, is logged as unknown and ignored instead of throwing. Runtime servers are
     * changed through modifyRuntimeMBeanAttribute.
     */
    @Override
    public void modifyMBeanAttribute(ClusterRole clusterRole, String objectName, MBeanAttribute newBeanAttribute) throws ESBException {
        if(clusterRole == null || newBeanAttribute == null || objectName == null) {
            return ;
        }
        if(LicenseCheckUtil.isStandaloneServer() || ClusterRole.MANAGER == clusterRole) {
            MBeanUtil.modifyMBeanAttribute(Config.getMBeanServer(), objectName, newBeanAttribute);
            return;
        }
        try {
            ILoadBalancerMBeanManager mBeanManager = null;
            if(ClusterRole.LB == clusterRole) {
                mBeanManager = InterfaceManager.getDefault().getLoadBalancer().getLoadBalancerMBeanManager();
            } else {
                logger.warning("未知集群角色类型");
                return;
            }
            mBeanManager.modifyMBeanAttribute(objectName, newBeanAttribute);
        } catch (IOException e) {
            logger.error("获取RuntimeServer的接口出错", e);
            return;
        }
    }
    
    /**
     * Does for writes what getRuntimeMBeanAttributes does for reads: runtime id 0 or a null
     * attribute does nothing, and standalone mode changes the local MBean server.
     */
    public void modifyRuntimeMBeanAttribute(int runtimeId, String objectName, MBeanAttribute newBeanAttribute) throws ESBException {
        if (runtimeId == 0 || newBeanAttribute == null) {
            return ;
        }
        if (LicenseCheckUtil.isStandaloneServer()) {
            MBeanUtil.modifyMBeanAttribute(Config.getMBeanServer(), objectName, newBeanAttribute);
            return ;
        }
        RuntimeServerProxy proxy = RuntimeServerController.INSTANCE.getProxy(runtimeId);
        if (proxy == null) {
            logger.error("获取运行服务器代理出错，运行服务器ID:" + runtimeId);
            return ;
        }
        RuntimeServer runtimeServer = InterfaceManager.getDefault().getRuntimeServer(proxy.getAddress());
        try {
            IRuntimeMBeanManager mBeanManager = runtimeServer.getRuntimeMBeanManager();
            mBeanManager.modifyMBeanAttribute(objectName, newBeanAttribute);
        } catch (IOException e) {
            logger.error("获取RuntimeServer的接口出错", e);
            return ;
        }
    }

   
}
