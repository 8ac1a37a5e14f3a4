/*
 * Stand-in for the runtime server (a separate program of the product, not rebuilt): only the
 * members the control centre calls.
 */
package com.fensalor.esb.runtime.datasource;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.datasource.IDataSourceDriverRuntimeManager;
import com.fensalor.esb.base.resource.datasource.model.DataSourceDriverInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The extended database drivers the control centre deploys on this runtime server, by database
 * type (the key the control centre deletes them by). The stand-in keeps their settings and loads
 * no driver jar.
 */
public class DataSourceDriverRuntimeManager implements IDataSourceDriverRuntimeManager {

    private final Map<String, DataSourceDriverInfo> drivers = new ConcurrentHashMap<String, DataSourceDriverInfo>();

    public void create(DataSourceDriverInfo datasourceDriverInfo) throws ESBException {
        drivers.put(datasourceDriverInfo.getDbtype(), datasourceDriverInfo);
    }

    public void createAll(List<DataSourceDriverInfo> datasourceDriverInfos) throws ESBException {
        for (DataSourceDriverInfo info : datasourceDriverInfos) {
            drivers.put(info.getDbtype(), info);
        }
    }

    public void update(DataSourceDriverInfo datasourceDriverInfo) throws ESBException {
        drivers.put(datasourceDriverInfo.getDbtype(), datasourceDriverInfo);
    }

    public void delete(String driverId) throws ESBException {
        drivers.remove(driverId);
    }
}
