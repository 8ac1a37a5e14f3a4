/*
 * Resolves JDBC connections by looking up a javax.sql.DataSource through JNDI, keyed by the
 * DataSourceInfo name. The first lookup for a name stores the DataSource in a static concurrent
 * map, and later calls for that name reuse it without touching JNDI. removeDataSourceMap drops an
 * entry so the next getConnection for that name looks it up again. getSysConnection and
 * isConnectable both go through getConnection. The system database type is read once from the
 * configuration server's data source manager and kept in a static field until resetSysDBType
 * replaces it.
 */
package com.fensalor.esb.base.util.db.jdbc.datasource;

import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.datasource.IDataSourceConfigManager;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.datasource.model.DataSourceInfo;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;

import java.io.IOException;
import java.sql.Connection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class DataSourceUtil {

    /**
     * Cache keyed by DataSourceInfo name, not by JNDI name. A later DataSourceInfo with the same
     * name but another JNDI name still gets the DataSource cached first.
     */
    private static final Map<String, DataSource> DATA_SOURCE_MAP = new ConcurrentHashMap<String, DataSource>();

    private static DBType sysDBType;

    private DataSourceUtil() {
    }

    public static Connection getSysConnection() throws ESBException {
        DataSourceInfo dsInfo = new DataSourceInfo();
        dsInfo.setName("esb_db");
        dsInfo.setJndiName("JNDI/esb_db");
        // The fixed name "esb_db" is also the key used by getSysDBType, so the system connection
        // and the system type refer to the same configured source.
        return getConnection(dsInfo);
    }

    public static Connection getConnection(DataSourceInfo dsInfo) throws ESBException {
        try {
            // Any failure is wrapped in ESBException with the source name, whether it comes from
            // the JNDI lookup or from getConnection on the DataSource.
            return getDataSource(dsInfo).getConnection();
        } catch (Exception e) {
            throw new ESBException(ExceptionCode.BASE_UTIL_DS, "获取数据源连接失败：数据源名称为+[" + dsInfo.getName() + "]", e);
        }
    }

    private static DataSource getDataSource(DataSourceInfo dsInfo) throws NamingException {
        // The check and the later put are separate steps. Two threads missing together both do a
        // lookup, and the second put replaces the first.
        DataSource dataSource = DATA_SOURCE_MAP.get(dsInfo.getName());
        if (dataSource != null) {
            return dataSource;
        }
        InitialContext ctx = new InitialContext();
        try {
            dataSource = (DataSource) ctx.lookup(dsInfo.getJndiName());
        } finally {
            // Closed in finally so the naming context is released even when the lookup throws.
            ctx.close();
        }
        DATA_SOURCE_MAP.put(dsInfo.getName(), dataSource);
        return dataSource;
    }

    public static void removeDataSourceMap(String dsName) throws ESBException {
        DATA_SOURCE_MAP.remove(dsName);
    }

    /**
     * Returns true only when a connection was actually obtained. That connection is closed
     * straight away in finally. conn stays null on failure and is still passed to JDBCUtil.close.
     */
    public static boolean isConnectable(DataSourceInfo dsInfo) {
        Connection conn = null;
        try {
            conn = getConnection(dsInfo);
            return true;
        } catch (ESBException e) {
            return false;
        } finally {
            JDBCUtil.close(conn);
        }
    }

    public static DBType getSysDBType() throws ESBException {
        // Only the first call, or the first call after resetSysDBType(null), reaches the
        // configuration server.
        if (sysDBType != null) {
            return sysDBType;
        }
        sysDBType = getDataSourceConfigManager().getDataSource("esb_db").getDbType();
        return sysDBType;
    }

    private static IDataSourceConfigManager getDataSourceConfigManager() throws ESBException {
        IDataSourceConfigManager dataSourceConfigManager = null;
        try {
            dataSourceConfigManager = InterfaceManager.getDefault().getConfigurationServer().getDataSourceConfigManager();
        } catch (IOException e) {
            throw new ESBException(ExceptionCode.BASE_UTIL_DS, e);
        }
        return dataSourceConfigManager;
    }

    /**
     * Overrides the cached type. Passing null makes the next getSysDBType read it from
     * configuration again.
     */
    public static void resetSysDBType(DBType dbType) {
        sysDBType = dbType;
    }

}
