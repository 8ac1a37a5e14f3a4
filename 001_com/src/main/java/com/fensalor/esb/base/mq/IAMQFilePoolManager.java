package com.fensalor.esb.base.mq;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.mq.model.PoolInfo;
import com.fensalor.esb.base.resource.ws.model.PagingResult;
import com.fensalor.esb.base.usermanager.ESBAopListener;
import com.fensalor.mq.config.file.LocalFilePoolConfig;
import com.fensalor.mq.config.file.RemoteFilePoolConfig;
import com.fensalor.mq.file.FileTransportInfo;

import java.util.List;

@ImplClass(className = "com.fensalor.esb.mq.AMQFilePoolManager", aopListenerClass = ESBAopListener.class)
public interface IAMQFilePoolManager {
	/**
	 * 查询本地文件池列表
	 * @param page 当前页码
	 * @param rows 每页行数
	 * @return PagingResult<PoolInfo> 查询结果集
	 */
	PagingResult<PoolInfo> getLocalPoolList(int page, int rows);
	/**
	 * 查询本地文件池列表
	 * @param page 当前页码
	 * @param rows 每页行数
	 * @param poolName 文件池名称
	 * @return PagingResult<PoolInfo> 查询结果集 
	 */
	PagingResult<PoolInfo> queryLocalPoolList(int page, int rows,String poolName);

	/**
	 * 新增本地文件池
	 * @param config 本地文件池配置信息
	 * @throws ESBException
	 */
	void addLocalPool(LocalFilePoolConfig config)throws ESBException;
	
	/**
	 * 根据文件池名称获取本地文件池配置信息
	 * @param poolName 文件池名称
	 * @return LocalFilePoolConfig 文件池配置信息
	 */
	LocalFilePoolConfig getLocalPoolConfig(String poolName);
	
	/**
	 * 删除本地文件池
	 * @param poolName 文件池名称
	 * @throws ESBException
	 */
	void deleteLocalPool(String poolName)throws ESBException;
	
	/**
	 * 删除本地文件池中文件
	 * @param poolName 文件池名称
	 * @param uuid 文件唯一标识
	 * @throws ESBException
	 */
	void deleteLocalPoolFile(String poolName,String uuid)throws ESBException;
	
	/**
	 * 清空本地文件池中所有文件
	 * @param poolName 文件池名称
	 * @throws ESBException
	 */
	void clearLocalPoolFile(String poolName)throws ESBException;
	
	/**
	 * 修改本地文件池 
	 * @param config 基本文件配置信息
	 * @throws ESBException
	 */
	void editLocalPool(LocalFilePoolConfig config)throws ESBException;
	
	/**
	 * 查询文件池中的文件
	 * @param poolName 文件池名称
	 * @param page 当前页码
	 * @param rows 每页行数
	 * @return PagingResult<FileTransportInfo> 基本文件配置信息
	 * @throws ESBException
	 */
	PagingResult<FileTransportInfo> listLocalFileInfo(String poolName,int page,int rows)throws ESBException;
	
	/**
	 * 启动本地文件池
	 * @param poolName 文件池名称
	 * @throws ESBException
	 */
	void startLocalPool(String poolName)throws ESBException;
	
	/**
	 * 停止本地文件池
	 * @param poolName 文件池名称
	 * @throws ESBException
	 */
	void stopLocalPool(String poolName) throws ESBException;
	
	/**
	 * 重启本地文件池
	 * @param poolName 文件池名称
	 * @throws ESBException
	 */
	void restartLocalPool(String poolName)throws ESBException;
	
	/**
	 * 查询远程文件池
	 * @param page 当前页码
	 * @param rows 每页行数
	 * @return PagingResult<PoolInfo> 查询结果集
	 */
	PagingResult<PoolInfo> getRemotePoolList(int page, int rows);
	
	/**
	 * 查询远程文件池列表
	 * @param page  当前页码
	 * @param rows 每页返回大小
	 * @param poolName 文件池名称
	 * @return PagingResult<PoolInfo> 查询结果集
	 */
	PagingResult<PoolInfo> queryRemotePoolList(int page, int rows,String poolName);
	
	/**
	 * 新增远程文件池
	 * @param config 文件池基本信息
	 * @throws ESBException
	 */
	void addRemotePool(RemoteFilePoolConfig config)throws ESBException;
	
	/**
	 * 根据poolName 获取远程文件池
	 * @param poolName 文件池名称
	 * @return RemoteFilePoolConfig 远程文件池基本信息
	 */
	RemoteFilePoolConfig getRemoteFilePoolConfig(String poolName);
	
	/**
	 * 删除远程文件池
	 * @param poolName 文件池名称
	 * @throws ESBException
	 */
	void deleteRemotePool(String poolName)throws ESBException;
	
	/**
	 * 删除远程文件池中的文件
	 * @param poolName 文件池名称
	 * @param uuid 文件唯一标识
	 * @throws ESBException
	 */
	void deleteRemotePoolFile(String poolName,String uuid)throws ESBException;
	
	/**
	 * 清空远程文件池中所有文件
	 * @param poolName
	 * @throws ESBException
	 */
	void clearRemotePoolFile(String poolName)throws ESBException;
	
	/**
	 * 修改文件池基本信息
	 * @param config 文件池基本信息
	 * @throws ESBException
	 */
	void editRemotePool(RemoteFilePoolConfig config)throws ESBException;
	
	/**
	 * 根据poolName 查询远程文件池中的文件
	 * @param poolName 文件池名称
	 * @param page 当前页码
	 * @param rows 每页行数
	 * @return PagingResult<FileTransportInfo>
	 * @throws ESBException
	 */
	PagingResult<FileTransportInfo> listRemoteFileInfo(String poolName,int page,int rows)throws ESBException;
	
	/**
	 * 启动远程文件池
	 * @param poolName 文件池名称
	 * @throws ESBException
	 */
	void startRemotePool(String poolName)throws ESBException;
	
	/**
	 * 停止远程文件池
	 * @param poolName
	 * @throws ESBException
	 */
	void stopRemotePool(String poolName) throws ESBException;
	
	/**
	 * 重启远程文件池
	 * @param poolName
	 * @throws ESBException
	 */
	void restartRemotePool(String poolName)throws ESBException;
	
	/**
	 * 获取所有的远程地址
	 * @return
	 */
	List<String> getAllRemotePoolName()throws ESBException;
	
	/**
	 * 获取所有本地地址
	 * @return
	 */
	List<String> getAllLocalPoolName()throws ESBException;

}
