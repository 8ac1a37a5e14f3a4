package com.fensalor.esb.base.sr;

import com.fensalor.esb.base.communication.ImplClass;

import java.util.List;

/**
 * 服务注册中获取配置信息的接口；
 */
@ImplClass(className = "com.fensalor.esb.sr.common.SRCommonManagerImpl")
public interface SRCommonManager {

    /**
     * @return SR中配置的当前路由名称
     */
    public String getSRRouteName();
    
    /**
     * @param routeName
     * @return 当前是否网络连接中同步而来的的路由
     */
    public boolean containsRouteName(String routeName);

    /**
     * @return SR中配置的网络服务器的名称列表
     */
    public List<String> getNetworkRemoteServerNames();

    /**
     * 判断一个连接器是否存在；
     * 
     * @param connectorName
     * 
     * @return true表示存在，false表示不存在。
     */
    public boolean isConnectorExist(String connectorName);

    /**
     * 判断注册中心是否被配置；
     * 
     * @return
     */
    public boolean isConfigSR();

    /**
     * 判断注册中心是否是中心；
     * 
     * @return
     */
    public boolean isCenter();

    /**
     * 判断注册中心是否可用；
     * 
     * @return
     */
    public boolean isEnable();
}
