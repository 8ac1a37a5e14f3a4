/*
 * Declares access to the current node's parsed license: the product type, whether cluster use is
 * allowed, per-module permission checks, the full list of permitted modules, the maximum number of
 * runtimes, and the whole LicenseInfo. Every method may throw ESBException when the license cannot
 * be read or is wrong.
 */
package com.fensalor.esb.base.license;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.license.model.LicenseInfo;
import com.fensalor.esb.base.license.model.PermissionModule;
import com.fensalor.esb.base.product.ProductType;

import java.util.Collection;

/**
 * The implementation class is named only by string, and no aopListenerClass is set.
 */
@ImplClass(className = "com.fensalor.esb.config.license.LicenseConfigManager")
public interface ILicenseConfigManager {

    /**
     * license中认为是产品的版本号
     * 
     * @see ProductType
     * @return license中设定的版本号
     * @throws ESBException
     */
    public ProductType getProductType() throws ESBException;
    
    /**
     * 是否满足license中的集群配置
     * 
     * @return
     */
    public boolean isCluster() throws ESBException;
    
    /**
     * 判断该模块是否授权
     * 
     * @param permission
     * @return
     */
    public boolean hasPermission(PermissionModule permission) throws ESBException;
    
    /**
     * license中得到的licence中设置的全部权限列表
     * @return
     * @throws ESBException license错误
     */
    public Collection<PermissionModule> getPermissionModules() throws ESBException;
    
    /**
     * license中设定的最大运行时数量
     * @return
     * @throws ESBException
     */
    public int getRuntimeLimit() throws ESBException;
    
    /**
     * 获取当前节点的Licence信息，里面的信息已被解析
     * 
     * @return
     */
    public LicenseInfo getLicenseInfo() throws ESBException;
}
