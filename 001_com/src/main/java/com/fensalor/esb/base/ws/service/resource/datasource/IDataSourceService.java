package com.fensalor.esb.base.ws.service.resource.datasource;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.datasource.model.DataSourceDriverInfo;
import com.fensalor.esb.base.resource.datasource.model.DataSourceInfo;

import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * The WebParam names fix the SOAP part names. Renaming a Java parameter keeps the wire contract,
 * but editing an annotation changes it. isDSConnectable takes raw connection settings rather than
 * a saved data source name, so a connection can be checked before createDataSource. Return values
 * use JAX-WS default names.
 */
@WebService
public interface IDataSourceService {
	/**
	 * 创建数据源
	 * 
	 * @param dsInfo
	 *            数据源信息
	 * @param isSync
	 *            是否同步
	 * @throws ESBException
	 */
	void createDataSource(@WebParam(name="dsInfo")DataSourceInfo dsInfo, @WebParam(name="isSync")boolean isSync)throws ESBException;

	/**
	 * 更新数据源
	 * @param dsInfo 数据源信息
	 * @param isSync 是否同步
	 * @throws ESBException
	 */
	void updateDataSource(@WebParam(name="dsInfo")DataSourceInfo dsInfo, @WebParam(name="isSync")boolean isSync)throws ESBException;

	/**删除数据源
	 * @param dsName
	 * @throws ESBException
	 */
	void deleteDataSource(@WebParam(name="dsName") String dsName)throws ESBException;

	/**检查是否已经存在同名数据源
	 * @param dsName
	 * @throws ESBException
	 */
	boolean existsSameNameDS(@WebParam(name="dsName")String dsName)throws ESBException;

	/**获取数据源列表
	 * @throws ESBException
	 */
	List<DataSourceInfo> getDataSources()throws ESBException;
	
	/**
	 * 获取数据源信息
	 * @param dsName
	 * @throws ESBException
	 */
	DataSourceInfo getDataSource(@WebParam(name="dsName")String dsName)throws ESBException;

	/**
	 * 检查数据源是否可以连接
	 * @param driverClassName
	 * @param url
	 * @param user
	 * @param password
	 * @param dbType
	 * @throws ESBException
	 */
	boolean isDSConnectable(@WebParam(name="driverClassName")String driverClassName,@WebParam(name="url") String url,@WebParam(name="user") String user,@WebParam(name="password") String password,@WebParam(name="dbType") DBType dbType)throws ESBException;
	
	/**
     * 获取所有的数据源驱动信息
     */
    List<DataSourceDriverInfo> getDataSourceDrivers() throws ESBException;
}
