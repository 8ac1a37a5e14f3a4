/*
 * Supplies Informix SQL text to the trigger subsystem. The existence queries search the catalogs
 * SYSTABLES, SYSINDEXES, SYSTRIGGERS and SYSPROCEDURES and take the object name as their single
 * parameter. The drop, enable and disable statements name only the object; genDropTableSQL alone
 * uses the schema. genTriggerCreateSQL fills each trigger item with procedure and trigger creation
 * SQL from one InformixTriggerGenerator.
 */
package com.fensalor.esb.config.trigger.informix;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.trigger.TriggerNamingHelper;
import com.fensalor.esb.base.resource.trigger.model.TriggerInfo;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.trigger.SQLGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class InformixSQLGenerator extends SQLGenerator {
	/**
	 * One instance per generator; getTriggerGenerator and genTriggerCreateSQL both use it.
	 */
	private InformixTriggerGenerator triggerGenerator = new InformixTriggerGenerator();

	@Override
	protected InformixTriggerGenerator getTriggerGenerator() {
		return triggerGenerator;
	}
	
	/**
	 * Schema and table are ignored; the statement names only the index.
	 */
	@Override
	public String genDropIndexSQL(String schema, String tableName,
			String indexName) {
		return "DROP INDEX " + indexName;
	}
	
	/**
	 * Prefixes the schema only when it is non-empty: (null, "t") gives "DROP TABLE t", ("s", "t")
	 * gives "DROP TABLE s.t".
	 */
	@Override
	public String genDropTableSQL(String schema,String tableName){
		StringBuilder builder = new StringBuilder("DROP TABLE ");
		if(!StringUtil.isNullOrEmpty(schema)){
			builder.append(schema).append(".");
		}
		builder.append(tableName);
		return builder.toString();
	}
	@Override
	public String genDropTriggerSQL(String schemaName, String tableName,
			String triggerName) {
		return "DROP TRIGGER " + triggerName;
	}	
	
	/**
	 * TABID > 99 skips the system catalog entries, which Informix numbers below 100.
	 */
	@Override
	public String genQueryIndexExistSQL() {
		return "SELECT IDXNAME FROM SYSINDEXES WHERE TABID > 99 AND IDXNAME = ?";
	}	
	@Override
	public String genQueryTableExistSQL() {
		return "SELECT TABNAME FROM SYSTABLES WHERE TABID > 99 AND TABNAME = ?";
	}		
	/**
	 * Unlike the table and index lookups, this one has no TABID filter.
	 */
	@Override
	public String genQueryTriggerExistSQL() {
		return "SELECT TRIGNAME FROM SYSTRIGGERS WHERE TRIGNAME = ?";
	}
	
	@Override
	public String genStartTriggerSQL(String schemaName, String tableName,
			String triggerName) {
		return "SET TRIGGERS " + triggerName + " ENABLED";
	}
	@Override
	public String genStopTriggerSQL(String schemaName, String tableName,
			String triggerName) {
		return "SET TRIGGERS " + triggerName + " DISABLED";
	}
	@Override
	public String genDropProcedureSQL(String procedureName) {	
		return "DROP PROCEDURE " + procedureName;
	}
	@Override
	public String genQueryTriggersSQL() {	
		return "SELECT TRIGNAME FROM SYSTRIGGERS ";
	}	
	
	/**
	 * A rowNum of 0 means no row limit; otherwise FIRST caps the result. For schema "s", table
	 * "q", postnum 120 and rowNum 50 this gives "SELECT FIRST 50 * FROM s.q WHERE FSTATUS='N' and
	 * FID>120 ORDER BY FID ASC", i.e. pending rows after the last posted FID in FID order.
	 */
	@Override
	public String getQueryActionSequenceTableSQL(String schema,String seqTableName,long postnum,int rowNum){
		StringBuilder builder = new StringBuilder();
		
		if(rowNum==0){
			builder.append("SELECT * FROM ");
		}else{
			builder.append("SELECT FIRST "+rowNum+ " * FROM ");
		}
		if(!StringUtil.isNullOrEmpty(schema)){
			builder.append(schema).append(".");
		}
		builder.append(seqTableName).append(" WHERE ")
			.append("FSTATUS").append("='");
		builder.append("N").append("' and ");
		builder.append("FID").append(">").append(postnum).append(" ORDER BY ")
			.append("FID").append(" ASC");
		
		return builder.toString();
	}
	@Override
	public String genQueryProcedureExistSQL(){
		return "SELECT PROCNAME FROM SYSPROCEDURES WHERE PROCNAME = ? ";
	}
	
	/**
	 * For each item, sets the creation SQL for procedure and trigger only for the operations the
	 * item listens to; SQL for other operations is left as it was.
	 */
	@Override
	public List<TriggerItemInfo> genTriggerCreateSQL(TriggerInfo info) throws ESBException {
		for(TriggerItemInfo item : info.getAllTriggerItems()){
			TriggerNamingHelper.getDeleteTriggerName(item);
			TriggerNamingHelper.getInsertTriggerName(item);
			TriggerNamingHelper.getUpdateTriggerName(item);
			Set set = item.getAllListeningOperations();		
			if(set.contains(TriggerItemInfo.OperationType.INSERT)){
				item.setSql4CreateInsertProcedure(triggerGenerator.genInsertProcedureCreationSQL(info.getActionSeqTableSchema(),TriggerNamingHelper.getActionSequenceTableName(info),item));
				
				item.setSql4CreateInsertTrigger(triggerGenerator.genInsertTriggerCreationSQL(info.getActionSeqTableSchema(),TriggerNamingHelper.getActionSequenceTableName(info),item));					
			}				
			if(set.contains(TriggerItemInfo.OperationType.UPDATE)){

				item.setSql4CreateUpdateTrigger(triggerGenerator.genUpdateTriggerCreationSQL(info.getActionSeqTableSchema(),TriggerNamingHelper.getActionSequenceTableName(info),item));
				item.setSql4CreateUpdateProcedure(triggerGenerator.genUpdateProcedureCreationSQL(info.getActionSeqTableSchema(),TriggerNamingHelper.getActionSequenceTableName(info),item));
			}				
			if(set.contains(TriggerItemInfo.OperationType.DELETE)){

				item.setSql4CreateDeleteTrigger(triggerGenerator.genDeleteTriggerCreationSQL(info.getActionSeqTableSchema(),TriggerNamingHelper.getActionSequenceTableName(info),item));
				item.setSql4CreateDeleteProcedure(triggerGenerator.genDeleteProcedureCreationSQL(info.getActionSeqTableSchema(),TriggerNamingHelper.getActionSequenceTableName(info),item));
			}
		}		
		// Returns an unmodifiable copy of the item list; the items in it are the same objects
		// updated above.
		return Collections.<TriggerItemInfo>unmodifiableList(new ArrayList<TriggerItemInfo>(info.getAllTriggerItems()));
	}	
}
