/*
 * Declares the management operations for K3 Cloud adapters: creating, updating, deleting and
 * looking up adapter records, reading the shared K3 configuration, and querying the remote side
 * for account lists, account version, the service category tree and service descriptions. Several
 * queries take a full K3AdapterInfo rather than an id, so they work from connection details held
 * in that object. The two getServiceCatagoriesTree overloads carry different @MethodDescription
 * values, adapterId and adapterInfo. Every method declares ESBException except getAccountVersion
 * and getServicesByCategory, which declare plain Exception.
 */
package com.fensalor.esb.base.resource.adapter.k3cloud;

import com.fensalor.esb.base.category.CategoryInfo;
import com.fensalor.esb.base.category.ResourceInfo;
import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.communication.MethodDescription;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.adapter.k3cloud.model.K3AccountInfo;
import com.fensalor.esb.base.resource.adapter.k3cloud.model.K3AdapterInfo;
import com.fensalor.esb.base.resource.adapter.k3cloud.model.K3ConfigInfo;
import com.fensalor.esb.base.resource.adapter.k3cloud.model.K3ServiceCategoryInfo;
import com.fensalor.esb.base.resource.adapter.k3cloud.model.K3ServiceDescriptionInfo;
import com.fensalor.esb.base.usermanager.ESBAopListener;

import java.util.List;
import java.util.Map;

/**
 * The implementing class is named by a string, which the compiler does not check, so a rename or
 * move of that class must be mirrored here.
 */
@ImplClass(className="com.fensalor.esb.config.adapter.k3cloud.K3WSManager", aopListenerClass = ESBAopListener.class)
public interface IK3WSManager {
	
	// 创建适配器
	void create(K3AdapterInfo adapterInfo, CategoryInfo categoryInfo) throws ESBException;

	// 更新适配器
	void update(K3AdapterInfo adapterInfo, boolean removeOldFile) throws ESBException;

	// 删除适配器
	void delete(String resourceId) throws ESBException;	 
	
	// 判断该适配器id是否已存在
	boolean exists(String resourceId) throws ESBException;
	
	// 获取该适配器信息
	K3AdapterInfo getInfo(String resourceId) throws ESBException;
	
	/**
	 * 得到k3Adapter下的适配器信息
	 *
	 * @param categoryInfo
	 * @return List ResourceInfo
	 * @throws ESBException
	 */
	List<ResourceInfo> getResourceInfos(CategoryInfo categoryInfo) throws ESBException;


	/**
	 * 通过id查找适配器信息
	 *
	 * @param categoryInfo
	 * @param  resourceId
	 * @return ResourceInfo
	 * @throws ESBException
	 */
	ResourceInfo getResourceInfo(CategoryInfo categoryInfo, String resourceId) throws ESBException;

	// 获取配置信息
	K3ConfigInfo getK3ConfigInfo() throws ESBException;
	// 获得账套列表
	List<K3AccountInfo> getAccountList(K3AdapterInfo k3AdapterInfo) throws ESBException;
	// 获取账套版本
	String getAccountVersion(K3AdapterInfo k3AdapterInfo) throws Exception;
	// 根据适配器Id获取服务树
	@MethodDescription("adapterId")
	K3ServiceCategoryInfo getServiceCatagoriesTree(String resourceId) throws ESBException;
	// 根据适配器信息获取服务树
	@MethodDescription("adapterInfo")
	K3ServiceCategoryInfo getServiceCatagoriesTree(K3AdapterInfo adapterInfo) throws ESBException;
	// 根据服务分类获取服务
	Map<String, List<K3ServiceDescriptionInfo>> getServicesByCategory(K3AdapterInfo adapterInfo, String serviceCategoryId) throws Exception;
	// 获取所有服务
	List<K3ServiceDescriptionInfo> getAllServices(K3AdapterInfo adapterInfo) throws ESBException;

}
