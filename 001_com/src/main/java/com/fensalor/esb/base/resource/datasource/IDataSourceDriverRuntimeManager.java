/*
 * Runtime-side operations on database drivers: deploying one driver or a whole list, updating a
 * driver, and deleting one by id. Each operation can throw ESBException. The implementation is
 * located through the class name given in ImplClass.
 */
package com.fensalor.esb.base.resource.datasource;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.datasource.model.DataSourceDriverInfo;

import java.util.List;

/**
 * Only className is given here, while IDataSourceDriverConfigManager also names ESBAopListener as
 * its aopListenerClass.
 */
@ImplClass(className = "com.fensalor.esb.runtime.datasource.DataSourceDriverRuntimeManager")
public interface IDataSourceDriverRuntimeManager {

    /**
     * 部署数据库驱动。
     * 
     * @param datasourceDriverInfo
     * @throws ESBException
     */
    public void create(DataSourceDriverInfo datasourceDriverInfo) throws ESBException;

    /**
     * 统一部署。
     * 
     * @param datasourceDriverInfos
     * @throws ESBException
     */
    public void createAll(List<DataSourceDriverInfo> datasourceDriverInfos) throws ESBException;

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

}
