package com.fensalor.esb.base.resource.datasource;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.datasource.model.DataSourceInfo;

import java.util.List;

@ImplClass(className = "com.fensalor.esb.runtime.datasource.DataSourceRuntimeManager")
public interface IDataSourceRuntimeManager {

    /**
     * 部署数据源配置。
     * 
     * @param datasourceInfo
     * @param isEncrypted
     * @throws ESBException
     */
    public void create(DataSourceInfo datasourceInfo, boolean isEncrypted) throws ESBException;

    /**
     * 统一部署。
     * 
     * @param datasourceInfos
     * @throws ESBException
     */
    public void createAll(List<DataSourceInfo> datasourceInfos) throws ESBException;

    /**
     * 更新数据源配置。
     * 
     * @param datasourceInfo
     * @throws ESBException
     */
    public void update(DataSourceInfo datasourceInfo) throws ESBException;

    /**
     * 删除数据源配置。
     * 
     * @param dataSourceId
     * @throws ESBException
     */
    public void delete(String dataSourceId) throws ESBException;

}
