/*
 * Opens a JDBC connection to the data source named in the CDC configuration and reads the database
 * product name from its metadata. It then hands the open connection to a database-specific
 * manager, which owns it from then on and closes it when its deploy or undeploy finishes. The
 * match is a case-insensitive substring test: a product name such as "Oracle" gives the Oracle
 * manager, and one containing "Microsoft" gives the SQL Server manager.
 */
package com.fensalor.esb.config.cdc.manager;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.cdc.model.CDCInfo;
import com.fensalor.esb.base.resource.datasource.model.DataSourceInfo;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.db.jdbc.datasource.DataSourceUtil;
import com.fensalor.esb.config.cdc.manager.impl.MSSQLCdcManager;
import com.fensalor.esb.config.cdc.manager.impl.OracleCdcManager;
import com.fensalor.esb.config.datasource.DataSourceConfigManager;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * CDC管理器工厂类<br>
 */
public class CDCManagerFactory {

    /**
     * <b>功能：</b>创建CDC管理器<br>
     * <b>返回：</b>ICDCManager<br>
     * @param cdcInfo
     * @throws ESBException
     */
    public static ICDCManager createCDCManager(CDCInfo cdcInfo) throws ESBException {
        DataSourceInfo dsInfo = DataSourceConfigManager.getInstance().getDataSource(cdcInfo.getDataSourceName());
        Connection conn = DataSourceUtil.getConnection(dsInfo);
        String dbName = null;
        try {
            dbName = conn.getMetaData().getDatabaseProductName();
            if (dbName.toUpperCase().contains("ORACLE")) { // 运行在Oracle上
                return new OracleCdcManager(conn, cdcInfo);
            } else if (dbName.toUpperCase().contains("MICROSOFT")) { // 运行在MS
                                                                     // SQL
                                                                     // Server上
                return new MSSQLCdcManager(conn, cdcInfo);
            } else {
                // No manager has taken the connection on this path, so it is closed here before
                // the unsupported product is rejected.
                JDBCUtil.close(conn);
                throw new ESBException(ExceptionCode.CONF_CDC, "创建CDC管理器失败：不支持的数据库类型[" + dbName
                        + "],暂只支持ORACLE9i,10g,11g和Microsoft SQL Server2008版本。");
            }
        } catch (ESBException e) {
            JDBCUtil.close(conn);
            throw e;
        } catch (SQLException e) {
            JDBCUtil.close(conn);
            // A metadata failure is wrapped as a configuration error, and dbName stays null in the
            // message if the product name could not be read.
            throw new ESBException(ExceptionCode.CONF_CDC, "创建CDC管理器失败：无法识别的数据库类型+[" + dbName + "]", e);
        }
    }
}
