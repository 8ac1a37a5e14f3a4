/*
 * Turns the SQL templates loaded for one database type into concrete CREATE statements for the
 * insert, update and delete trigger of a monitored table and for the procedure behind each
 * trigger. Each gen method copies one template from triggersql and fills its #placeholders from
 * the TriggerItemInfo: object names from TriggerNamingHelper and NamingHelper4Informix, the schema
 * through TemplateoneTriggerGenerator.replaceSchema, and column lists from TriggerItemInfoHelper.
 * The trigger methods reference row values as getSige() plus "new." or "old.", while the procedure
 * methods use getSige() plus "new" or "old" plus getSigePoint(). initTriggerGenerator has to run
 * before any gen method, because each gen method reads triggersql.
 */
package com.fensalor.esb.config.trigger.templatethree;

import com.fensalor.esb.base.resource.trigger.TriggerNamingHelper;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.resource.trigger.template.LoadTemplateSqlConfig;
import com.fensalor.esb.base.resource.trigger.template.model.TriggerGeneratorBean;
import com.fensalor.esb.config.trigger.AbstractTriggerGenerator;
import com.fensalor.esb.config.trigger.ITriggerGenerator;
import com.fensalor.esb.config.trigger.helper.NamingHelper4Informix;
import com.fensalor.esb.config.trigger.helper.TriggerItemInfoHelper;
import com.fensalor.esb.config.trigger.templateone.TemplateoneTriggerGenerator;

import java.util.HashSet;
import java.util.Set;

/**
 * Generates trigger and procedure creation SQL for template three by filling
 * the placeholders of the SQL templates loaded for the database type.
 */
public class TemplatethreeTriggerGenerator extends AbstractTriggerGenerator implements ITriggerGenerator {

	/**
	 * Holds the create-SQL templates for dbtype; it stays null until initTriggerGenerator loads
	 * it, and each gen method dereferences it.
	 */
	private TriggerGeneratorBean triggersql = null;

	private String dbtype;

	/**
	 * Only stores the key; the templates for it are fetched later, by initTriggerGenerator.
	 */
	public TemplatethreeTriggerGenerator(String dbtype) {
		this.dbtype = dbtype;

	}

	/**
	 * Replaces any previously loaded templates, so calling it again reloads them for the same
	 * dbtype.
	 */
	public void initTriggerGenerator() {
		triggersql = LoadTemplateSqlConfig.getTriggerSql(dbtype);
	}

	/**
	 * Builds the insert trigger from the "new." row values. Element 0 of the helper's array fills
	 * #input, and element 1 fills both #newinput and #parameter. seqTableSchema is not used. The
	 * schema and table names are inserted literally with String.replace. The other substitutions
	 * use String.replaceAll, so their values are read as replacement strings: a '$' or '\' in
	 * them, as in a column name, is taken as a group reference or an escape.
	 */
	@Override
	public String genInsertTriggerCreationSQL(String seqTableSchema,
			String seqTableName, TriggerItemInfo triggerItem) {
		String tableName = triggerItem.getTableName();
		String schemaName = triggerItem.getSchemaName();
		Set<String> specificColumns = new HashSet<String>();
		// The returned array is indexed by position: element 0 always feeds #input and element 1
		// feeds the value placeholders, with "L__" passed as the prefix for the new-row call.
		StringBuilder[] deltaTabKeyValues = TriggerItemInfoHelper
				.genColumnsKeyValueString(triggerItem, triggersql.getSige()
						+ "new.", specificColumns,
						"L__");
		String insertsql = triggersql.getInsertTriggerCreationSql();
		insertsql = insertsql.replaceAll("#triggerName",
				TriggerNamingHelper.getInsertTriggerName(triggerItem));
		// The procedure name is lowercased here, the same form TemplatethreeTriggerManager uses
		// when it checks whether the procedure exists.
		insertsql = insertsql.replaceAll("#procedureName",
				NamingHelper4Informix
						.getInsertProcedureName(triggerItem).toLowerCase());

		insertsql = TemplateoneTriggerGenerator.replaceSchema(insertsql, schemaName);
		insertsql = insertsql.replace("#tableName", tableName);
		insertsql = insertsql.replaceAll("#ESB_ACTION_SEQ", seqTableName);
		insertsql = insertsql.replaceAll("#E_DT",
				TriggerNamingHelper.getDeltaTableName(triggerItem));
		insertsql = insertsql.replaceAll("#input",
				String.valueOf(deltaTabKeyValues[0]));
		insertsql = insertsql.replaceAll("#newinput",
				String.valueOf(deltaTabKeyValues[1]));
		insertsql = insertsql.replaceAll("#parameter",
				String.valueOf(deltaTabKeyValues[1]));
		return insertsql;
	}

	/**
	 * Builds the update trigger, which needs both row images: old values go to #oldinput and new
	 * values to #input and #newinput, and #cof and #compare are filled from the monitored and
	 * primary-key columns.
	 */
	@Override
	public String genUpdateTriggerCreationSQL(String seqTableSchema,
			String seqTableName, TriggerItemInfo triggerItem) {
		String tableName = triggerItem.getTableName();
		String schemaName = triggerItem.getSchemaName();
		StringBuilder builder = new StringBuilder();
		Set<String> specificColumns = new HashSet<String>();
		// The old-row call passes "OL__" and the new-row call passes "L__", and both calls get the
		// same empty set created just above.
		StringBuilder[] oldDeltaTabKeyValues = TriggerItemInfoHelper
				.genColumnsKeyValueString(triggerItem, triggersql.getSige()
						+ "old.", specificColumns, "OL__");
		StringBuilder[] newDeltaTabKeyValues = TriggerItemInfoHelper
				.genColumnsKeyValueString(triggerItem, triggersql.getSige()
						+ "new.", specificColumns,
						"L__");
		String updatesql = triggersql.getUpdateTriggerCreationSql();
		updatesql = updatesql.replaceAll("#triggerName",
				TriggerNamingHelper.getUpdateTriggerName(triggerItem));
		updatesql = updatesql.replaceAll("#procedureName",
				NamingHelper4Informix
						.getUpdateProcedureName(triggerItem).toLowerCase());
		updatesql = TemplateoneTriggerGenerator.replaceSchema(updatesql, schemaName);
		updatesql = updatesql.replace("#tableName", tableName);
		updatesql = updatesql.replaceAll("#ESB_ACTION_SEQ", seqTableName);
		updatesql = updatesql.replaceAll("#E_DT",
				TriggerNamingHelper.getDeltaTableName(triggerItem));
		// With monitored columns, #cof becomes " of " followed by the helper's column string; with
		// none, it becomes a single space, so no column list is added.
		if (triggerItem.getAllMonitorUpdatedColumns().size() > 0) {
			updatesql = updatesql.replaceAll("#cof", " of "
					+ TriggerItemInfoHelper.genMonitorColumnsString(triggerItem));
		} else {
			updatesql = updatesql.replaceAll("#cof", " ");
		}
		// Joins one null-aware equality test per primary-key column with " AND ". For key columns
		// id and code, with S standing for getSige(), the result is "(Sold.id=Snew.id OR (Sold.id
		// IS NULL AND Snew.id IS NULL )) AND (" followed by the same test for code.
		boolean isFirst = true;
		for (String pkCol : triggerItem.getAllPrimaryKeyColumns()) {
			if (isFirst) {
				isFirst = false;
			} else {
				builder.append(" AND ");
			}
			builder.append("("+triggersql.getSige() + "old.").append(pkCol)
			.append("="+triggersql.getSige() + "new.").append(pkCol).append(" OR (").append(triggersql.getSige() + "old.")
			.append(pkCol).append(" IS NULL AND ").append(triggersql.getSige() + "new.").append(pkCol).append(" IS NULL ))");
		}
		// With no primary-key columns the loop appends nothing, so #compare is replaced with an
		// empty string.
		updatesql = updatesql.replaceAll("#compare", builder.toString());
		updatesql = updatesql.replaceAll("#input",
				String.valueOf(newDeltaTabKeyValues[0]));
		updatesql = updatesql.replaceAll("#newinput",
				String.valueOf(newDeltaTabKeyValues[1]));
		updatesql = updatesql.replaceAll("#oldinput",
				String.valueOf(oldDeltaTabKeyValues[1]));
		// Old values come first and new values second, joined by one comma.
		updatesql = updatesql.replaceAll("#parameter",
				String.valueOf(oldDeltaTabKeyValues[1]) + ","
						+ String.valueOf(newDeltaTabKeyValues[1]));
		return updatesql;
	}

	/**
	 * Builds the delete trigger from the "old." row values only; element 1 of the array fills both
	 * #oldinput and #parameter.
	 */
	@Override
	public String genDeleteTriggerCreationSQL(String seqTableSchema,
			String seqTableName, TriggerItemInfo triggerItem) {
		String tableName = triggerItem.getTableName();
		String schemaName = triggerItem.getSchemaName();
		Set<String> specificColumns = new HashSet<String>();
		StringBuilder[] deltaTabKeyValues = TriggerItemInfoHelper
				.genColumnsKeyValueString(triggerItem, triggersql.getSige()
						+ "old.", specificColumns,
						"L__");
		String delsql = triggersql.getDeleteTriggerCreationSql();
		delsql = delsql.replaceAll("#triggerName",
				TriggerNamingHelper.getDeleteTriggerName(triggerItem));
		delsql = delsql.replaceAll("#procedureName",
				NamingHelper4Informix
						.getDeleteProcedureName(triggerItem).toLowerCase());
		delsql = TemplateoneTriggerGenerator.replaceSchema(delsql, schemaName);
		delsql = delsql.replace("#tableName", tableName);
		delsql = delsql.replaceAll("#ESB_ACTION_SEQ", seqTableName);
		delsql = delsql.replaceAll("#E_DT",
				TriggerNamingHelper.getDeltaTableName(triggerItem));
		delsql = delsql.replaceAll("#input", String.valueOf(deltaTabKeyValues[0]));
		delsql = delsql.replaceAll("#oldinput", String.valueOf(deltaTabKeyValues[1]));
		delsql = delsql.replaceAll("#parameter", String.valueOf(deltaTabKeyValues[1]));
		return delsql;
	}

	/**
	 * Builds the procedure that the delete trigger names through #procedureName. Unlike the
	 * trigger, it has no #triggerName, and its #parameter comes from
	 * TriggerItemInfoHelper.getColumn instead of the key-value array.
	 */
	public String genDeleteProcedureCreationSQL(String seqTableSchema,
			String seqTableName, TriggerItemInfo triggerItem) {
		String tableName = triggerItem.getTableName();
		String schemaName = triggerItem.getSchemaName();
		Set<String> specificColumns = new HashSet<String>();
		// Procedures build the row reference from getSige(), then "old", then getSigePoint(),
		// where the trigger methods use the literal "old.".
		StringBuilder[] deltaTabKeyValues = TriggerItemInfoHelper
				.genColumnsKeyValueString(triggerItem, triggersql.getSige()
						+ "old" + triggersql.getSigePoint(), specificColumns,
						"L__");
		String delsql = triggersql.getDeleteProcedureCreationSql();
		delsql = delsql.replaceAll("#procedureName", NamingHelper4Informix.getDeleteProcedureName(triggerItem).toLowerCase());
		delsql = TemplateoneTriggerGenerator.replaceSchema(delsql, schemaName);
		delsql = delsql.replace("#tableName", tableName);
		delsql = delsql.replaceAll("#ESB_ACTION_SEQ", seqTableName);
		delsql = delsql.replaceAll("#E_DT",
				TriggerNamingHelper.getDeltaTableName(triggerItem));
		delsql = delsql.replaceAll("#input", String.valueOf(deltaTabKeyValues[0]));
		delsql = delsql.replaceAll("#oldinput", String.valueOf(deltaTabKeyValues[1]));
		// Only the "old" column list is passed, matching the delete trigger, which sees no new
		// row.
		String args = TriggerItemInfoHelper.getColumn(triggerItem, "old");
		delsql = delsql.replaceAll("#parameter", args);
		return delsql;
	}

	/**
	 * Builds the insert procedure with the same steps as the delete procedure, using the "new" row
	 * instead of "old".
	 */
	public String genInsertProcedureCreationSQL(String seqTableSchema,
			String seqTableName, TriggerItemInfo triggerItem) {
		String tableName = triggerItem.getTableName();
		String schemaName = triggerItem.getSchemaName();
		Set<String> specificColumns = new HashSet<String>();
		StringBuilder[] deltaTabKeyValues = TriggerItemInfoHelper
				.genColumnsKeyValueString(triggerItem, triggersql.getSige()
						+ "new" + triggersql.getSigePoint(), specificColumns,
						"L__");
		String insertsql = triggersql.getInsertProcedureCreationSql();
		insertsql = insertsql.replaceAll("#procedureName",
				NamingHelper4Informix.getInsertProcedureName(triggerItem).toLowerCase());
		insertsql = TemplateoneTriggerGenerator.replaceSchema(insertsql, schemaName);
		insertsql = insertsql.replace("#tableName", tableName);
		insertsql = insertsql.replaceAll("#ESB_ACTION_SEQ", seqTableName);
		insertsql = insertsql.replaceAll("#E_DT",
				TriggerNamingHelper.getDeltaTableName(triggerItem));
		insertsql = insertsql.replaceAll("#input", String.valueOf(deltaTabKeyValues[0]));
		insertsql = insertsql.replaceAll("#newinput", String.valueOf(deltaTabKeyValues[1]));
		String args = TriggerItemInfoHelper.getColumn(triggerItem, "new");
		insertsql = insertsql.replaceAll("#parameter", args);
		return insertsql;
	}

	/**
	 * Builds the update procedure. #cof and #compare are filled the same way as in
	 * genUpdateTriggerCreationSQL, but row references use getSigePoint() in place of ".".
	 */
	public String genUpdateProcedureCreationSQL(String seqTableSchema,
			String seqTableName, TriggerItemInfo triggerItem) {
		String tableName = triggerItem.getTableName();
		String schemaName = triggerItem.getSchemaName();
		StringBuilder builder = new StringBuilder();
		Set<String> specificColumns = new HashSet<String>();
		StringBuilder[] oldDeltaTabKeyValues = TriggerItemInfoHelper
				.genColumnsKeyValueString(triggerItem, triggersql.getSige()
						+ "old" + triggersql.getSigePoint(), specificColumns, "OL__");
		StringBuilder[] newDeltaTabKeyValues = TriggerItemInfoHelper
				.genColumnsKeyValueString(triggerItem, triggersql.getSige()
						+ "new" + triggersql.getSigePoint(), specificColumns,
						"L__");
		String updatesql = triggersql.getUpdateProcedureCreationSql();
		updatesql = updatesql.replaceAll("#procedureName",
				NamingHelper4Informix.getUpdateProcedureName(triggerItem).toLowerCase());
		updatesql = TemplateoneTriggerGenerator.replaceSchema(updatesql, schemaName);
		updatesql = updatesql.replace("#tableName", tableName);
		updatesql = updatesql.replaceAll("#ESB_ACTION_SEQ", seqTableName);
		updatesql = updatesql.replaceAll("#E_DT",
				TriggerNamingHelper.getDeltaTableName(triggerItem));
		if (triggerItem.getAllMonitorUpdatedColumns().size() > 0) {
			updatesql = updatesql.replaceAll("#cof",
					" of "+ TriggerItemInfoHelper.genMonitorColumnsString(triggerItem));
		} else {
			updatesql = updatesql.replaceAll("#cof", " ");
		}
		boolean isFirst = true;
		for (String pkCol : triggerItem.getAllPrimaryKeyColumns()) {
			if (isFirst) {
				isFirst = false;
			} else {
				builder.append(" AND ");
			}
			// Produces the same null-aware key test as the update trigger, with getSigePoint() in
			// place of the dot after old and new.
			builder.append("("+triggersql.getSige() + "old" + triggersql.getSigePoint()).append(pkCol).append("="+triggersql.getSige() + "new" + triggersql.getSigePoint()).append(pkCol).append(" OR (")
			.append(triggersql.getSige() + "old" + triggersql.getSigePoint()).append(pkCol).append(" IS NULL AND ").append(triggersql.getSige() + "new" + triggersql.getSigePoint()).append(pkCol).append(" IS NULL ))");
		}
		updatesql = updatesql.replaceAll("#compare", builder.toString());
		updatesql = updatesql.replaceAll("#input", String.valueOf(newDeltaTabKeyValues[0]));
		updatesql = updatesql.replaceAll("#newinput", String.valueOf(newDeltaTabKeyValues[1]));
		updatesql = updatesql.replaceAll("#oldinput", String.valueOf(oldDeltaTabKeyValues[1]));
		// Old-row columns come before new-row columns, the same order the update trigger uses for
		// its #parameter.
		String args = TriggerItemInfoHelper.getColumn(triggerItem, "old") + "," + TriggerItemInfoHelper.getColumn(triggerItem, "new");
		updatesql = updatesql.replaceAll("#parameter", args);
		return updatesql;
	}
	
}
