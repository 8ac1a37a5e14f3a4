package com.fensalor.esb.base.resource.trigger;

import com.fensalor.esb.base.category.CategoryInfo;
import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.communication.MethodDescription;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.trigger.model.TriggerInfo;
import com.fensalor.esb.base.usermanager.ESBAopListener;

import java.util.List;

@ImplClass(className = "com.fensalor.esb.config.trigger.TriggerConfigManager", aopListenerClass = ESBAopListener.class)
public interface ITriggerConfigManager {
	
	/**
	 * 新建一个触发器资源，并指定了至少一个资源存在
	 * 
	 * @param categoryInfo
	 * @param triggerInfo
	 * @return
	 * @throws ESBException
	 */
	public boolean create(CategoryInfo categoryInfo, TriggerInfo triggerInfo) throws ESBException;

	/**
	 * 更新一个存在的触发器资源
	 * 
	 * @param categoryInfo
	 * @param triggerInfo
	 * @return
	 * @throws ESBException
	 */
	public boolean update(CategoryInfo categoryInfo, TriggerInfo triggerInfo) throws ESBException;


	/**
	 * 根据id判断触发器资源是否存在
	 * @param triggerId
	 * @return
	 * @throws ESBException
	 */
	public boolean exists(String triggerId) throws ESBException;

	
	/**
	 * 部署
	 * 
	 * @param triggerId
	 * @return
	 * @throws ESBException
	 */
	public String deploy(String triggerId) throws ESBException;
	
	/**
	 * 取消部署
	 * 
	 * @param triggerId
	 * @return
	 * @throws ESBException
	 */
	public String undeploy(String triggerId) throws ESBException; 
	
	/**
	 * 启动
	 * 
	 * @param triggerId
	 * @return
	 * @throws ESBException
	 */
	public String start(String triggerId) throws ESBException;
	
	/**
	 * 停止
	 * 
	 * @param triggerId
	 * @return
	 * @throws ESBException
	 */
	public String stop(String triggerId) throws ESBException;
	
	/**
	 * 根据类别查询触发器资源，查询所有记录
	 * 
	 * @param categoryInfo
	 * @throws ESBException
	 */
	public List<TriggerInfo> getTriggerInfos(CategoryInfo categoryInfo)throws ESBException;

	/**
	 * 根据类别ID查询触发器资源，查询所有记录
	 * 
	 * @param categoryId
	 * @throws ESBException
	 */
	public List<TriggerInfo> getTriggerInfosByCategoryId(String categoryId)throws ESBException;
	
	/**
	 * 根据id获取触发器资源
	 * 
	 * @param triggerId
	 * @return
	 * @throws ESBException
	 */
	public TriggerInfo getTriggerInfo(String triggerId) throws ESBException;

	@MethodDescription("delete1")
	/**
	 *  根据id删除触发器资源
	 * @param triggerId
	 * @return
	 * @throws ESBException
	 */
	public boolean delete(String triggerId) throws ESBException;

	/**
	 * Identifies the trigger by category and name rather than by id.
	 */
	@MethodDescription("delete2")
	/**
	 *  根据类别和名称删除触发器资源
	 * @return
	 * @throws ESBException
	 */
	public boolean delete(CategoryInfo categoryInfo, String name) throws ESBException;

	/**
	 * 复位
	 * @param triggerId
	 * @return
	 * @throws ESBException
	 */
	public String reset(String triggerId) throws ESBException; 
	
	/**
	 * 根据类别删除触发器资源，同时删除该类别下的所有触发器资源
	 * 
	 * @param categoryInfo
	 * @throws ESBException
	 */
	public boolean deleteCategory(CategoryInfo categoryInfo)throws ESBException;

}
