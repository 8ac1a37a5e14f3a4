/*
 * Returns JVM information for a cluster member, read from this JVM or fetched from the member's
 * remote interface. For runtime servers, a standalone install reads the local JVM; otherwise the
 * runtime's proxy is looked up by id, its address resolves the remote runtime server, and that
 * server is asked. For other roles, the manager is read locally, the load balancer is asked
 * remotely, and the runtime role is refused. Lookup failures are logged and return an empty
 * JVMInfo rather than throwing.
 */
package com.fensalor.esb.control.manager;

import com.fensalor.esb.base.common.SysInfoManager;
import com.fensalor.esb.base.common.model.JVMInfo;
import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.connector.RuntimeServer;
import com.fensalor.esb.base.control.ISysInfoControlManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.lb.ILoadBalancerSysInfoManager;
import com.fensalor.esb.base.product.ClusterRole;
import com.fensalor.esb.base.runtime.IRuntimeSysInfoManager;
import com.fensalor.esb.control.proxy.RuntimeServerController;
import com.fensalor.esb.control.proxy.RuntimeServerProxy;
import com.fensalor.esb.control.util.LicenseCheckUtil;
import com.fensalor.logging.Logger;

import java.io.IOException;

/**
 * Function: SysInfoControlManager
 */
public class SysInfoControlManager implements ISysInfoControlManager {

    /**
     * Records from this class are logged under MBeanControlManager's logger name.
     */
    private static final Logger logger=Logger.getLogger(MBeanControlManager.class.getName());

    /**
     * Eager singleton; the private constructor below keeps other code from making more instances.
     */
    private static SysInfoControlManager INSTANCE=new SysInfoControlManager();

    private SysInfoControlManager(){}

    /**
     * Function: 获取单例对象
     *
     * @return SysInfoControlManager
     */
    public static SysInfoControlManager getInstance(){
        return INSTANCE;
    }

    RuntimeServerController controller = RuntimeServerController.INSTANCE;

    /**
     * Function: 获取运行服务器JVM信息
     *
     * @return JVMInfo
     */
    public JVMInfo queryRuntimeJVMInfo(int runtimeId) throws ESBException{
        // Runtime id 0 returns an empty JVMInfo without any lookup.
        if(runtimeId == 0) return new JVMInfo();
        // A standalone install has the runtime in this JVM, so the id is not used to find it.
        if(LicenseCheckUtil.isStandaloneServer()){
            SysInfoManager manager = new SysInfoManager();
            return manager.queryJVMInfo();

        }else{
            //获取代理
            RuntimeServerProxy proxy = RuntimeServerController.INSTANCE.getProxy(runtimeId);
            // An id with no registered proxy is logged and answered with an empty JVMInfo.
            if(proxy==null){
                logger.error("获取运行服务器代理出错，运行服务器ID:"+runtimeId);
                return new JVMInfo();
            }
            //通过代理地址获取运行服务器
            RuntimeServer runtimeServer = InterfaceManager.getDefault().getRuntimeServer(proxy.getAddress());
            IRuntimeSysInfoManager sysInfoManager = null;
            //调用远程
            try {
                // Obtaining the remote interface can fail with IOException, which is logged and
                // answered with an empty JVMInfo.
                sysInfoManager =runtimeServer.getRuntimeSysInfoManager();
            } catch (IOException e) {
                logger.error("获取RuntimeServer的接口出错",e);
                return new JVMInfo();
            }
            return sysInfoManager.queryJVMInfo();
        }

    }

    /**
     * Function: 获取负载均衡和管理器JVM信息
     *
     * @return JVMInfo
     */
    public JVMInfo queryOthersJVMInfo(ClusterRole clusterRole) throws ESBException {
        if(clusterRole == null) return new JVMInfo();
        // Standalone installs read the local JVM for any non-null role, including RUNTIME, since
        // this check comes before the RUNTIME branch.
        if(LicenseCheckUtil.isStandaloneServer() || ClusterRole.MANAGER == clusterRole){
            SysInfoManager manager = new SysInfoManager();
            return manager.queryJVMInfo();

        }else if(ClusterRole.RUNTIME == clusterRole){
            // Runtime servers are selected by id, so this method refuses the RUNTIME role.
            throw new ESBException(ExceptionCode.MONITOR,"获取MBean调用接口错误，请使用queryOthersJVMInfo()");

        }else{
            ILoadBalancerSysInfoManager sysInfoManager=null;
            try {
                if(ClusterRole.LB == clusterRole){
                    sysInfoManager = InterfaceManager.getDefault()
                            .getLoadBalancer().getLoadBalancerSysInfoManager();

                }else{
                    // A role other than MANAGER, RUNTIME or LB gets no load balancer interface;
                    // only a warning is logged here.
                    logger.warning("未知集群角色类型");
                }

            } catch (IOException e) {
                // An IOException while reaching the load balancer is logged and answered with an
                // empty JVMInfo.
                logger.error("获取RuntimeServer的接口出错",e);
                return new JVMInfo();
            }
            return sysInfoManager.queryJVMInfo();
        }
    }
}
