/*
 * Builds SQL Server statements that enable or disable a capture instance and that read the newest
 * change-table position. Each method returns SQL text without executing it.
 */
package com.fensalor.esb.config.cdc.sqlgen.pub.mssql.impl;

import com.fensalor.esb.config.cdc.sqlgen.pub.mssql.IMSSQLCdcSqlGenerator;

/**
 * 
 * MS SQL的CDC SQL生成器。
 * 
 *
 */
public class MSSQLCdcSqlGenerator implements IMSSQLCdcSqlGenerator {
	
	@Override
	public String genEnableTableSQL(String schemaName, String sourceTableName,String changeTableName, String captured_column) {
		// The third argument is treated as a change table name, and getInstanceName derives the
		// capture instance from it. Net changes are turned off and no gating role is set.
		String sql = String.format("EXEC sys.sp_cdc_enable_table @source_schema= '%s', @source_name= '%s', @role_name = NULL," +
				"  @capture_instance= '%s',    @supports_net_changes =0,   @captured_column_list ='%s'", escapeLiteral(schemaName),escapeLiteral(sourceTableName),escapeLiteral(getInstanceName(changeTableName)),escapeLiteral(captured_column));
		return sql;
	}
	
	private String getInstanceName(String changeDataTableName){
		// The capture instance is the change table name up to the last "_CT". For example,
		// "dbo_orders_CT" gives "dbo_orders". A name without "_CT" makes lastIndexOf return -1, and
		// substring then throws StringIndexOutOfBoundsException.
		return changeDataTableName.substring(0, changeDataTableName.lastIndexOf("_CT"));
	}
	
	/**
	 * Doubling single quotes keeps each value inside its quoted literal, so O'Brien becomes
	 * O''Brien. A null passes through, and String.format renders it as the text null.
	 */
	private static String escapeLiteral(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
	@Override
	public String genDisableTableSQL(String schemaName, String sourceTableName, String changeTableName) {
		String sql = String.format("EXEC  sys.sp_cdc_disable_table  "+
									" @source_schema=   '%s',"+ 
									"  @source_name=   '%s'  ,  "+
									" @capture_instance=   '%s'  ", escapeLiteral(schemaName),escapeLiteral(sourceTableName),escapeLiteral(getInstanceName(changeTableName)));
		return sql;
	}
	
	@Override
	public String genGetStartLsnAndSeqValSQL(String changeTableName) {
		// Ordering descending on start LSN and then seqval makes TOP 1 the latest change row.
		String sql = String.format("SELECT TOP 1 __$start_lsn, __$seqval from %s order by __$start_lsn desc,__$seqval desc",changeTableName);
		return sql;
	}
}
