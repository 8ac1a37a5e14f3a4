/*
 * Chooses a CDC data-access implementation for a JDBC connection. The Oracle path reads the
 * connection's metadata to check the product and pick a version-specific class. The SQL Server
 * path builds its DAO with no checks.
 */
package com.fensalor.esb.config.cdc.dao;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.cdc.model.CDCInfo;
import com.fensalor.esb.config.cdc.dao.mssql.IMSSQLCdcDao;
import com.fensalor.esb.config.cdc.dao.mssql.impl.MSSQLCdcDao;
import com.fensalor.esb.config.cdc.dao.oracle.IOracleCdcDao;
import com.fensalor.esb.config.cdc.dao.oracle.impl.Oracle9iCdcDao;
import com.fensalor.esb.config.cdc.dao.oracle.impl.OracleCdcDao;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class CDCDaoFactory {

  public static IOracleCdcDao createOracleCdcDao(Connection conn, CDCInfo cdcInfo) throws ESBException {
    try {
      DatabaseMetaData metaData = conn.getMetaData();
      String dbName = metaData.getDatabaseProductName();
      // The check is a case-insensitive substring match, so a product name such as "Oracle"
      // passes. Any name without that substring throws before the version is read.
      if (dbName.toUpperCase().indexOf("ORACLE") == -1)
        throw new ESBException(ExceptionCode.CONF_CDC, "不支持的Oracle数据库类型：" + dbName);

      int version = metaData.getDatabaseMajorVersion();
      // Only major version 9 selects the 9i implementation. Every other major version, including 8
      // and 10 or later, uses OracleCdcDao.
      if (version == 9) {
        return new Oracle9iCdcDao(conn, cdcInfo);
      } else {
        return new OracleCdcDao(conn, cdcInfo);
      }
    } catch (SQLException e) {
      // Metadata failures are wrapped in ESBException, so callers deal with a single exception
      // type.
      throw new ESBException(ExceptionCode.CONF_CDC, "获取数据库信息出现异常:", e);
    } 
  }

  /**
   * Unlike the Oracle path, this does not check the product, so the connection's database type is
   * not verified here.
   */
  public static IMSSQLCdcDao createMSSQLCdcDao(Connection conn, CDCInfo cdcInfo) throws ESBException {
    return new  MSSQLCdcDao(conn, cdcInfo);
  }
}
