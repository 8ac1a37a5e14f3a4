package com.fensalor.esb.base.resource.datasource;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.datasource.model.DataSourceDriverInfo;
import com.fensalor.esb.base.usermanager.ESBAopListener;

import java.util.List;

@ImplClass(className = "com.fensalor.esb.config.datasource.DataSourceDriverConfigManager", aopListenerClass = ESBAopListener.class)
public interface IDataSourceDriverConfigManager {

    /**
     * 创建数据源驱动信息。
     * 
     * @param datasourceDriverInfo
     * @throws ESBException
     */
    public void create(DataSourceDriverInfo datasourceDriverInfo) throws ESBException;

    /**
     * 更新数据源驱动信息。
     * 
     * @param datasourceDriverInfo
     * @throws ESBException
     */
    public void update(DataSourceDriverInfo datasourceDriverInfo) throws ESBException;

    /**
     * 删除某个数据库驱动对象。
     * 
     * @param driverId
     * @throws ESBException
     */
    public void delete(String driverId) throws ESBException;

    /**
     * 获取所有的驱动。
     * 
     * @return
     * @throws ESBException
     */
    public List<DataSourceDriverInfo> getDataSourceDrivers() throws ESBException;

    /**
     * 根据某个ID获取到该驱动信息。
     * 
     * @param id
     * @return
     * @throws ESBException
     */
    public DataSourceDriverInfo getDataSourceDriver(String id) throws ESBException;

    /**
     * Returns DataSourceDriverInfo objects like getDataSourceDrivers, but as a separate list.
     */
    public List<DataSourceDriverInfo> getExtendDataSourceDrivers() throws ESBException;

    /**
     * 检查驱动的ID是否存在。
     * 
     * @param id
     * @return
     * @throws ESBException
     */
    public boolean exists(String id) throws ESBException;

}
