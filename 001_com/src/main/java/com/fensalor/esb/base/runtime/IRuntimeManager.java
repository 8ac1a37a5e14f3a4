package com.fensalor.esb.base.runtime;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.connector.config.AddressConfig;
import com.fensalor.esb.base.exception.ESBException;

/**
 * 运行时信息维护类，用于维护一些运行时的修改、信息；
 * 
 * 
 */
@ImplClass(className = "com.fensalor.esb.runtime.common.RuntimeManager")
public interface IRuntimeManager {

    /**
     * 通知网关服务运行时关闭所有进程。
     * 
     * @throws ESBException
     */
    public void stopAll() throws ESBException;

    /**
     * 设置与managerAddress通信时使用的address。
     * 
     * @param managerAddress 
     * @param lbAddress
     * @throws ESBException
     */
    public void initManagerAndLbAddress(AddressConfig managerAddress, AddressConfig lbAddress) throws ESBException;

    /**
     * 设置服务端id;
     * @param serverId
     */
    public void setRuntimeServerId(int serverId) throws ESBException;

}
