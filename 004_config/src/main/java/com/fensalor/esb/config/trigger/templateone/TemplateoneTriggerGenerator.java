/*
 * Builds trigger and stored-procedure creation SQL by filling placeholder tokens in SQL templates
 * chosen by database type. initTriggerGenerator loads the template bean for the dbtype given to
 * the constructor, and every generate method reads that bean, so it must run before any of them.
 * Each insert, update and delete method reads table, schema and column data from a
 * TriggerItemInfo. It substitutes those values and helper-built names into its template in a fixed
 * order. The update paths also build primary-key matching and optional change checks, and
 * replaceSchema fills the schema in all six methods.
 */
package com.fensalor.esb.config.trigger.templateone;

import com.fensalor.esb.base.resource.trigger.TriggerNamingHelper;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.resource.trigger.template.LoadTemplateSqlConfig;
import com.fensalor.esb.base.resource.trigger.template.model.TriggerGeneratorBean;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.trigger.AbstractTriggerGenerator;
import com.fensalor.esb.config.trigger.ITriggerGenerator;
import com.fensalor.esb.config.trigger.helper.NamingHelper4Informix;
import com.fensalor.esb.config.trigger.helper.TriggerItemInfoHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 产生触发器的类
 *
 */
public class TemplateoneTriggerGenerator extends AbstractTriggerGenerator implements ITriggerGenerator{
	/**
	 * Holds the templates and the prefix returned by getSige; it stays null until
	 * initTriggerGenerator runs, and any generate method called before that fails on it.
	 */
	private TriggerGeneratorBean triggersql = null;
	private String dbtype;
	public TemplateoneTriggerGenerator(String dbtype){
		this.dbtype=dbtype;
	}
	/**
	 * Must be called once after construction; calling it again reloads the templates for the same
	 * dbtype.
	 */
	public void initTriggerGenerator() {
		triggersql = LoadTemplateSqlConfig.getTriggerSql(dbtype);
	}
	
	
	/**
	 * 获取插入触发器的语句,要求提供源schema,目标序列,触发器Item 
	 */
	@Override
	public String genInsertTriggerCreationSQL(String seqTableSchema,String seqTableName,TriggerItemInfo triggerItem) {
		String tableName = triggerItem.getTableName();
		String schemaName = triggerItem.getSchemaName();
		Set<String> specificColumns=new HashSet<String>();
		// An empty set is passed as specificColumns. Element 0 of the result fills #input and
		// element 1 fills #newinput and #parameter.
		StringBuilder[] deltaTabKeyValues = TriggerItemInfoHelper.genColumnsKeyValueStringWithQuotes(triggerItem, triggersql.getSige()+"new.", specificColumns, "L__", "\"");
		// Each whitespace character, including every line break, becomes one space, so the trigger
		// SQL is a single line; the procedure templates below are not flattened.
		String insertsql=triggersql.getInsertTriggerCreationSql().replaceAll("\\s", " ");
		// Schema and table names are inserted as literal text. A null or empty schema drops
		// "#schema" and the dot after it. The column lists below still go through replaceAll,
		// which reads a '$' or '\' in a column name as a group reference or escape.
		insertsql=insertsql.replace("#seqSchema", seqTableSchema);
		// The sequence name is fixed, whatever seqTableName is.
		insertsql=insertsql.replace("#sequenceName", "SEQ_FENSALOR_ESB_FID");
		insertsql=insertsql.replace("#triggerName", TriggerNamingHelper.getInsertTriggerName(triggerItem));	
		insertsql=insertsql.replace("#procedureName", NamingHelper4Informix.getInsertProcedureName(triggerItem).toLowerCase());	
		insertsql=replaceSchema(insertsql, schemaName);	
		insertsql=insertsql.replace("#tableName", tableName);		
		insertsql=insertsql.replace("#ESB_ACTION_SEQ", seqTableName);	
		insertsql=insertsql.replace("#E_DT", TriggerNamingHelper.getDeltaTableName(triggerItem));	
		// The four delta-table bookkeeping columns are always the same fixed list, whatever the
		// table.
		insertsql=insertsql.replaceAll("#DT_COLS", "FENSALOR_ESB_FID,FENSALOR_ESB_FUPDATETIME,FENSALOR_ESB_FACTION,FENSALOR_ESB_FSTATUS");	
		// #input is replaced before #newinput, which does not contain the text "#input", so
		// neither token disturbs the other.
		insertsql=insertsql.replaceAll("#input", String.valueOf(deltaTabKeyValues[0]));
		insertsql=insertsql.replaceAll("#newinput", String.valueOf(deltaTabKeyValues[1]));
		insertsql=insertsql.replaceAll("#parameter", String.valueOf(deltaTabKeyValues[1]));
		return insertsql;
	}
	
	//DB2数据库的比较类型
	enum DB2CompareTypes{
		NUMBER,
		TEXT,
		LOB,
		TIME,
		UNCOMPARE
	}
	
	/**
	 * 对于DB2数据库,将其数据类型映射到DB2CompareTypes的类型,主要用于后面的比较
	 */
	private Map<String,DB2CompareTypes> getDB2ColCompareTypes(TriggerItemInfo triggerItem){
		// Monitored columns are used when there are any; otherwise every column is checked, and
		// null comes back when both sets are null or empty.
		Set<String> cols = triggerItem.getAllMonitorUpdatedColumns();
		if(cols == null || cols.size() == 0){
			cols = triggerItem.getAllColumns();
			if(cols == null || cols.size() == 0)
				return null;	
		}
		
		Map<String,DB2CompareTypes> colCompareTypes = new HashMap<String, DB2CompareTypes>();
		for(String col:cols){
			TriggerItemInfo.ColumnType cType = triggerItem.getColumnType(col);
			// Matching is by exact equality after upper-casing, so "decimal" maps to NUMBER, but
			// any type name not in these lists falls through to UNCOMPARE.
			String type = cType.getTypeName().toUpperCase();
			
			//number
			if(type.equals("INTEGER") || type.equals("SMALLINT") || type.equals("BIGINT")||type.equals("DOUBLE")||type.equals("DECIMAL")||type.equals("REAL")){
				colCompareTypes.put(col, DB2CompareTypes.NUMBER);
				continue ;
			} 		
			
			//大对象类型,比较时转换为VARCHAR
			if(type.equals("BLOB")||type.equals("CLOB")||type.equals("DBCLOB")||type.equals("LONG VARCHAR")||type.equals("LONG GRAPHIC")){
				colCompareTypes.put(col, DB2CompareTypes.LOB);
				continue ;
			}
			
			if(type.equals("DATE")||type.equals("TIMESTAMP")||type.equals("TIME")){
				colCompareTypes.put(col, DB2CompareTypes.TIME);
				continue ;
			}
			
			if(type.equals("CHAR")||type.equals("VARCHAR")||type.equals("GRAPHIC")||type.equals("VARGRAPHIC")){
				colCompareTypes.put(col, DB2CompareTypes.TEXT);
				continue ;
			}
			
			// Unknown types are still stored, so the map has one entry per column; the caller
			// skips them.
			colCompareTypes.put(col, DB2CompareTypes.UNCOMPARE);
		}
		
		return colCompareTypes;
	}
	
	
	//获取DB2监听列的比较语句
	private String getDB2ColumnsCompare(TriggerItemInfo triggerItem){
		// These prefixes are used bare, without the getSige prefix that the other builders add.
		final String sige = "old.";
		final String siged = "new.";
		Map<String,DB2CompareTypes> colCompareTypes = getDB2ColCompareTypes(triggerItem);
		if(colCompareTypes == null || colCompareTypes.size() == 0)
			return "";
	
		StringBuilder sb = new StringBuilder("");
		
		boolean isFirst = true;
		// Iteration follows HashMap order, so the order of the OR clauses is not fixed between
		// runs.
		for(Map.Entry<String, DB2CompareTypes> entry :colCompareTypes.entrySet()){
			if(entry.getValue() == DB2CompareTypes.UNCOMPARE)
				continue ;
			
			// The opening "IF (" is written only when the first comparable column is met, so a
			// table whose columns are all UNCOMPARE yields an empty string.
			if(isFirst){
				sb.append("    IF (\n");
				isFirst = false;
			}else{
				sb.append(" OR\n");
			}
			String colName = entry.getKey();
			String colName1 = sige + "\"" + colName + "\"";
			String colName2 = siged + "\"" + colName + "\"";
			
			switch (entry.getValue()) {
			case NUMBER:
			case TIME:
			case TEXT:
				// For column A this gives (old."A" != new."A" OR (old."A" IS NULL AND new."A" IS
				// NOT NULL) OR (new."A" IS NULL AND old."A" IS NOT NULL)), so a change to or from
				// NULL also counts as a change.
				sb.append("        (").append(colName1 + " != " + colName2)
				.append(" OR ").append("(" + colName1 + " IS NULL AND " + colName2 + " IS NOT NULL)")
				.append(" OR ").append("(" + colName2 + " IS NULL AND " + colName1 + " IS NOT NULL)")
				.append(")");
				break;
			case LOB:
				// LOB columns are wrapped in VARCHAR() so they can be compared with != like the
				// other types; the NULL clauses are the same.
				sb.append("        (").append("VARCHAR("+colName1+") != VARCHAR("+colName2+")")
				.append(" OR ").append("(" + colName1 + " IS NULL AND " + colName2 + " IS NOT NULL)")
				.append(" OR ").append("(" + colName2 + " IS NULL AND " + colName1 + " IS NOT NULL)")
				.append(")");
				break;
			default :
			}
			
		}
		
		
		
		// Closes the IF with THEN only if some clause was written; the caller adds the matching
		// END IF only when this text is non-empty.
		if(sb.length() > 0){
			sb.append("\n    ) THEN \n");
		}
		
		return sb.toString();
	}
	
	
	/**
	 * 获得更新的触发器语句
	 */
	@Override
	public String genUpdateTriggerCreationSQL(String seqTableSchema,String seqTableName,TriggerItemInfo triggerItem) {
		String tableName = triggerItem.getTableName();
		String schemaName = triggerItem.getSchemaName();
		StringBuilder builder=new StringBuilder();
		Set<String> specificColumns=new HashSet<String>();
		// Old values use the OL__ label prefix and new values use L__, so the two column lists
		// built here do not clash.
		StringBuilder[] oldDeltaTabKeyValues = TriggerItemInfoHelper.genColumnsKeyValueStringWithQuotes(triggerItem, triggersql.getSige()+"old.", specificColumns, "OL__", "\"");
		StringBuilder[] newDeltaTabKeyValues = TriggerItemInfoHelper.genColumnsKeyValueStringWithQuotes(triggerItem, triggersql.getSige()+"new.", specificColumns, "L__", "\"");

		// The update template is flattened to one line, like the insert and delete templates.
		String updatesql=triggersql.getUpdateTriggerCreationSql().replaceAll("\\s", " ");
		updatesql=updatesql.replace("#seqSchema", seqTableSchema);
		updatesql=updatesql.replace("#sequenceName","SEQ_FENSALOR_ESB_FID");
		updatesql=updatesql.replace("#triggerName", TriggerNamingHelper.getUpdateTriggerName(triggerItem));
		updatesql=updatesql.replace("#procedureName", NamingHelper4Informix.getUpdateProcedureName(triggerItem).toLowerCase());
		updatesql=replaceSchema(updatesql, schemaName);
		updatesql=updatesql.replace("#tableName", tableName);
		updatesql=updatesql.replace("#ESB_ACTION_SEQ", seqTableName);
		updatesql=updatesql.replace("#E_DT", TriggerNamingHelper.getDeltaTableName(triggerItem));
		updatesql=updatesql.replaceAll("#DT_COLS", "FENSALOR_ESB_FID,FENSALOR_ESB_FUPDATETIME,FENSALOR_ESB_FACTION,FENSALOR_ESB_FSTATUS");
		// With monitored columns the trigger is limited with " of " plus their list and
		// #colcompare gets their change condition; otherwise #cof becomes a space and #colcompare
		// is left as it is.
		if(triggerItem.getAllMonitorUpdatedColumns().size()>0){
			updatesql=updatesql.replaceAll("#cof", " of "+ TriggerItemInfoHelper.genMonitorColumnsString(triggerItem));
			updatesql=updatesql.replaceAll("#colcompare", genMySqlMonitorCondition(triggerItem));
		}else{
			updatesql=updatesql.replaceAll("#cof", " ");
		}
		// When comparison is on, the IF from getDB2ColumnsCompare and its END IF wrap the template
		// body; otherwise both tokens are removed.
		if(triggerItem.isCompare()){
			String ifChange = getDB2ColumnsCompare(triggerItem);
			updatesql=updatesql.replaceAll("#ifchange", ifChange);
			updatesql=updatesql.replaceAll("#ifend", ifChange.length() > 0 ? "END IF;" : "");
		}else{
			updatesql=updatesql.replaceAll("#ifchange", "");
			updatesql=updatesql.replaceAll("#ifend", "");
		}
		
		boolean isFirst = true;
		// Builds a null-aware key match, joined with AND. With an empty getSige and key ID this
		// gives (old."ID"=new."ID" OR (old."ID" IS NULL AND new."ID" IS NULL )). With no key
		// columns #compare becomes empty.
		for(String pkCol: triggerItem.getAllPrimaryKeyColumns()){	
			pkCol = "\""+pkCol+"\"";
			if(isFirst) {
				isFirst = false;
			}else{
				builder.append(" AND ");
			}
			builder.append("("+triggersql.getSige()+"old.").append(pkCol).append("="+triggersql.getSige()+"new.").append(pkCol)
			.append(" OR ("+triggersql.getSige()+"old.").append(pkCol).append(" IS NULL AND "+triggersql.getSige()+"new.").append(pkCol).append(" IS NULL ))");
		}
		updatesql=updatesql.replaceAll("#compare", builder.toString());

		updatesql=updatesql.replaceAll("#input", String.valueOf(newDeltaTabKeyValues[0]));
		updatesql=updatesql.replaceAll("#newinput", String.valueOf(newDeltaTabKeyValues[1]));
		updatesql=updatesql.replaceAll("#oldinput", String.valueOf(oldDeltaTabKeyValues[1]));
		// #parameter gets the old value list, a comma, then the new value list, which is the same
		// order genUpdateProcedureCreationSQL uses for its arguments.
		updatesql=updatesql.replaceAll("#parameter", String.valueOf(oldDeltaTabKeyValues[1])+","+String.valueOf(newDeltaTabKeyValues[1]));
		return updatesql;
	}
	
	/**
	 * 获得删除的触发器
	 */
	@Override
	public String genDeleteTriggerCreationSQL(String seqTableSchema,String seqTableName,TriggerItemInfo triggerItem) {
		String tableName = triggerItem.getTableName();
		String schemaName = triggerItem.getSchemaName();

		Set<String> specificColumns=new HashSet<String>();
		// A delete has only old values, so every list here uses the old prefix.
		StringBuilder[] deltaTabKeyValues = TriggerItemInfoHelper.genColumnsKeyValueStringWithQuotes(triggerItem, triggersql.getSige()+"old.", specificColumns, "L__", "\"");
		
		String delsql=triggersql.getDeleteTriggerCreationSql().replaceAll("\\s", " ");
		delsql=delsql.replace("#seqSchema", seqTableSchema);
		delsql=delsql.replace("#sequenceName", "SEQ_FENSALOR_ESB_FID");
		delsql=delsql.replace("#triggerName", TriggerNamingHelper.getDeleteTriggerName(triggerItem));	
		delsql=delsql.replace("#procedureName", NamingHelper4Informix.getDeleteProcedureName(triggerItem).toLowerCase());	
		delsql=replaceSchema(delsql, schemaName);	
		delsql=delsql.replace("#tableName", tableName);
		delsql=delsql.replace("#ESB_ACTION_SEQ", seqTableName);	
		delsql=delsql.replace("#E_DT", TriggerNamingHelper.getDeltaTableName(triggerItem));	
		delsql=delsql.replaceAll("#DT_COLS", "FENSALOR_ESB_FID,FENSALOR_ESB_FUPDATETIME,FENSALOR_ESB_FACTION,FENSALOR_ESB_FSTATUS");	
		
		delsql=delsql.replaceAll("#input", String.valueOf(deltaTabKeyValues[0]));
		delsql=delsql.replaceAll("#oldinput", String.valueOf(deltaTabKeyValues[1]));
		delsql=delsql.replaceAll("#parameter", String.valueOf(deltaTabKeyValues[1]));
		return delsql;
		
	}
	
	public String genDeleteProcedureCreationSQL(String seqTableSchema,String seqTableName,TriggerItemInfo triggerItem){
		String tableName = triggerItem.getTableName();
		String schemaName = triggerItem.getSchemaName();
		Set<String> specificColumns=new HashSet<String>();
		StringBuilder[] deltaTabKeyValues = TriggerItemInfoHelper.genColumnsKeyValueStringWithQuotes(triggerItem, triggersql.getSige()+"old.", specificColumns, "L__", "\"");
		// Procedure templates keep their whitespace and get no #seqSchema, #sequenceName or
		// #triggerName substitution.
		String delsql=triggersql.getDeleteProcedureCreationSql();
		delsql=delsql.replace("#procedureName", NamingHelper4Informix.getDeleteProcedureName(triggerItem).toLowerCase());	
		delsql=replaceSchema(delsql, schemaName);	
		delsql=delsql.replace("#tableName", tableName);
		delsql=delsql.replace("#ESB_ACTION_SEQ", seqTableName);	
		delsql=delsql.replace("#E_DT", TriggerNamingHelper.getDeltaTableName(triggerItem));	
		delsql=delsql.replaceAll("#input", String.valueOf(deltaTabKeyValues[0]));
		delsql=delsql.replaceAll("#oldinput", String.valueOf(deltaTabKeyValues[1]));
		// Unlike the trigger methods, #parameter here is filled from getColumn with "old" rather
		// than from the key-value lists.
		String args = TriggerItemInfoHelper.getColumn(triggerItem, "old");
		delsql=delsql.replaceAll("#parameter", args);
		return delsql;
	}
	
	public String genInsertProcedureCreationSQL(String seqTableSchema,String seqTableName,TriggerItemInfo triggerItem){
		String tableName = triggerItem.getTableName();
		String schemaName = triggerItem.getSchemaName();
		Set<String> specificColumns=new HashSet<String>();
		StringBuilder[] deltaTabKeyValues = TriggerItemInfoHelper.genColumnsKeyValueStringWithQuotes(triggerItem, triggersql.getSige()+"new.", specificColumns, "L__", "\"");
		
		// Same token order as the insert trigger, but the template is not flattened and #parameter
		// comes from getColumn with "new".
		String insertsql=triggersql.getInsertProcedureCreationSql();
		insertsql=insertsql.replace("#procedureName", NamingHelper4Informix.getInsertProcedureName(triggerItem).toLowerCase());	
		insertsql=replaceSchema(insertsql, schemaName);	
		insertsql=insertsql.replace("#tableName", tableName);		
		insertsql=insertsql.replace("#ESB_ACTION_SEQ", seqTableName);	
		insertsql=insertsql.replace("#E_DT", TriggerNamingHelper.getDeltaTableName(triggerItem));	
		insertsql=insertsql.replaceAll("#input", String.valueOf(deltaTabKeyValues[0]));
		insertsql=insertsql.replaceAll("#newinput", String.valueOf(deltaTabKeyValues[1]));
		
		String args = TriggerItemInfoHelper.getColumn(triggerItem, "new");
		insertsql=insertsql.replaceAll("#parameter", args);
		return insertsql;
	}
	
	public String genUpdateProcedureCreationSQL(String seqTableSchema,String seqTableName,TriggerItemInfo triggerItem){
		String tableName = triggerItem.getTableName();
		String schemaName = triggerItem.getSchemaName();
		StringBuilder builder=new StringBuilder();
		Set<String> specificColumns=new HashSet<String>();
		StringBuilder[] oldDeltaTabKeyValues = TriggerItemInfoHelper.genColumnsKeyValueStringWithQuotes(triggerItem, triggersql.getSige()+"old.", specificColumns, "OL__", "\"");
		StringBuilder[] newDeltaTabKeyValues = TriggerItemInfoHelper.genColumnsKeyValueStringWithQuotes(triggerItem, triggersql.getSige()+"new.", specificColumns, "L__", "\"");
		
		// #ifchange, #ifend and #DT_COLS are not replaced in the update procedure template.
		String updatesql=triggersql.getUpdateProcedureCreationSql();
		updatesql=updatesql.replace("#procedureName", NamingHelper4Informix.getUpdateProcedureName(triggerItem).toLowerCase());	
		updatesql=replaceSchema(updatesql, schemaName);	
		updatesql=updatesql.replace("#tableName", tableName);		
		updatesql=updatesql.replace("#ESB_ACTION_SEQ", seqTableName);	
		updatesql=updatesql.replace("#E_DT", TriggerNamingHelper.getDeltaTableName(triggerItem));	
		
		
		// Same #cof rule as the update trigger.
		if(triggerItem.getAllMonitorUpdatedColumns().size()>0){
			updatesql=updatesql.replaceAll("#cof", " of "+ TriggerItemInfoHelper.genMonitorColumnsString(triggerItem));
		}else{
			updatesql=updatesql.replaceAll("#cof", " ");
		}
		
		// Same primary-key match as the update trigger, written with the getSige prefix.
		boolean isFirst = true;
		for(String pkCol: triggerItem.getAllPrimaryKeyColumns()){	
			pkCol = "\""+pkCol+"\"";
			if(isFirst) {
				isFirst = false;
			}else{
				builder.append(" AND ");
			}
			builder.append("("+triggersql.getSige()+"old.").append(pkCol).append("="+triggersql.getSige()+"new.").append(pkCol)
			.append(" OR ("+triggersql.getSige()+"old.").append(pkCol).append(" IS NULL AND "+triggersql.getSige()+"new.").append(pkCol).append(" IS NULL ))");
		}
		updatesql=updatesql.replaceAll("#compare", builder.toString());

		updatesql=updatesql.replaceAll("#input", String.valueOf(newDeltaTabKeyValues[0]));
		updatesql=updatesql.replaceAll("#newinput", String.valueOf(newDeltaTabKeyValues[1]));
		updatesql=updatesql.replaceAll("#oldinput", String.valueOf(oldDeltaTabKeyValues[1]));
		// Old arguments come before new ones, separated by a comma.
		String args = TriggerItemInfoHelper.getColumn(triggerItem, "old")+","+TriggerItemInfoHelper.getColumn(triggerItem, "new");
		updatesql=updatesql.replaceAll("#parameter", args);
		return updatesql;
	}
	
	/**
	 * 编制mysql针对列更新的条件格式.
	 */
	private String genMySqlMonitorCondition(TriggerItemInfo triggerItem){
		StringBuilder builder=new StringBuilder();
		// A null item gives an empty condition. A non-null item with a null monitored-column set
		// fails on the size() call.
		if(triggerItem!=null){
			Set<String> bkCols = triggerItem.getAllMonitorUpdatedColumns();
			int size=bkCols.size();
			int i=0;
			for (String colName:bkCols) {
				colName = "\""+colName+"\"";
				// One column C gives (old."C"<>new."C") OR (old."C" IS NULL AND new."C" IS NOT
				// NULL) OR (old."C" IS NOT NULL AND new."C" IS NULL).
				builder.append("(old."+colName).append("<>").append("new."+colName+")").append(" OR ")
				.append("(old."+colName+" IS NULL").append(" AND ").append("new."+colName+" IS NOT NULL)").append(" OR ")
				.append("(old."+colName+" IS NOT NULL").append(" AND ").append("new."+colName+" IS NULL)");
				// The counter puts an OR between columns but none after the last. With two columns
				// there is exactly one joining OR.
				if(i<size-1){
					builder.append(" OR ");
				}
				i++;
			}
		}
		return builder.toString();
	}

	
	/**
	 * Puts the schema name into the SQL as literal text. A null or empty schema drops "#schema"
	 * and the dot after it.
	 */
	public static String replaceSchema(String sql, String schemaName) {
		// "#schema." is removed before "#schema", so "#schema.#tableName" becomes "#tableName"
		// rather than ".#tableName".
		if (StringUtil.isNullOrEmpty(schemaName)) {
			return sql.replace("#schema.", "").replace("#schema", "");
		}
		// With schema APP, "#schema.#tableName" becomes "APP.#tableName". The dot comes from the
		// template.
		return sql.replace("#schema", schemaName);
	}

}
