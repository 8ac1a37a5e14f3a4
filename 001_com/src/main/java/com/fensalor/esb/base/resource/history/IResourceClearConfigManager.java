package com.fensalor.esb.base.resource.history;

import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.history.model.HistoryResourceJobInfo;
import com.fensalor.esb.base.resource.history.model.HistoryResourceJobInfoList;

import java.sql.Timestamp;

/**
 * The implementation is named here only as a string, so the compiler does not check it; moving or
 * renaming that class must be mirrored in className. No aopListenerClass is set, unlike the
 * configuration managers that name ESBAopListener. Argument order differs between methods: type
 * comes first in deleteHistoryResourceBeforeTime and deleteHistoryByVersionNumber but last in
 * deleteHistoryByVersion and deleteHistory, so callers must not copy one call's order to another.
 */
@ImplClass(className = "com.fensalor.esb.config.resource.ResourceClearConfigManager")
public interface IResourceClearConfigManager {

	/**
	 * 
	 * 清除历史资源
	 * 
	 * @throws ESBException
	 */
	public void start() throws ESBException;

	/**
	 * 
	 * 获取当前历史资源清理任务信息
	 * 
	 * @return 历史资源清理任务信息
	 * @throws ESBException
	 */
	public HistoryResourceJobInfoList getInfoList() throws ESBException;

	/**
	 * 
	 * 删除某个时间点之前的历史资源
	 * 
	 * @param time
	 *            时间点
	 * @param type
	 *            资源类型
	 * @throws ESBException
	 */
	public void deleteHistoryResourceBeforeTime(CategoryType type,
			Timestamp time) throws ESBException;

	/**
	 * 删除某个版本之前的历史资源
	 * 
	 * @param type
	 *            资源类型
	 * @param number
	 *            版本号
	 * @throws ESBException
	 */
	public void deleteHistoryByVersionNumber(CategoryType type, int number)
			throws ESBException;

	/**
	 * 删除某个具体版本的资源
	 * 
	 * @param name
	 *            资源名称
	 * @param number
	 *            版本号
	 * @param type
	 *            资源类型
	 * @throws ESBException
	 */
	public void deleteHistoryByVersion(String name, int number, CategoryType type)
			throws ESBException;

	/**
	 * 删除某个具体资源及其所有历史版本
	 * 
	 * @param name
	 *            资源名称
	 * @param type
	 *            资源类型
	 * @throws ESBException
	 */
	public void deleteHistory(String name, CategoryType type)
			throws ESBException;

	/**
	 * 锁定某个资源版本
	 * 
	 * @param name
	 *            资源名称
	 * @param versionNumber
	 *            版本
	 * @param resourceType
	 *            资源类型
	 * @throws ESBException
	 */
	public void lockVersion(String name, int versionNumber,
			CategoryType resourceType) throws ESBException;

	/**
	 * 解锁某个资源版本
	 * 
	 * @param name
	 *            资源名称
	 * @param versionNumber
	 *            版本
	 * @param resourceType
	 *            资源类型
	 * @throws ESBException
	 */
	public void unlockVersion(String name, int versionNumber,
			CategoryType resourceType) throws ESBException;

	/**
	 * 启动某个资源类型的历史资源清理任务
	 * 
	 * @throws ESBException
	 */
	public void startHistoryResourceClearJob(HistoryResourceJobInfo info)
			throws ESBException;

	/**
	 * 关闭某个资源类型的历史资源清理任务
	 * 
	 * @param info
	 *            历史资源清理任务信息
	 * @throws ESBException
	 */
	public void stopHistoryResourceClearJob(HistoryResourceJobInfo info)
			throws ESBException;
}
