package com.fensalor.esb.base.resource.datasource.model;

/**
 * 数据库类型信息检测接口
 * 若用户需要根据其他信息判断数据库类型，需实现此接口方法
 */
public interface IDBTypeInspection
{

	/**
	 * 检测数据库类型
	 * 
	 * @param driverClassName 数据库连接池中的驱动类名
	 * @param url 数据库连接池中url值
	 * @param driverMajorVersion 数据库连接池中驱动的主版本号
	 * @param driverMinorVersion 数据库连接池中驱动的小版本号
	 * @param productName 数据库产品名称，为 {@link java.sql.DatabaseMetaData#getDatabaseProductName()} 方法中返回的值
	 * @param productVersion 数据库产品版本，为 {@link java.sql.DatabaseMetaData#getDatabaseProductVersion()} 方法中返回的值
	 * @return 数据库类型
	 */
	public DBType inspectDBType(String driverClassName,
								String url,
								int driverMajorVersion,
								int driverMinorVersion,
								String productName,
								String productVersion);

}
