package com.fensalor.esb.config.cdc.sqlgen.pub.mssql;

/**
 * 
 * MS SQL的CDC SQL生成接口。
 * 
 *
 */
public interface IMSSQLCdcSqlGenerator {
	/**
	 * 生成启用捕获实例的语句。
	 * @param schemaName	源表的schema名称
	 * @param sourceTableName	源表名称
	 * @param captureInstance	捕获实例名称
	 * @param captured_column 被捕获的列名称
	 * @return	SQL语句
	 */
	public String genEnableTableSQL(String schemaName,String sourceTableName,String captureInstance,String captured_column);

	/**
	 * 生成删除捕获实例的语句。
	 * @param schemaName	源表的schema名称
	 * @param sourceTableName	源表名称
	 * @param captureInstance	捕获实例名称
	 * @return SQL语句
	 */
	public String genDisableTableSQL(String schemaName,String sourceTableName,String captureInstance);
	
	/**
	 * 创建获取VALUE_MAP文件中用到的start_lsn和seqval的SQL语句。
	 * @param changeTableName	用户自己的变更数据表、
	 * @return	SQL语句
	 */
	public String genGetStartLsnAndSeqValSQL(String changeTableName);
}
