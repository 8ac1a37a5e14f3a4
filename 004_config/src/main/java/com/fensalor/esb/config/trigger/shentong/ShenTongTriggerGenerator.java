/*
 * Produces the procedure and row-trigger DDL that records changes to a monitored table. For each
 * of insert, update and delete there is a procedure returning TRIGGER and a BEFORE ... FOR EACH
 * ROW trigger that executes it; both share the name from TriggerNamingHelper. Each procedure draws
 * an FID from a sequence and writes a header row to the action sequence table with an operation
 * code and status 'N'. The header row's values are schema, table, time, operation and status.
 * Under the same FID and timestamp it writes the row's key values to the item's delta table.
 * Updates that change the primary key are recorded as a delete followed by an insert.
 */
package com.fensalor.esb.config.trigger.shentong;

import com.fensalor.esb.base.resource.trigger.TriggerNamingHelper;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.trigger.AbstractTriggerGenerator;
import com.fensalor.esb.config.trigger.ITriggerGenerator;
import com.fensalor.esb.config.trigger.helper.TriggerItemInfoHelper;

import java.util.HashSet;
import java.util.Set;

public class ShenTongTriggerGenerator extends AbstractTriggerGenerator implements ITriggerGenerator {

	/**
	 * The seqTableSchema and seqTableName arguments are not read. For example, with schema "S" and
	 * table "T" the result is "CREATE TRIGGER <name> BEFORE delete on S.T FOR EACH ROW  EXECUTE
	 * PROCEDURE <name>();" followed by a newline.
	 */
	@Override
	public String genDeleteTriggerCreationSQL(String seqTableSchema,
			String seqTableName, TriggerItemInfo triggerItem) {
		String tableName = triggerItem.getTableName();
		String schemaName= triggerItem.getSchemaName();
		boolean addSchemaName = false;
		if(!StringUtil.isNullOrEmpty(schemaName)) {
			addSchemaName = true;
		}
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TRIGGER ").append(TriggerNamingHelper.getDeleteTriggerName(triggerItem)).append(" BEFORE delete on ");
		if(addSchemaName) {
			builder.append(schemaName).append(".");
		}
		builder.append(tableName).append(" FOR EACH ROW  EXECUTE PROCEDURE ").append(TriggerNamingHelper.getDeleteTriggerName(triggerItem)).append("();\n");
		return builder.toString();
	}

	/**
	 * trgTabCatalog must be non-empty, because it is always written as a prefix, both for the
	 * sequence and for every table the procedure writes to.
	 */
	public String genDeleteProcedureCreationSQL(String trgTabCatalog, String trgTabName, TriggerItemInfo triggerItem) {
		String tableName = triggerItem.getTableName();

		StringBuilder builder = new StringBuilder();
		Set<String> speColumns = new HashSet<String>();
		// Column values are read from the deleted row through "old."; element 0 is appended to the
		// column list and element 1 to the VALUES list, so the two must line up.
		StringBuilder[] deltaTabKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem, "old.", speColumns, "L__");
		
		builder.append(" CREATE PROCEDURE ").append(TriggerNamingHelper.getDeleteTriggerName(triggerItem)).append("()")
				.append(" RETURNS TRIGGER ").append("\n");
				builder.append(" as ").append(" \n");
				builder.append(" DECLARE \n");
				builder.append("    L_UUID ").append(" NUMERIC; \n");
		builder.append("    L_CREATEDTIME ").append(" TIMESTAMP; \n");
		builder.append("BEGIN ").append("\n");
		// One FID and one timestamp serve both inserts below, which is how a header row and its
		// delta row stay linked.
		builder.append(" select  NEXTVAL('").append(trgTabCatalog).append(".").append("SEQ_FENSALOR_ESB_FID").append("')").append(" INTO L_UUID ");
		builder.append("; ").append("\n");
		builder.append("    L_CREATEDTIME := GETDATE(); ").append("\n");
		builder.append("    INSERT INTO ").append(trgTabCatalog).append(".").append(trgTabName).append("(")
				.append(genSeqTableColNames(true, true)).append(") \n      ");
		builder.append("VALUES (").append("L_UUID,").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'").append(tableName).append("',")
				.append("L_CREATEDTIME,'").append("D").append("','").append("N").append("'); ")
				.append("\n");
		// The delta row begins with the delta table's fixed columns, whose values are the FID,
		// time, 'D' and 'N', and then the key columns from deltaTabKeyValues.
		builder.append("    INSERT INTO ").append(trgTabCatalog).append(".").append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(")
				.append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",").append(deltaTabKeyValues[0]).append(") \n");
		builder.append("VALUES (L_UUID,L_CREATEDTIME,'").append("D").append("','").append("N")
				.append("',").append(deltaTabKeyValues[1]).append("); ")
				.append("\n");
		// A copy of the delta row goes to the backup table only when the item asks for backup
		// records.
		if (Boolean.valueOf(triggerItem.getBackupRecords())) {
			builder.append("    INSERT INTO ").append(trgTabCatalog).append(".").append(TriggerNamingHelper.getBackupTableName(triggerItem)).append("(")
					.append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",").append(deltaTabKeyValues[0]).append(") \n");
			builder.append("VALUES ('',L_CREATEDTIME,'").append("D").append("','")
					.append("N").append("',").append(deltaTabKeyValues[1])
					.append("); ").append("\n");
		}
		// The procedure returns the old row, so the delete goes ahead after it has been recorded.
		builder.append("RETURN OLD;").append("\n");
		builder.append("END;").append("\n");
		builder.append(" LANGUAGE 'PLOSCAR';").append("\n");
		return builder.toString();
	}


	@Override
	public String genInsertTriggerCreationSQL(String seqTableSchema, String seqTableName, TriggerItemInfo triggerItem) {
		// Identical to the delete trigger except for the event and the name helper; the schema
		// prefix is added only when the item has one.
		String tableName = triggerItem.getTableName();
		String schemaName= triggerItem.getSchemaName();
		boolean addSchemaName = false;
		if(!StringUtil.isNullOrEmpty(schemaName)) {
			addSchemaName = true;
		}
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TRIGGER ").append(TriggerNamingHelper.getInsertTriggerName(triggerItem)).append(" BEFORE insert on ");
		if(addSchemaName) {
			builder.append(schemaName).append(".");
		}
		builder.append(tableName).append(" FOR EACH ROW  EXECUTE PROCEDURE ").append(TriggerNamingHelper.getInsertTriggerName(triggerItem)).append("();\n");
		return builder.toString();
	}
	
	public String genInsertProcedureCreationSQL(String trgTabCatalog, String trgTabName, TriggerItemInfo triggerItem) {
		String tableName = triggerItem.getTableName();

		StringBuilder builder = new StringBuilder();
		Set<String> speColumns = new HashSet<String>();
		// Values are read through "new." because an inserted row has no old image.
		StringBuilder[] deltaTabKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem, "new.", speColumns, "L__");

		builder.append(" CREATE PROCEDURE ").append(TriggerNamingHelper.getInsertTriggerName(triggerItem)).append("()")
				.append(" RETURNS TRIGGER ").append("\n");
				builder.append(" as ").append(" \n");
				builder.append("DECLARE \n");
				builder.append("    L_UUID ").append(" NUMERIC; \n");
		builder.append("    L_CREATEDTIME ").append(" TIMESTAMP; \n");
		builder.append("BEGIN ").append("\n");
		// As for deletes, the FID and timestamp are shared by the header row and the delta row,
		// here with operation code 'I'.
		builder.append(" select NEXTVAL('").append(trgTabCatalog).append(".").append("SEQ_FENSALOR_ESB_FID").append("')")
				.append(" INTO L_UUID ");
		builder.append("; ").append("\n");
		builder.append("    L_CREATEDTIME := GETDATE(); ").append("\n");
		builder.append("    INSERT INTO ").append(trgTabCatalog).append(".").append(trgTabName).append("(")
				.append(genSeqTableColNames(true, true)).append(")\n      ");
		builder.append("VALUES (").append("L_UUID,").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'").append(tableName).append("',")
				.append("L_CREATEDTIME,'").append("I").append("','").append("N").append("'); ")
				.append("\n");
		builder.append("    INSERT INTO ").append(trgTabCatalog).append(".").append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(")
				.append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",").append(deltaTabKeyValues[0]).append(") \n");
		builder.append("VALUES (L_UUID,L_CREATEDTIME,'").append("I").append("','").append("N")
				.append("',").append(deltaTabKeyValues[1]).append("); ")
				.append("\n");
		// The procedure returns the new row so the insert itself is carried out.
		builder.append("RETURN NEW;").append("\n");
		builder.append("END;").append("\n");
		builder.append(" LANGUAGE 'PLOSCAR';").append("\n");
		return builder.toString();
	}

	@Override
	public String genUpdateTriggerCreationSQL(String seqTableSchema, String seqTableName, TriggerItemInfo triggerItem) {
		String tableName = triggerItem.getTableName();
		String schemaName= triggerItem.getSchemaName();
		boolean addSchemaName = false;
		if(!StringUtil.isNullOrEmpty(schemaName)) {
			addSchemaName = true;
		}
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TRIGGER ").append(TriggerNamingHelper.getUpdateTriggerName(triggerItem)).append(" BEFORE update  ");
		// With monitored columns the trigger fires only when one of them is updated; with none, it
		// fires on any update of the table.
		if(triggerItem.getAllMonitorUpdatedColumns().size()>0) {
			builder.append(" of ").append(TriggerItemInfoHelper.genMonitorColumnsString(triggerItem));
		}
		builder.append(" on ");
		if(addSchemaName) {
			builder.append(schemaName).append(".");
		}
		builder.append(tableName).append(" FOR EACH ROW  EXECUTE PROCEDURE ").append(TriggerNamingHelper.getUpdateTriggerName(triggerItem)).append("();\n");
		return builder.toString();
	}
	
	public String genUpdateProcedureCreationSQL(String trgTabCatalog, String trgTabName, TriggerItemInfo triggerItem) {
		String tableName = triggerItem.getTableName();

		StringBuilder builder = new StringBuilder();
		Set<String> speColumns = new HashSet<String>();
		// Old and new key values are built with different prefixes, "OL__" and "L__", so both
		// images are available for the delete and insert pair.
		StringBuilder[] oldDeltaTabKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem, "old.", speColumns, "OL__");
		StringBuilder[] newDeltaTabKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem, "new.", speColumns, "L__");
		builder.append(" CREATE PROCEDURE ").append(TriggerNamingHelper.getUpdateTriggerName(triggerItem)).append("()")
				.append(" RETURNS TRIGGER ").append("\n");
		builder.append(" as ").append(" \n");	
		builder.append("DECLARE \n");
		// Two FIDs are drawn on every update. L_UUID_O is used for the update record, or for the
		// delete record when the key changed; L_UUID_N is used only for the insert record.
		builder.append("    L_UUID_O ").append(" NUMERIC; \n");
		builder.append("    L_UUID_N ").append(" NUMERIC; \n");
		builder.append("    L_CREATEDTIME ").append(" TIMESTAMP; \n");
		builder.append("BEGIN ").append("\n");
		builder.append(" select NEXTVAL('").append(trgTabCatalog).append(".").append("SEQ_FENSALOR_ESB_FID").append("')")
				.append(" INTO L_UUID_O ");
		builder.append("; ").append("\n");
		builder.append(" select NEXTVAL('").append(trgTabCatalog).append(".").append("SEQ_FENSALOR_ESB_FID").append("')")
				.append(" INTO L_UUID_N ");
		builder.append("; ").append("\n");
		builder.append("    L_CREATEDTIME := GETDATE(); ").append("\n");
		// primary key unchanged: record an update; otherwise record a delete of the old row and an insert of the new one
		builder.append("  IF ");
		boolean isFirst = true;
		// The condition joins one test per primary key column with AND; a column counts as
		// unchanged when its values are equal or both are null. For key columns ID and CODE it
		// reads "(old.ID=new.ID OR (old.ID IS NULL AND new.ID IS NULL )) AND (old.CODE=...)". The
		// item is expected to have at least one primary key column.
		for (String pkCol : triggerItem.getAllPrimaryKeyColumns()) {
			if (isFirst) {
				isFirst = false;
			} else {
				builder.append( " AND ");
			}
			builder.append("(old.").append(pkCol).append("=new.").append(pkCol).append(" OR (old.")
				.append(pkCol).append(" IS NULL AND new.").append(pkCol).append(" IS NULL ))");
		}
		builder.append("     THEN "). append("\n");
		// Key unchanged: a single 'U' header row and a delta row holding the new key values.
		builder.append("    INSERT INTO ").append(trgTabCatalog).append(".").append(trgTabName).append("(")
				.append(genSeqTableColNames(true, true)).append(") \n     ");
		builder.append("VALUES (").append("L_UUID_O,").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'").append(tableName).append("',")
				.append("L_CREATEDTIME,'").append("U").append("','").append("N").append("'); ")
				.append("\n");
		builder.append("    INSERT INTO ").append(trgTabCatalog).append(".").append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(")
				.append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",").append(newDeltaTabKeyValues[0]).append(") \n");
		builder.append("VALUES (L_UUID_O,L_CREATEDTIME,'").append("U").append("','").append("N")
				.append("',").append(newDeltaTabKeyValues[1]).append("); ")
				.append("\n");
		builder.append("  ELSE "). append(" \n");
		// Key changed: a 'D' record with the old key values under L_UUID_O, then an 'I' record
		// with the new key values under L_UUID_N, so consumers see the old key removed and the new
		// key added in FID order.
		builder.append("    INSERT INTO ").append(trgTabCatalog).append(".").append(trgTabName).append("(")
				.append(genSeqTableColNames(true, true)).append(") \n      ");
		builder.append("VALUES (").append("L_UUID_O,").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'").append(tableName).append("',")
				.append("L_CREATEDTIME,'").append("D").append("','").append("N").append("'); ")
				.append("\n");
		builder.append("    INSERT INTO ").append(trgTabCatalog).append(".").append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(")
				.append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",").append(oldDeltaTabKeyValues[0]).append(") \n     ");
		builder.append("VALUES (L_UUID_O,L_CREATEDTIME,'").append("D").append("','").append("N")
				.append("',").append(oldDeltaTabKeyValues[1]).append("); ")
				.append("\n");
		builder.append("    INSERT INTO ").append(trgTabCatalog).append(".").append(trgTabName).append("(")
				.append(genSeqTableColNames(true, true)).append(") \n      ");
		builder.append("VALUES (").append("L_UUID_N,").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'").append(tableName).append("',")
				.append("L_CREATEDTIME,'").append("I").append("','").append("N").append("'); ")
				.append("\n");
		builder.append("    INSERT INTO ").append(trgTabCatalog).append(".").append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(")
				.append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",").append(newDeltaTabKeyValues[0]).append(") \n     ");
		builder.append("VALUES (L_UUID_N,L_CREATEDTIME,'").append("I").append("','").append("N")
				.append("',").append(newDeltaTabKeyValues[1]).append("); ")
				.append("\n");
		builder.append("  END IF;");
		// The new row is returned so the update is applied in both branches.
		builder.append("RETURN NEW;").append("\n");
		builder.append("END;").append("\n");
		builder.append(" LANGUAGE 'PLOSCAR';").append("\n");
		return builder.toString();
	}

}
