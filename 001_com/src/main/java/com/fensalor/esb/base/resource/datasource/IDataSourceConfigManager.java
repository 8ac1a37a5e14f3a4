package com.fensalor.esb.base.resource.datasource;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.communication.MethodDescription;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.datasource.model.DataSourceInfo;
import com.fensalor.esb.base.usermanager.ESBAopListener;

import java.util.List;

@ImplClass(className = "com.fensalor.esb.config.datasource.DataSourceConfigManager", aopListenerClass = ESBAopListener.class)
public interface IDataSourceConfigManager {
    /**
     * 创建数据源配置。
     * 
     * @param dataSource
     * @param isEncrypted
     * @throws ESBException
     */
    @MethodDescription("create1")
    public void create(DataSourceInfo dataSource, boolean isEncrypted) throws ESBException;

    /**
     * 创建数据源配置信息。
     * 
     * @param dataSource
     * @param isEncrypted
     * @param deploy
     * @throws ESBException
     */
    @MethodDescription("create2")
    public void create(DataSourceInfo dataSource, boolean isEncrypted, boolean deploy) throws ESBException;

    /**
     * 更新数据源配置。
     * 
     * @param dataSource
     * @param isEncrypted
     * @throws ESBException
     */
    @MethodDescription("update1")
    public void update(DataSourceInfo dataSource, boolean isEncrypted) throws ESBException;

    /**
     * 更新数据源配置。
     * 
     * @param dataSource
     * @param isEncrypted
     * @param deploy
     * @throws ESBException
     */
    @MethodDescription("update2")
    public void update(DataSourceInfo dataSource, boolean isEncrypted, boolean deploy) throws ESBException;

    /**
     * 删除数据源配置。
     * 
     * @param dataSourceId
     * @throws ESBException
     */
    @MethodDescription("delete1")
    public void delete(String dataSourceId) throws ESBException;

    /**
     * 删除数据源配置。
     * 
     * @param dataSourceId
     * @param undeploy
     * @throws ESBException
     */
    @MethodDescription("delete2")
    public void delete(String dataSourceId, boolean undeploy) throws ESBException;

    /**
     * 判断某个数据源配置是否存在。
     * 
     * @param id
     * @return
     * @throws ESBException
     */
    public boolean exists(String id) throws ESBException;

    /**
     * 获取所有的数据源配置信息。
     * 
     * @return
     * @throws ESBException
     */
    @MethodDescription("getDataSources1")
    public List<DataSourceInfo> getDataSources() throws ESBException;

    /**
     * 获取所有的数据源配置信息。
     *
     * @param isEncrypted
     * @return
     * @throws ESBException
     */
    @MethodDescription("getDataSources2")
    public List<DataSourceInfo> getDataSources(boolean isEncrypted) throws ESBException;

    /**
     * 从配置中获取所有的数据源配置信息。
     * 
     * @return
     * @throws ESBException
     */
    public List<DataSourceInfo> getDataSourcesFromConf() throws ESBException;

    /**
     * 获取一个数据源配置信息。
     * 
     * @param id
     * @return
     * @throws ESBException
     */
    @MethodDescription("getDataSource1")
    public DataSourceInfo getDataSource(String id) throws ESBException;

    /**
     * 获取一个数据源配置信息。
     * 
     * @param id
     * @param isEncrypted
     * @return
     * @throws ESBException
     */
    @MethodDescription("getDataSource2")
    public DataSourceInfo getDataSource(String id, boolean isEncrypted) throws ESBException;

    /**
     * 测试某个数据源是否可以访问。
     * 
     * @param id
     * @return
     * @throws ESBException
     */
    @MethodDescription("isDSConnectable1")
    public boolean isDSConnectable(String id) throws ESBException;

    /**
     * 测试某个数据源是否可以访问。
     * 
     * @param jdbcUrl
     * @param user
     * @param password
     * @param driverClass
     * @param dbType
     * @return
     * @throws ESBException
     */
    @MethodDescription("isDSConnectable2")
    public boolean isDSConnectable(String jdbcUrl, String user, String password, String driverClass, DBType dbType)
            throws ESBException;
}
