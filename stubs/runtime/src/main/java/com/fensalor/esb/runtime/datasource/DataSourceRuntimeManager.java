/*
 * Stand-in for the runtime server (a separate program of the product, not rebuilt): only the
 * members the control centre calls.
 */
package com.fensalor.esb.runtime.datasource;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.datasource.IDataSourceRuntimeManager;
import com.fensalor.esb.base.resource.datasource.model.DataSourceInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The data sources the control centre deploys on this runtime server, by name. The stand-in keeps
 * their settings and opens no pool (it runs no process that would use one).
 */
public class DataSourceRuntimeManager implements IDataSourceRuntimeManager {

    private final Map<String, DataSourceInfo> dataSources = new ConcurrentHashMap<String, DataSourceInfo>();

    public void create(DataSourceInfo datasourceInfo, boolean isEncrypted) throws ESBException {
        dataSources.put(datasourceInfo.getName(), datasourceInfo);
    }

    public void createAll(List<DataSourceInfo> datasourceInfos) throws ESBException {
        for (DataSourceInfo info : datasourceInfos) {
            dataSources.put(info.getName(), info);
        }
    }

    public void update(DataSourceInfo datasourceInfo) throws ESBException {
        dataSources.put(datasourceInfo.getName(), datasourceInfo);
    }

    public void delete(String dataSourceId) throws ESBException {
        dataSources.remove(dataSourceId);
    }
}
