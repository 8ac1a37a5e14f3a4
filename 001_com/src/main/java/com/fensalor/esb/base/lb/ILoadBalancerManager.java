/*
 * Declares the load balancer's management contract. It reports whether balancing is enabled,
 * records the ems IP and port so ems can connect to the runtime servers, and pushes changed leader
 * and follower runtime-server settings. It also exposes the balancer's public address and re-adds
 * monitor and runtime-server data reloaded from local cache after a restart, skipping entries that
 * already exist.
 */
package com.fensalor.esb.base.lb;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.connector.config.AddressInfo;
import com.fensalor.esb.base.connector.config.RuntimeServerAddressConfig;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.usermanager.ESBAopListener;

import java.util.List;

/**
 * The implementation is named only as a string, so moving or renaming that class must be matched
 * here.
 */
@ImplClass(className = "com.fensalor.esb.lb.LoadBalancerManager", aopListenerClass = ESBAopListener.class)
public interface ILoadBalancerManager {

    /**
     * 负载均衡是否开启
     * 
     * @return
     */
    public boolean isEnabled();

    /**
     * 初始化ems的地址信息，ems会据此连接所有的rs
     * 
     * @throws ESBException
     *             监听失败，或者初始码错误
     */
    public void initManagerAddress(String emsIP, int emsPort) throws ESBException;

    /**
     * 如果RS的信息发现变化，则通知ems
     * 
     * @param leaderServerConfigInfo
     *            leader信息
     * @param followerConfigList
     *            follower信息
     * @throws ESBException
     */
    public void refreshRuntimeServerConfig(RuntimeServerAddressConfig leaderServerConfigInfo, List<RuntimeServerAddressConfig> followerConfigList) throws ESBException;

    /**
     * 负载均衡对外开放的地址，为管理端主备均衡地址，业务均衡地址由管理端来进行组装
     * 
     * @return 地址
     */
    public AddressInfo getLBAddressInfo();
    
    /**
     * 重启后会自动从本地缓存加载的Monitor和RS信息。此时如果已存在相同信息，则不继续添加，否则添加
     * 
     * @param ems
     * @param port
     * @throws ESBException
     */
    public void addMonitorAndSR(String ems, int port) throws ESBException;

}
