/*
 * Produces database-specific SQL by filling the '#'-prefixed placeholders of templates loaded for
 * one database type. initGenerator must run first, because it sets the template bean and the
 * trigger generator that the other methods read. Most methods return a template either as stored
 * or with schema, table, index, trigger or procedure names substituted. genTriggerCreateSQL
 * instead asks the trigger generator for procedure and trigger DDL for each operation an item
 * listens to, and stores that DDL on the item.
 */
package com.fensalor.esb.config.trigger.templatethree;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.trigger.TriggerNamingHelper;
import com.fensalor.esb.base.resource.trigger.model.TriggerInfo;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.resource.trigger.template.LoadTemplateSqlConfig;
import com.fensalor.esb.base.resource.trigger.template.model.SQLGeneratorBean;
import com.fensalor.esb.config.trigger.ITriggerGenerator;
import com.fensalor.esb.config.trigger.SQLGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

public class TemplatethreeSQLGenerator extends SQLGenerator {
	/**
	 * SQL templates for the database type given to initGenerator; this field is null until that
	 * call.
	 */
	private SQLGeneratorBean sqls;
	/**
	 * Builds the procedure and trigger DDL used by genTriggerCreateSQL; it is also returned by
	 * getTriggerGenerator and is null until initGenerator runs.
	 */
	private TemplatethreeTriggerGenerator testtriggergenerator;
	@Override
	public void initGenerator(String dbtype) {
		// Both fields are assigned here, and every other method depends on them, so initGenerator
		// has to be called before anything else.
		sqls = LoadTemplateSqlConfig.getSQLGenerator(dbtype);
		testtriggergenerator = new TemplatethreeTriggerGenerator(dbtype);
		testtriggergenerator.initTriggerGenerator();
	}

	@Override
	protected ITriggerGenerator getTriggerGenerator() {
		return testtriggergenerator;
	}

	@Override
	public String genDropIndexSQL(String schema, String tableName, String indexName) {
		// The tokens '#schema', '#indexName' and '#tableName' contain no regex metacharacters, so
		// as patterns they match literally, and every occurrence in the template is replaced.
		String dropindexsql = sqls.getDropIndexSql();
		// Placeholders are swapped with replaceAll. Each value is quoted, so a '$' or '\' in it is
		// copied literally.
		dropindexsql = dropindexsql.replaceAll("#schema", Matcher.quoteReplacement(schema));
		dropindexsql = dropindexsql.replaceAll("#indexName", Matcher.quoteReplacement(indexName));
		dropindexsql = dropindexsql.replaceAll("#tableName", Matcher.quoteReplacement(tableName));
		return dropindexsql;
	}

	@Override
	public String genDropTableSQL(String schema,String tableName) {
		String droptablesql = sqls.getDropTableSql();
		droptablesql = droptablesql.replaceAll("#schema", schema == null ? null : Matcher.quoteReplacement(schema));
		droptablesql = droptablesql.replaceAll("#tableName", Matcher.quoteReplacement(tableName));
		return droptablesql;
	}

	@Override
	public String genDropTriggerSQL(String schemaName, String tableName,String triggerName) {
		String droptriggersql = sqls.getDropTriggerSql();
		droptriggersql = droptriggersql.replaceAll("#tableName", Matcher.quoteReplacement(tableName));
		droptriggersql = droptriggersql.replaceAll("#schema", Matcher.quoteReplacement(schemaName));
		droptriggersql = droptriggersql.replaceAll("#triggerName", Matcher.quoteReplacement(triggerName));
		return droptriggersql;
	}

	@Override
	public String genQueryIndexExistSQL() {
		return sqls.getQueryIndexExistSql();
	}

	@Override
	public String genQueryTableExistSQL() {
		// Returned unfilled; the delta table manager supplies the lower-cased table name to it as
		// a JDBC parameter.
		return sqls.getQueryTableExistSql();
	}

	@Override
	public String genQueryTriggerExistSQL() {
		return sqls.getQueryTriggerExistSql();
	}

	@Override
	public String genQueryTriggersSQL() {
		return sqls.getQueryTriggersSql();
	}

	@Override
	public String genStartTriggerSQL(String schemaName, String tableName,String triggerName) {
		String starttriggersql = sqls.getStartTriggerSql();
		starttriggersql = starttriggersql.replaceAll("#tableName", Matcher.quoteReplacement(tableName));
		starttriggersql = starttriggersql.replaceAll("#schema", Matcher.quoteReplacement(schemaName));
		starttriggersql = starttriggersql.replaceAll("#triggerName", Matcher.quoteReplacement(triggerName));
		return starttriggersql;
	}

	@Override
	public String genStopTriggerSQL(String schemaName, String tableName,String triggerName) {
		String stoptriggersql = sqls.getStopTriggerSql();
		stoptriggersql = stoptriggersql.replaceAll("#tableName", Matcher.quoteReplacement(tableName));
		stoptriggersql = stoptriggersql.replaceAll("#schema", Matcher.quoteReplacement(schemaName));
		stoptriggersql = stoptriggersql.replaceAll("#triggerName", Matcher.quoteReplacement(triggerName));
		return stoptriggersql;
	}

	@Override
	public String getQueryActionSequenceTableSQL(String schema,String seqTableName,long postnum,int rowNum) {
		String actionsequencetablesql = sqls.getQueryActionSequence();
		actionsequencetablesql = actionsequencetablesql.replaceAll("#tableName", Matcher.quoteReplacement(seqTableName));
		actionsequencetablesql = actionsequencetablesql.replaceAll("#schema", Matcher.quoteReplacement(schema));
		// postnum becomes plain decimal digits, which have no special meaning in a replacement
		// string, so it needs no quoting.
		actionsequencetablesql = actionsequencetablesql.replaceAll("#postnum", String.valueOf(postnum));
		// A positive rowNum fills #rowNum directly, so 100 gives "100"; zero or a negative value
		// puts a single space in its place.
		if(rowNum>0)
			actionsequencetablesql = actionsequencetablesql.replaceAll("#rowNum", String.valueOf(rowNum));
		else
		    actionsequencetablesql = actionsequencetablesql.replaceAll("#rowNum", " ");
		return actionsequencetablesql;
	}

	@Override
	public List<TriggerItemInfo> genTriggerCreateSQL(TriggerInfo info) throws ESBException  {
		
		// For each item, procedure and trigger DDL is built only for the operations the item
		// listens to. Every generator call receives the action sequence table's schema and name
		// from the TriggerInfo.
		for(TriggerItemInfo item : info.getAllTriggerItems()){
			TriggerNamingHelper.getDeleteTriggerName(item);
			TriggerNamingHelper.getInsertTriggerName(item);
			TriggerNamingHelper.getUpdateTriggerName(item);
			
			// Holds the item's listened OperationType values; membership decides which of the
			// three procedure and trigger pairs are generated.
			Set set = item.getAllListeningOperations();
			//INSERT
			if (set.contains(TriggerItemInfo.OperationType.INSERT)) {
				
				item.setSql4CreateInsertProcedure(testtriggergenerator.genInsertProcedureCreationSQL(info.getActionSeqTableSchema(),
						TriggerNamingHelper.getActionSequenceTableName(info), item));
				item.setSql4CreateInsertTrigger(testtriggergenerator.genInsertTriggerCreationSQL(info.getActionSeqTableSchema(),
						TriggerNamingHelper.getActionSequenceTableName(info), item));
			}
			//UPDATE
			if (set.contains(TriggerItemInfo.OperationType.UPDATE)) {
				
				 item.setSql4CreateUpdateProcedure(testtriggergenerator.genUpdateProcedureCreationSQL(info.getActionSeqTableSchema(),
							TriggerNamingHelper.getActionSequenceTableName(info), item));
				 item.setSql4CreateUpdateTrigger(testtriggergenerator .genUpdateTriggerCreationSQL(info.getActionSeqTableSchema(),
							TriggerNamingHelper.getActionSequenceTableName(info), item));
			}
			//DELETE
			if (set.contains(TriggerItemInfo.OperationType.DELETE)) {
				
				item.setSql4CreateDeleteProcedure(testtriggergenerator
						.genDeleteProcedureCreationSQL(info.getActionSeqTableSchema(), TriggerNamingHelper.getActionSequenceTableName(info),item));
				 item.setSql4CreateDeleteTrigger(testtriggergenerator
							.genDeleteTriggerCreationSQL(info.getActionSeqTableSchema(), TriggerNamingHelper.getActionSequenceTableName(info), item));
				
			}
		}
		// Returns a read-only copy of the item list; the elements are the same item objects that
		// now carry the generated SQL.
		return Collections.unmodifiableList(new ArrayList<TriggerItemInfo>(info.getAllTriggerItems()));
	}

	@Override
	public String genQueryProcedureExistSQL() {
		return sqls.getQueryProcedureExistSql();
	}

	@Override
	public String genQuerySequenceExistSQL() {
		return sqls.getQuerySequenceExistSql();
	}

	@Override
	public String genCreateSequenceSQL(String schema) {
		String sequencesql = sqls.getCreateSequenceSql();
		// #sequencesname always becomes the fixed sequence name, which the delta table manager
		// also checks for in lower case.
		sequencesql = sequencesql.replaceAll("#schema", Matcher.quoteReplacement(schema)).replaceAll("#sequencesname", "SEQ_FENSALOR_ESB_FID");
		return sequencesql;
	}

	@Override
	public String genCreateActionsequencetableSQL() {
		return sqls.getCreateActionSequenceTableSql();
	}

	@Override
	public String genCreatebackuptableaddSQL() {
		return sqls.getCreateBackupTableAddSql();
	}

	@Override
	public String genDropProcedureSQL(String procedureName) {
		String sql = "";
		// A null or empty drop-procedure template makes the method return an empty string instead
		// of SQL.
		if((sqls.getDropProcedureSql()!=null)&&(sqls.getDropProcedureSql().length()>0)){
			sql = sqls.getDropProcedureSql().replaceAll("#procedureName", procedureName);
		}
		return sql;
	}

	@Override
	public String genTablefieldtypeSQL() {
		return sqls.getQueryTableFieldTypeSql();
	}

}
