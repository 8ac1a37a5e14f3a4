package com.fensalor.esb.base.resource.process;

import com.fensalor.esb.base.category.CategoryInfo;
import com.fensalor.esb.base.category.ResourceInfo;
import com.fensalor.esb.base.common.model.optimize.VarOptimizeInfo;
import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.communication.MethodDescription;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.process.model.common.ProcessInfo;
import com.fensalor.esb.base.resource.process.model.processinvoker.ProcessInvokerModel;
import com.fensalor.esb.base.resource.systemvar.model.SystemVarProcessRelationModel;
import com.fensalor.esb.base.usermanager.ESBAopListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The implementation is named by string and so is unchecked by the compiler. The two getContents
 * overloads carry different MethodDescription values; keep those labels distinct when adding or
 * renaming overloads, since the Java name alone does not tell them apart. processesId is
 * documented both as a package name and as an ID, and every method uses it as the same single key.
 * In update, isForce sits between isEnabled and description, so the two adjacent booleans are easy
 * to swap at a call site without any compile error. getAllInfo is the only method that declares no
 * ESBException. getProcessWholeModel uses ProcessInfo objects as map keys, so lookups depend on
 * ProcessInfo's equals and hashCode. getProcessRelateXSD returns a concrete HashMap, which fixes
 * that type for every implementation.
 */
@ImplClass(className = "com.fensalor.esb.config.process.ProcessConfigManager", aopListenerClass = ESBAopListener.class)
public interface IProcessConfigManager {

	/**
	 * 创建流程包
	 * 
	 * @param categoryInfo
	 *            创建部件的分类信息
	 * @param processInfo
	 *            流程信息
	 * @param processContent
	 *            流程文件内容
	 * @param imageContent
	 *            流程图片内容
	 * @param isEnabled
	 *            是否启动该流程包
	 * @param description
	 *            流程包描述信息
	 * @param properties
	 *            流程包属性信息
	 * @param relationModel
	 *            SystemVarProcessRelationModel 流程包与系统变量关联关系
	 * @return 操作是否成功
	 * @throws ESBException
	 */
	public boolean create(CategoryInfo categoryInfo, ProcessInfo processInfo,
			byte[] processContent, byte[] imageContent, boolean isEnabled,
			String description, Map<String, String> properties,
			SystemVarProcessRelationModel relationModel) throws ESBException;

	/**
	 * 更新流程的相关信息
	 * 
	 * @param categoryInfo
	 *            创建部件的分类信息
	 * @param processInfo
	 *            流程的信息
	 * @param processContent
	 *            流程文件的内容
	 * @param imageContent
	 *            流程图片的内容
	 * @param isEnabled
	 *            是否启动该流程
	 * @param isForce
	 *            某些流程实例被锁
	 * @param description
	 *            流程包描述信息
	 * @param properties
	 *            流程包属性信息
	 * @param relationModel
	 *            SystemVarProcessRelationModel 流程包与系统变量关联关系
	 * @return
	 * @throws ESBException
	 */
	public boolean update(CategoryInfo categoryInfo, ProcessInfo processInfo,
			byte[] processContent, byte[] imageContent, boolean isEnabled,
			boolean isForce, String description, Map<String, String> properties,
			SystemVarProcessRelationModel relationModel) throws ESBException;

	/**
	 * 删除特定流程包
	 * 
	 * @param processesId
	 *            删除的流程包名称
	 * @return 操作是否成功
	 * @throws ESBException
	 */
	public boolean delete(String processesId) throws ESBException;

	/**
	 * 删除整个分类的流程
	 * 
	 * @param categoryInfo
	 *            需要删除的分类名称
	 * @return 操作是否成功
	 * @throws ESBException
	 */
	public boolean deleteCategory(CategoryInfo categoryInfo)
			throws ESBException;

	/**
	 * 得到特定分类上的流程包的列表信息
	 * 
	 * @param categoryInfo
	 *            资源的分类信息
	 * @return 该分类上所有资源package的信息
	 * @throws ESBException
	 */
	public List<ProcessInfo> getResourcInfosByCategory(
			CategoryInfo categoryInfo) throws ESBException;

	/**
	 * 根据分类信息得到资源信息
	 * 
	 * @param categoryId
	 *            资源分类ID
	 * @return 该分类上所有资源package的信息
	 * @throws ESBException
	 */
	public List<ProcessInfo> getResourcInfosByCategoryId(String categoryId)
			throws ESBException;

	/**
	 * 取得参数对应的流程资源的内容
	 * 
	 * @param processesId
	 *            流程包名称
	 * @return 流程包内容
	 * @throws ESBException
	 */
	@MethodDescription("getContents1")
	public byte[] getContents(String processesId) throws ESBException;

	/**
	 * 得到该流程包信息
	 * 
	 * @param processesId
	 *            流程包名称
	 * @return ProcessInfo
	 * @throws ESBException
	 */
	public ProcessInfo getInfo(String processesId) throws ESBException;

	/**
	 * 获得流程包所有信息
	 * 
	 * @param processesId
	 *            流程Id
	 * @return Map<ProcessInfo, byte []>
	 * @throws ESBException
	 */
	public Map<ProcessInfo, byte[]> getProcessWholeModel(String processesId)
			throws ESBException;

	/**
	 * 判断流程包名称是否存在
	 * 
	 * @param processesId
	 *            流程包名称
	 * @return 是否存在
	 * @throws ESBException
	 */
	public boolean exists(String processesId) throws ESBException;

	/**
	 * 得到该流程包的备份信息
	 * 
	 * @param processesId
	 *            流程包名称
	 * @return List<ResourceInfo>
	 * @throws ESBException
	 */
	public List<ResourceInfo> getHistoryInfos(String processesId)
			throws ESBException;

	/**
	 * 获取指定版本的资源包内容
	 * 
	 * @param processesId
	 *            流程包名称
	 * @param versionNumber
	 *            资源包的版本号
	 * @return 资源包的内容
	 * @throws ESBException
	 */
	@MethodDescription("getContents2")
	public byte[] getContents(String processesId, int versionNumber)
			throws ESBException;

	/**
	 * 得到所有流程包信息
	 * 
	 * @return Map<String, ProcessInfo>
	 */
	public Map<String, ProcessInfo> getAllInfo();

	/**
	 * 得到该流程的图片内容
	 * 
	 * @param processesId
	 *            流程包名称
	 * @return byte []
	 * @throws ESBException
	 */
	public byte[] getImage(String processesId) throws ESBException;

	/**
	 * 获得该流程的变量优化数据
	 * 
	 * @param processesId
	 *            流程名称
	 * @return VarOptimizeInfo
	 * @throws ESBException
	 */
	public VarOptimizeInfo getVarOptimize(String processesId)
			throws ESBException;

	/**
	 * 得到流程的输入输出(xsd)信息
	 * 
	 * @param processesId
	 *            流程名称
	 * @return ProcessInvokerModel
	 * @throws ESBException
	 */
	public ProcessInvokerModel getProcessInputAndOutput(String processesId)
			throws ESBException;

	/**
	 * 得到流程所关联的XSD文件
	 * 
	 * @param processesId
	 *            流程名称
	 * @return 流程关联的XSD名称和内容
	 * @throws ESBException
	 */
	public HashMap<String, String> getProcessRelateXSD(String processesId)
			throws ESBException;
}
