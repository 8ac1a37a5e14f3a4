package com.fensalor.esb.base.category;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.usermanager.ESBAopListener;

import java.util.Set;

/**
 * className is a plain string naming the implementation, so renaming that class is not checked at
 * compile time.
 */
@ImplClass(className="com.fensalor.esb.config.category.CategoryManager"
,aopListenerClass = ESBAopListener.class)
public interface ICategoryManager {
	/**
	 * 创建或更新资源分类
	 * @param categoryInfo
	 * @throws ESBException
	 */
	public void createOrUpdateCategory(CategoryType type,CategoryInfo categoryInfo)throws ESBException;
	/**
	 * 删除资源分类
	 * @param categoryInfo 待删除的资源分类
	 * @throws ESBException
	 */
	public void deleteCategory(CategoryType type,CategoryInfo categoryInfo)throws ESBException;
	/**
	 * 获取资源分类,只包含当前分类下一层子分类
	 * @param path 资源分类路径,资源分类ID按照{":"}连接的分类id集合
	 * @return CategoryInfo 资源分类信息
	 * @throws ESBException
	 */
	CategoryInfo getCategoryInfo(CategoryType type,String path)throws ESBException;

	/**
	 * 获取资源分类,不做权限校验
	 * @param path 资源分类路径,资源分类ID按照{":"}连接的分类id集合
	 * @return CategoryInfo 资源分类信息
	 * @throws ESBException
	 */
	CategoryInfo getCategoryInfoWithoutAuth(CategoryType type,String path)throws ESBException;
	
	/**
	 * 根据资源分类ID获取资源分类,只包含当前分类下一层子分类
	 * @param id 资源分类ID
	 * @return CategoryInfo 资源分类信息
	 * @throws ESBException
	 */
	public CategoryInfo getCategoryInfoById(CategoryType type,String id)throws ESBException;
	/**
	 *  资源分类名称是否重复
	 * @param path 资源分类路径,资源分类ID按照{":"}连接的分类id集合
	 * @return boolean
	 * @throws ESBException
	 */
	public boolean isConflict(CategoryType type,String path)throws ESBException;
	/**
	 * 判断资源分类是否存在
	 * @param path 资源分类路径,资源分类ID按照{":"}连接的分类id集合
	 * @return boolean
	 * @throws ESBException
	 */
	public boolean exist(CategoryType type,String path)throws ESBException;
	/**
	 * @return 资源id集合
	 * @throws ESBException
	 */
	public Set<String> getAllResourceIdsByType(CategoryType type)throws ESBException;
	/**
	 * @return 资源分类id集合
	 * @throws ESBException
	 */
	public Set<String> getAllCategoryIdsByType(CategoryType type)throws ESBException;
	/**
	 * @param path
	 * @return 指定路径下资源名称集合
	 * @throws ESBException
	 */
	Set<String> getResourceNamesByTypeAndPath(CategoryType type, String path) throws ESBException;
	/**
	 * @param path
	 * @return 指定路径下资源分类名称集合
	 * @throws ESBException
	 */
	Set<String> getCategoryNamesByTypeAndPath(CategoryType type, String path) throws ESBException;
	/**
	 * 获取流程能够使用的资源
	 * MESSAGESET
	 * SOCKETPROXY_CLIENT
	 * SOCKETPROXY_SERVER
	 * TEXTMSG
	 * CSV
	 * FIXLENGTH
	 * 
	 * CERTIFICATE_CLIENT,
	 * CERTIFICATE_SERVER
	 * 
	 * DATASOURCE
	 * @return
	 * @throws ESBException
	 */
	public CategoryInfo getCanBeInvokedMFCategoryInfo() throws ESBException;
	/**
	 * 
	 * @return 获取流程
	 * @throws ESBException
	 */
	public CategoryInfo getAllMFCategoryInfo() throws ESBException;

	/**
	 * 
	 * @return 获取WS服务
	 * @throws ESBException
	 */
	public CategoryInfo getWsMFCategoryInfo() throws ESBException;
	/**
	 * 管理员：全部
	 * 用户：有修改和运行流程的用户组分类
	 * 
	 * @return
	 * @throws ESBException
	 */
	public CategoryInfo getPermittedStartMFCategoryInfo() throws ESBException;
	/**
	 * 管理员：全部
	 * 用户：有运行流程的用户组
	 * 
	 * @return
	 * @throws ESBException
	 */
	public CategoryInfo getPermittedStopMFCategoryInfo() throws ESBException;
	
	
	/**
	 * This is the only method here that declares no ESBException. An implementation cannot throw a
	 * checked exception from it.
	 */
	public Category getCategoryByType(CategoryType type);
	
}
