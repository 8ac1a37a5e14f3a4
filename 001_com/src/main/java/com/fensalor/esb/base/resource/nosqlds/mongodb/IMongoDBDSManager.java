package com.fensalor.esb.base.resource.nosqlds.mongodb;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.nosqlds.mongodb.model.MongoDBDSInfo;
import com.fensalor.esb.base.usermanager.ESBAopListener;

import java.util.List;

/**
 * The implementation is named by string and so is unchecked by the compiler. The methods match
 * IRedisDSManager one for one. Create, update and delete return void, so failure shows only as
 * ESBException. Connectivity can be tested by the name of a stored source or by passing a
 * MongoDBDSInfo object directly.
 */
@ImplClass(className = "com.fensalor.esb.config.nosqlds.mongodb.MongoDBDSManager", aopListenerClass = ESBAopListener.class)
public interface IMongoDBDSManager {
	/**
	 * 新创建一个MongoDB数据源
	 * @param dsInfo
	 * @throws ESBException
	 */
	public void create(MongoDBDSInfo dsInfo) throws ESBException;
	/**
	 * 更新MongoDB数据源
	 * @param dsInfo MongoDBDSInfo
	 * @throws ESBException
	 */
	public void update(MongoDBDSInfo dsInfo) throws ESBException;
	/**
	 * 根据名称删除MongoDB数据源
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
	 * 获取MongoDB数据源列表
	 * @return
	 * @throws ESBException
	 */
	public List<MongoDBDSInfo> getDataSources() throws ESBException;
	/**
	 * 根据名称查询MongoDB数据源
	 * @param name
	 * @return MongoDBDSInfo
	 * @throws ESBException
	 */
	public MongoDBDSInfo getDataSourcesByName(String name) throws ESBException;
	/**
	 * 判断MongoDB数据源是否正常连接
	 * @param name  数据源名称
	 * @return
	 * @throws ESBException
	 */
	public boolean isDSConnectable(String name) throws ESBException;
	/**
	 * 判断MongoDB数据源是否正常连接
	 * @param dsInfo MongoDBDSInfo
	 * @return
	 * @throws ESBException
	 */
	public boolean isDSConnectableUseInfo(MongoDBDSInfo dsInfo) throws ESBException;
}
