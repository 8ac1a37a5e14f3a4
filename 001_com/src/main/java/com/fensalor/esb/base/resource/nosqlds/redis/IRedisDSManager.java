package com.fensalor.esb.base.resource.nosqlds.redis;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.nosqlds.redis.model.RedisDSInfo;
import com.fensalor.esb.base.usermanager.ESBAopListener;

import java.util.List;

/**
 * The implementation is named by string and so is unchecked by the compiler. The methods match
 * IMongoDBDSManager one for one. Create, update and delete return void, so failure shows only as
 * ESBException. isDSConnectable takes a stored source's name, while isDSConnectableUseInfo takes a
 * RedisDSInfo object directly.
 */
@ImplClass(className = "com.fensalor.esb.config.nosqlds.redis.RedisDSManager", aopListenerClass = ESBAopListener.class)
public interface IRedisDSManager {

	/**
	 * 新创建一个Redis数据源
	 * @param dsInfo RedisDSInfo
	 * @throws ESBException
	 */
	public void create(RedisDSInfo dsInfo) throws ESBException;

	/**
	 * 更新Redis数据源
	 * @param dsInfo RedisDSInfo
	 * @throws ESBException
	 */
	public void update(RedisDSInfo dsInfo) throws ESBException;

	/**
	 * 根据名称删除Redis数据源信息
	 * @param name
	 * @throws ESBException
	 */
	public void delete(String name) throws ESBException;

	/**
	 * 判断数据源是否存在
	 * @param name
	 * @return
	 * @throws ESBException
	 */
	public boolean exists(String name) throws ESBException;

	/**
	 * 获取RedisDSInfo数据源列表
	 * @return
	 * @throws ESBException
	 */
	public List<RedisDSInfo> getDataSources() throws ESBException;

	/**
	 * 根据名称查询Redis数据源
	 * @param name
	 * @return RedisDSInfo
	 * @throws ESBException
	 */
	public RedisDSInfo getDataSourcesByName(String name) throws ESBException;

	/**
	 * 根据Redis数据源名称测试数据源的连接是否正常
	 * @param name String
	 * @return true 正常连接 false 数据源连接不正常
	 * @throws ESBException
	 */
	public boolean isDSConnectable(String name) throws ESBException;
	
	/**
	 * 根据Redis数据源信息对象测试此数据源是否正常连接
	 * @param dsInfo
	 * @return true 数据源正常可连接 false 数据源连接有问题
	 * @throws ESBException
	 */
	public boolean isDSConnectableUseInfo(RedisDSInfo dsInfo) throws ESBException;
}
