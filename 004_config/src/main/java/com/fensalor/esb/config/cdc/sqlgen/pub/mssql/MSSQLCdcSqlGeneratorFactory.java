/*
 * Hands out a SQL Server CDC generator only when the connection reports a Microsoft product.
 * Unlike the Oracle factory, it checks no version.
 */
package com.fensalor.esb.config.cdc.sqlgen.pub.mssql;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.config.cdc.sqlgen.pub.mssql.impl.MSSQLCdcSqlGenerator;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 *  SQL Server CDC SQL生成器工厂。
 * 
 *
 */
public class MSSQLCdcSqlGeneratorFactory {
	
	public static IMSSQLCdcSqlGenerator getICDCSQLGenerator(Connection conn) throws ESBException{
		try {
			DatabaseMetaData meta = conn.getMetaData();
			String dbProductName = meta.getDatabaseProductName();
			// The product name is matched case-insensitively by substring, so any name containing
			// MICROSOFT passes; a metadata SQLException is rethrown as ESBException.
			if(dbProductName.toUpperCase().indexOf("MICROSOFT")==-1){
				throw new ESBException(ExceptionCode.CONF_CDC, "不支持的Microsoft SQL Server数据库类型："+dbProductName);
			}
			return new MSSQLCdcSqlGenerator();
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.CONF_CDC, "获取数据库信息出现异常:", e);
		}
	}
	
}
