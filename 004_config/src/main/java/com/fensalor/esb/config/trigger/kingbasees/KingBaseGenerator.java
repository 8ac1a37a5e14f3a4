/*
 * Supplies KingBase ES SQL text to the shared trigger setup code. It provides placeholder queries
 * against the catalog views sys_tables, sys_indexes and sys_triggers, along with DROP and ALTER
 * statements that prefix the schema only when one is given. It also builds a query that fetches
 * pending rows from an action sequence table in FID order, with an optional row limit.
 */
package com.fensalor.esb.config.trigger.kingbasees;

import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.trigger.ITriggerGenerator;
import com.fensalor.esb.config.trigger.SQLGenerator;

public class KingBaseGenerator extends SQLGenerator {
	private ITriggerGenerator triggerGenerator;

	/**
	 * Creates a new trigger generator on every call and keeps the latest in the field.
	 */
	@Override
	protected ITriggerGenerator getTriggerGenerator() {
		triggerGenerator = new KingBaseTriggerGenerator();
		return triggerGenerator;
	}

	@Override
	public String genDropIndexSQL(String schema, String tableName, String indexName) {
		// The index is addressed by schema and index name only.
		StringBuilder builder = new StringBuilder("DROP INDEX ");
		if (!StringUtil.isNullOrEmpty(schema)) {
			builder.append(schema).append(".");
		}
		builder.append(indexName);
		return builder.toString();
	}

	@Override
	public String genDropTableSQL(String schema, String tableName) {
		StringBuilder builder = new StringBuilder("DROP TABLE ");
		if (!StringUtil.isNullOrEmpty(schema)) {
			builder.append(schema).append(".");
		}
		builder.append(tableName);
		return builder.toString();
	}

	@Override
	public String genDropTriggerSQL(String schemaName,String tableName, String triggerName) {
		StringBuilder builder = new StringBuilder();
		builder.append("DROP TRIGGER ");
		builder.append(triggerName);
		builder.append(" on ");
		if (!StringUtil.isNullOrEmpty(schemaName)) {
			builder.append(schemaName).append(".");
		}
		builder.append(tableName);
		return builder.toString();
	}

	@Override
	public String genQueryIndexExistSQL() {
		return "select indexname as name from sys_indexes where indexname=?";
	}

	@Override
	public String genQueryTableExistSQL() {
		// Two placeholders, table name then schema; KingBaseDeltaTableManager passes them in that
		// order.
		return "select * from sys_tables where tablename=? and schemaname=?";
	}

	@Override
	public String genQueryTriggerExistSQL() {
		// Matches on trigger name alone, with no schema or table condition.
		return "select tgname from sys_triggers where tgname=?";
	}

	@Override
	public String genQueryTriggersSQL() {
		return "select tgname from sys_triggers";
	}

	@Override
	public String genStartTriggerSQL(String schemaName, String tableName, String triggerName) {
		StringBuilder builder = new StringBuilder();
		builder.append("ALTER TABLE ");
		if (!StringUtil.isNullOrEmpty(schemaName)) {
			builder.append(schemaName).append(".");
		}
		builder.append(tableName).append(" ENABLE TRIGGER ")
				.append(triggerName);
		return builder.toString();
	}

	@Override
	public String genStopTriggerSQL(String schemaName, String tableName, String triggerName) {
		StringBuilder builder = new StringBuilder();
		builder.append("ALTER TABLE ");
		if (!StringUtil.isNullOrEmpty(schemaName)) {
			builder.append(schemaName).append(".");
		}
		builder.append(tableName).append(" DISABLE TRIGGER ")
				.append(triggerName);
		return builder.toString();
	}

	@Override
	public String getQueryActionSequenceTableSQL(String schema, String seqTableName,long postnum, int rowNum) {
		StringBuilder builder = new StringBuilder();
		if(rowNum==0){
			builder.append("select * from ");
		}else{
			builder.append("select top " + rowNum + " * from ");
		}
		if (!StringUtil.isNullOrEmpty(schema)) {
			builder.append(schema).append(".");
		}
		builder.append(seqTableName)
			   .append(" where ").append("FSTATUS").append("='")
			   .append("N")
			   .append("' and ").append("FID").append(">").append(postnum)
			   .append(" ORDER BY ")
			   .append("FID").append(" ASC");
		return builder.toString();
	}
}
