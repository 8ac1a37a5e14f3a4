/*
 * Supplies SQL Server-specific SQL for the trigger classes. Existence checks query sysobjects or
 * sysindexes and take the object name as their single ? parameter. DROP, ENABLE and DISABLE
 * statements put a schema prefix in front only when one is given. Pending action sequence rows are
 * read in FID order, and trigger generation is delegated to one MSSqlTriggerGenerator instance.
 */
package com.fensalor.esb.config.trigger.mssql;

import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.util.db.sql.SQLKeywordUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.trigger.ITriggerGenerator;
import com.fensalor.esb.config.trigger.SQLGenerator;

public class MSSqlSQLGenerator extends SQLGenerator {
	
	private ITriggerGenerator triggerGenerator = new MSSqlTriggerGenerator();

	@Override
	public String genQueryTableExistSQL() {
		// Type 'U' selects user tables and 'TR' triggers. The match is on name alone, so the
		// schema is not checked.
		return "SELECT id FROM sysobjects WHERE name = ? AND  type = 'U'";
	}

	@Override
	public String genQueryTriggerExistSQL(){
		return "SELECT id FROM sysobjects WHERE name = ? AND  type = 'TR'";
	}

	@Override
	public String genQueryIndexExistSQL() {
		return "SELECT id FROM sysindexes WHERE name = ?";
	}

	@Override
	public String genDropTableSQL(String schema, String tableName) {
		StringBuilder builder = new StringBuilder("DROP TABLE ");
		if(!StringUtil.isNullOrEmpty(schema)){
			builder.append(schema).append(".");
		}
		builder.append(SQLKeywordUtil.getKeyword(DBType.MSSQL, tableName));
		return builder.toString();
	}

	@Override
	public String genDropTriggerSQL(String schemaName, String tableName, String triggerName) {
		StringBuilder builder = new StringBuilder();
		builder.append("DROP TRIGGER ");
		if(!StringUtil.isNullOrEmpty(schemaName)){
			builder.append(schemaName).append(".");
		}
		// SQL Server's DROP TRIGGER names only the trigger and its optional schema, not the table.
		builder.append(SQLKeywordUtil.getKeyword(DBType.MSSQL, triggerName));
		return builder.toString();
	}

	@Override
	public String genDropIndexSQL(String schema, String tableName,
			String indexName) {
		// Uses the schema.table.index form. Unlike the other builders, it does not pass the table
		// and index names through getKeyword.
		StringBuilder builder = new StringBuilder("DROP INDEX ");
		if(!StringUtil.isNullOrEmpty(schema)){
			builder.append(schema).append(".");
		}
		builder.append(tableName).append(".");
		builder.append(indexName);
		return builder.toString();
	}

	@Override
	protected ITriggerGenerator getTriggerGenerator() {
		return triggerGenerator ;
	}

	@Override
	public String genQueryTriggersSQL() {
		return "SELECT name FROM sysobjects WHERE type = 'TR'";
	}

	@Override
	public String getQueryActionSequenceTableSQL(String schema,
			String tableName, long postnum, int rowNum) {
		// postnum is an exclusive lower FID bound and rowNum the page size. Schema dbo, table SEQ,
		// postnum 100 and rowNum 50 give "SELECT TOP 50 * FROM dbo.SEQ WHERE FSTATUS='N' and
		// FID>100 ORDER BY FID".
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT TOP ").append(rowNum).append(" * FROM ");
		if(!StringUtil.isNullOrEmpty(schema)){
			builder.append(schema).append(".");
		}
		builder.append(tableName).append(" WHERE ")
		.append("FSTATUS")
		.append("='").append("N").append("' and ")
		.append("FID")
		.append(">").append(postnum)
		.append(" ORDER BY ").append("FID");
		return builder.toString();
	}
	
	@Override
	public String genStartTriggerSQL(String schemaName,
			String tableName,String triggerName) {
		StringBuilder builder = new StringBuilder();
		builder.append("ALTER TABLE ");
		if(!StringUtil.isNullOrEmpty(schemaName)){
			builder.append(schemaName).append(".");
		}
		builder.append(SQLKeywordUtil.getKeyword(DBType.MSSQL, tableName));
		// genStopTriggerSQL builds the same statement with DISABLE instead of ENABLE.
		builder.append(" ENABLE TRIGGER ");
		builder.append(SQLKeywordUtil.getKeyword(DBType.MSSQL, triggerName));
		return builder.toString();
	}
	@Override
	public String genStopTriggerSQL(String schemaName, String tableName, String triggerName) {
		StringBuilder builder = new StringBuilder();
		builder.append("ALTER TABLE ");
		if(!StringUtil.isNullOrEmpty(schemaName)){
			builder.append(schemaName).append(".");
		}
		builder.append(SQLKeywordUtil.getKeyword(DBType.MSSQL, tableName));
		builder.append(" DISABLE TRIGGER ");
		builder.append(SQLKeywordUtil.getKeyword(DBType.MSSQL, triggerName));
		return builder.toString();
	}

}
