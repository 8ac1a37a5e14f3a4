package com.fensalor.esb.base.lb;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.communication.MethodDescription;
import com.fensalor.esb.base.constant.BusinessType;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.usermanager.ESBAopListener;

/**
 * http负载均衡管理器接口
 * 
 */
@ImplClass(className = "com.fensalor.esb.lb.http.HTTPLoadBalancerManager", aopListenerClass = ESBAopListener.class)
public interface IHTTPLoadBalancerManager {

    /**
     * 为产品端添加代理信息
     * 
     * @param clientId
     *            指定的代理服务器地址ID
     * @param sourcePath
     *            源地址
     * @param type
     *            业务类型
     * @param destPath
     *            目标地址
     * @throws ESBException
     *             有相同的代理已经存在时
     */
    public void addProxy(int clientId, String sourcePath, BusinessType type, String destPath) throws ESBException;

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
     * @param sourceBaseUrl
     *            源地址
     * @param type
     *            业务类型
     */
    @MethodDescription("removeProxy2")
    public void removeProxy(int clientId, String sourceBaseUrl, BusinessType type);

    /**
     * 查找代理信息
     * 
     * @param type
     *            所属转发服务器的类型
     * @param sourcePath
     *            源地址
     */
    public HTTPLoadBalancerInfo getRegisteredClientInfo(BusinessType type, String sourcePath);

}
