package com.fensalor.esb.base.lb;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.communication.MethodDescription;
import com.fensalor.esb.base.constant.BusinessType;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.usermanager.ESBAopListener;

/**
 * Socket负载均衡管理器接口
 * 
 */
@ImplClass(className = "com.fensalor.esb.lb.socket.SocketLoadBalancerManager", aopListenerClass = ESBAopListener.class)
public interface ISocketLoadBalancerManager {

    /**
     * 为产品端添加代理信息
     * 
     * @param clientId
     *            指定的代理服务器地址ID
     * @param udpEndpoint
     *            源地址
     * @param type
     *            业务类型
     * @param targetPort
     *            目标端口号
     * @param port
     *            源端口号
     * @throws ESBException
     *             有相同的代理已经存在时
     */
    public void addProxy(int clientId, String udpEndpoint, BusinessType type, int targetPort, int port) throws ESBException;

    /**
     * 移除指定的代理服务器地址下的全部代理地址信息
     * 
     * @param clientId
     *            指定的代理服务器地址ID
     */
    @MethodDescription("removeProxy1")
    public void removeProxy(int clientId);

    /**
     * 移除指定的代理信息
     * 
     * @param clientId
     *            指定的代理服务器地址ID
     * @param udpEndpoint
     *            源地址
     */
    @MethodDescription("removeProxy2")
    public void removeProxy(int clientId, String udpEndpoint);
    
    /**
     * 检测当前端口是否可用
     * 
     * @param port
     * @return
     * @throws ESBException
     */
    public boolean isSocketPortAvailable(Integer port) throws ESBException;

}
