/*
 * Single entry point for CDC SQL generators. Publish-side generators are chosen by the Oracle or
 * SQL Server factory from the connection's metadata, while subscribe-side generators are chosen
 * from a DBType value alone. Each call returns a new generator or throws ESBException for an
 * unsupported database.
 */
package com.fensalor.esb.config.cdc.sqlgen;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.config.cdc.sqlgen.pub.mssql.IMSSQLCdcSqlGenerator;
import com.fensalor.esb.config.cdc.sqlgen.pub.mssql.MSSQLCdcSqlGeneratorFactory;
import com.fensalor.esb.config.cdc.sqlgen.pub.oracle.IOracleCdcSqlGenerator;
import com.fensalor.esb.config.cdc.sqlgen.pub.oracle.OracleCdcSqlGeneratorFactory;
import com.fensalor.esb.config.cdc.sqlgen.sub.ICdcSubSqlGenerator;
import com.fensalor.esb.config.cdc.sqlgen.sub.impl.MSSQLCdcSubSqlGenerator;
import com.fensalor.esb.config.cdc.sqlgen.sub.impl.OracleCdcSubSqlGenerator;

import java.sql.Connection;

/**
 * CDC SQL生成器工厂。将CDC SQL生成器的各个工厂整合。
 * 
 *
 */
public class CdcSqlGeneratorFactory {
	
	/**
	 * 创建Oracle CDC SQL生成器。
	 * 
	 * @param conn	数据库连接
	 * @return	IOracleCdcSqlGenerator
	 * @throws ESBException
	 */
	public static IOracleCdcSqlGenerator createOracleSQLGenerator(Connection conn) throws ESBException{
		// The product-name and major-version checks happen in OracleCdcSqlGeneratorFactory, so
		// this can throw ESBException without touching the database further.
		return OracleCdcSqlGeneratorFactory.getICDCSQLGenerator(conn);
	}
	
	/**
	 * 创建SQL Server CDC SQL生成器。
	 * 
	 * @param conn	数据库连接
	 * @return IMSSQLCdcSqlGenerator
	 * @throws ESBException
	 */
	public static IMSSQLCdcSqlGenerator createMSSqlServerGenerator(Connection conn) throws ESBException{
		return MSSQLCdcSqlGeneratorFactory.getICDCSQLGenerator(conn);
	}
	
	/**
	 * 获取CDC订阅SQL生成器。
	 * @param dbType	数据库类型
	 * @return ICdcSubSqlGenerator
	 * @throws ESBException
	 */
	public static ICdcSubSqlGenerator getCdcSubSqlGenerator(DBType dbType) throws ESBException{
		// Every Oracle variant, including plain ORACLE, maps to the same subscribe generator; a
		// null dbType throws NullPointerException here before any branch is chosen.
		if(dbType.equals(DBType.ORACLE10g)||dbType.equals(DBType.ORACLE11g)||dbType.equals(DBType.ORACLE9i)||dbType.equals(DBType.ORACLE)){
			return new OracleCdcSubSqlGenerator();
		}else if(dbType.equals(DBType.MSSQL2008)){
			return new MSSQLCdcSubSqlGenerator();
		}else{
			throw new ESBException(ExceptionCode.CONF_CDC, "获取CDC订阅SQL生成器失败：不支持的数据库类型["+dbType+"]，暂只支持oracle9i,10g,11g和Microsoft SQL Server 2008。");
		}
	}
}
