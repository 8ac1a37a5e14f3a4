/*
 * Picks the Oracle CDC generator that matches the server's major version, read from the JDBC
 * metadata of the given connection. A non-Oracle product, a version other than 9, 10 or 11, or a
 * metadata failure each ends in ESBException.
 */
package com.fensalor.esb.config.cdc.sqlgen.pub.oracle;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.config.cdc.sqlgen.pub.oracle.impl.Oracle10gCdcSqlGenerator;
import com.fensalor.esb.config.cdc.sqlgen.pub.oracle.impl.Oracle11gCdcSqlGenerator;
import com.fensalor.esb.config.cdc.sqlgen.pub.oracle.impl.Oracle9iCdcSqlGenerator;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Oracle CDC SQL生成器工厂。
 * 
 *
 */
public class OracleCdcSqlGeneratorFactory {
	/**
	 * 根据传入的数据库连接，创建相应的Oracle数据库版本的SQL生成器。<br>
	 * 
	 * @param conn	数据库连接
	 * @return	IOracleCdcSqlGenerator
	 * @throws ESBException
	 */
	public static IOracleCdcSqlGenerator getICDCSQLGenerator(Connection conn) throws ESBException{
		try {
			DatabaseMetaData meta = conn.getMetaData();
			String dbProductName = meta.getDatabaseProductName();
			// The product name is checked case-insensitively by substring, so any name containing
			// ORACLE is accepted.
			if(dbProductName.toUpperCase().indexOf("ORACLE")==-1){
				throw new ESBException(ExceptionCode.CONF_CDC, "不支持的ORACLE数据库类型："+dbProductName);
			}
			// Only the major version decides; for example, 11 selects the 11g generator whatever
			// the minor release.
			int version = meta.getDatabaseMajorVersion();
			if(version==9)	{
				return new Oracle9iCdcSqlGenerator();
			}else if(version==10){
				return new Oracle10gCdcSqlGenerator();
			}else if(version==11){
				return new Oracle11gCdcSqlGenerator();
			}else{
				throw new ESBException(ExceptionCode.CONF_CDC, "不支持的ORACLE数据库版本："+version );
			}
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.CONF_CDC, "获取数据库信息出现异常:", e);
		}
	}
}
