/*
 * Builds SQL text for one target database: DDL to drop indexes, tables and triggers, ALTER
 * statements to enable or disable triggers, existence queries against its system catalog, and the
 * read of pending rows from the action sequence table. Trigger creation is handed to the
 * ShenTongTriggerGenerator held in a field. For each trigger item, the procedure and trigger SQL
 * for every listened operation is stored on the item itself. The schema or catalog prefix is added
 * only when one is given.
 */
package com.fensalor.esb.config.trigger.shentong;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.trigger.TriggerNamingHelper;
import com.fensalor.esb.base.resource.trigger.model.TriggerInfo;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.trigger.ITriggerGenerator;
import com.fensalor.esb.config.trigger.SQLGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ShenTongGenerator extends SQLGenerator {
	
	/**
	 * One generator instance serves every call; it is returned by getTriggerGenerator and also
	 * used directly when trigger creation SQL is built.
	 */
	private ShenTongTriggerGenerator triggerGenerator = new ShenTongTriggerGenerator();
	@Override
	protected ITriggerGenerator getTriggerGenerator() {
		return triggerGenerator;
	}
	
	@Override
	public String genDropIndexSQL(String cata, String tableName, String indexName) {
		StringBuilder builder = new StringBuilder("DROP INDEX ");
		if(!StringUtil.isNullOrEmpty(cata)) {
			builder.append(cata).append(".");
		}
		builder.append(indexName);
		return builder.toString();	
	}

	@Override
	public String genDropTableSQL(String cata, String tableName) {
		StringBuilder builder = new StringBuilder("DROP TABLE ");
		if(!StringUtil.isNullOrEmpty(cata)) {
			builder.append(cata).append(".");
		}
		builder.append(tableName);
		return builder.toString();
	}

	@Override
	public String genDropTriggerSQL(String schemaName, String tableName,
			String triggerName) {
		// For example trigger "TR", schema "S" and table "T" give "DROP TRIGGER TR on S.T".
		StringBuilder builder = new StringBuilder();
		// schemaName is appended only when present, as in the start and stop statements.
		builder.append("DROP TRIGGER ").append(triggerName).append(" on ");
		if(!StringUtil.isNullOrEmpty(schemaName)) {
			builder.append(schemaName).append(".");
		}
		builder.append(tableName);
		return builder.toString();
	}

	@Override
	public String genQueryIndexExistSQL() {
		// The single placeholder is bound to the index name and matched against relname in the
		// catalog.
		return "select relname from sys_class where relname =?";
	}
	
	//生成查询存在表的sql
	@Override
	public String genQueryTableExistSQL() {
		// Two placeholders, bound in order: the table name, then the schema.
		return "select * from info_schem.v_sys_tables where table_name=? and table_schem=?";
	}

	@Override
	public String genQueryTriggerExistSQL() {
		// The placeholder takes the trigger name; the match is on the name alone, not on the
		// table.
		return "select tgname from sys_trigger where tgname=?";
	}

	@Override
	public String genQueryTriggersSQL() {
		return "select tgname from sys_trigger";
	}

	@Override
	public String genStartTriggerSQL(String schemaName, String tableName,
			String triggerName) {
		StringBuilder builder = new StringBuilder();
		// Same shape as the stop statement except for ENABLE; trailing spaces are left as they
		// are.
		builder.append("ALTER TRIGGER ").append(triggerName).append(" on ");
		if(!StringUtil.isNullOrEmpty(schemaName)) {
			builder.append(schemaName).append(".");
		}
		builder.append(tableName).append(" ENABLE   ");
		return builder.toString();
	}

	@Override
	public String genStopTriggerSQL(String schemaName, String tableName,
			String triggerName) {
		StringBuilder builder = new StringBuilder();
		builder.append("ALTER TRIGGER ").append(triggerName).append(" on ");
		if(!StringUtil.isNullOrEmpty(schemaName)) {
			builder.append(schemaName).append(".");
		}
		builder.append(tableName).append(" DISABLE  ");
		return builder.toString();
	}

	
	@Override
	public String getQueryActionSequenceTableSQL(String schemaName, String seqTableName, long postnum, int rowNum) {
		StringBuilder builder = new StringBuilder();
		// A rowNum of 0 means no limit; any other value becomes a TOP clause.
		if(rowNum==0){
			builder.append("select * from ");
		}else{
			builder.append("select top "+rowNum+" * from ");
		}
		if(!StringUtil.isNullOrEmpty(schemaName)) {
            builder.append(schemaName).append(".");
        }
		// Only rows still marked 'N' and past the last processed FID are read, in FID order. For
		// example schema "S", table "Q", postnum 100 and rowNum 50 give "select top 50 * from S.Q
		// where FSTATUS='N' and FID>100 ORDER BY FID ASC".
		builder.append(seqTableName).append(" where ").append("FSTATUS").append("='");
		builder.append("N").append("' and ").append("FID")
			   .append(">").append(postnum).append(" ORDER BY ").append("FID").append(" ASC");
		return builder.toString();
	}

	@Override
	public String genQueryProcedureExistSQL() {
		// The placeholder is bound to the procedure name.
		return "select * from sys_proc where proname=? ";
	}

	@Override
	public List<TriggerItemInfo> genTriggerCreateSQL(TriggerInfo trgInfo)
			throws ESBException {
		// Items are changed in place; only the operations the item listens for get SQL, and the
		// other setters are not called.
		for(TriggerItemInfo item :trgInfo.getAllTriggerItems()) {
			TriggerNamingHelper.getDeleteTriggerName(item);
			TriggerNamingHelper.getInsertTriggerName(item);
			TriggerNamingHelper.getUpdateTriggerName(item);
			Set<TriggerItemInfo.OperationType> optypes = item.getAllListeningOperations();
			// Each trigger runs a procedure of the same name, so the procedure SQL has to be run
			// before the trigger SQL.
			if(optypes.contains(TriggerItemInfo.OperationType.INSERT)) {
				item.setSql4CreateInsertProcedure(triggerGenerator.genInsertProcedureCreationSQL(trgInfo.getActionSeqTableSchema(), TriggerNamingHelper.getActionSequenceTableName(trgInfo), item));
				item.setSql4CreateInsertTrigger(triggerGenerator.genInsertTriggerCreationSQL(trgInfo.getActionSeqTableSchema(), TriggerNamingHelper.getActionSequenceTableName(trgInfo), item));
			}
			if(optypes.contains(TriggerItemInfo.OperationType.UPDATE)) {
				item.setSql4CreateUpdateProcedure(triggerGenerator.genUpdateProcedureCreationSQL(trgInfo.getActionSeqTableSchema(), TriggerNamingHelper.getActionSequenceTableName(trgInfo), item));
				item.setSql4CreateUpdateTrigger(triggerGenerator.genUpdateTriggerCreationSQL(trgInfo.getActionSeqTableSchema(), TriggerNamingHelper.getActionSequenceTableName(trgInfo), item));
			}
			if(optypes.contains(TriggerItemInfo.OperationType.DELETE)) {
				item.setSql4CreateDeleteProcedure(triggerGenerator.genDeleteProcedureCreationSQL(trgInfo.getActionSeqTableSchema(), TriggerNamingHelper.getActionSequenceTableName(trgInfo), item));
				item.setSql4CreateDeleteTrigger(triggerGenerator.genDeleteTriggerCreationSQL(trgInfo.getActionSeqTableSchema(), TriggerNamingHelper.getActionSequenceTableName(trgInfo), item));
			}
			
		}
		// The list is a read-only copy, but it holds the same item objects, so the SQL set above
		// can also be read through trgInfo.
		return Collections.unmodifiableList(new ArrayList<TriggerItemInfo> (trgInfo.getAllTriggerItems()));
	}
	
}
