/*
 * Builds the CREATE OR REPLACE TRIGGER text for KingbaseES row triggers that record changes on a
 * monitored table. Each generator assembles one AFTER ... FOR EACH ROW trigger. The trigger takes
 * an id from a shared sequence and a timestamp, writes a row tagged with an operation code to the
 * sequence table seqTableName, then writes column values built by genColumnsKeyValueString to the
 * table's delta table under the same id. Names and column lists come from TriggerItemInfoHelper,
 * TriggerNamingHelper and the inherited genSeqTableColNames. The methods only return SQL text and
 * execute nothing.
 */
package com.fensalor.esb.config.trigger.kingbasees;

import com.fensalor.esb.base.resource.trigger.TriggerNamingHelper;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.trigger.AbstractTriggerGenerator;
import com.fensalor.esb.config.trigger.ITriggerGenerator;
import com.fensalor.esb.config.trigger.helper.TriggerItemInfoHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds no state, so one instance can generate triggers for any number of tables; every method
 * rebuilds its SQL from its arguments alone.
 */
public class KingBaseTriggerGenerator extends AbstractTriggerGenerator implements ITriggerGenerator {
	
	/**
	 * Builds the AFTER DELETE trigger, reading values from old. because a deleted row has no new
	 * image; when backup is enabled a third insert copies the same values into the backup table.
	 */
	@Override
	public String genDeleteTriggerCreationSQL(String seqTableSchema,
			String seqTableName, TriggerItemInfo triggerItem) {
		String tableName = triggerItem.getTableName();
		String schemaName = triggerItem.getSchemaName();
		// A null or empty schema leaves the monitored table unqualified in the ON clause, while
		// the sequence and delta tables are always qualified with seqTableSchema.
		boolean addSchemaName = false;
		if (!StringUtil.isNullOrEmpty(schemaName)) {
			addSchemaName = true;
		}
		StringBuilder builder = new StringBuilder();
		Set<String> notKeyColumns=new HashSet<String>();// not required for delete trigger
		// Element 0 is the column list and element 1 the matching value list; both are appended
		// after the fixed delta columns, so their order must match each other.
		StringBuilder[] deltaTabKeyValues=TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem, "old.",notKeyColumns,"L__");
		builder.append("CREATE OR REPLACE TRIGGER ").append(
				TriggerNamingHelper.getDeleteTriggerName(triggerItem)).append(
				" AFTER delete on ");
		if (addSchemaName) {
			builder.append(schemaName).append(".");
		}
		builder.append(tableName).append(" FOR EACH ROW \n");
		builder.append(" as ").append(" \n");
		builder.append(" DECLARE \n");
		builder.append("    L_UUID ").append(" NUMERIC; \n");
		builder.append("    L_CREATEDTIME ").append(" TIMESTAMP; \n");
		builder.append("BEGIN \n");
		// Every trigger draws ids from the one sequence SEQ_FENSALOR_ESB_FID in seqTableSchema, so
		// ids are unique across all monitored tables.
		builder.append(" select ").append(" NEXTVAL(").append("'")
				.append(seqTableSchema).append(".").append("SEQ_FENSALOR_ESB_FID").append("'").append(")")
				.append(" INTO L_UUID ");
		builder.append("; \n");

		// The timestamp is assigned once and reused in every insert below, so all rows written for
		// one change carry the same created time.
		builder.append("    L_CREATEDTIME := GETDATE(); \n");
		// Sequence table row: id, schema value, table name, time, operation 'D' and flag 'N', in
		// the order genSeqTableColNames(true, true) must return.
		builder.append("    INSERT INTO ").append(seqTableSchema).append(".")
				.append(seqTableName);
		builder.append("(").append(this.genSeqTableColNames(true, true))
				.append(") \n      ");
		builder.append("VALUES (").append("L_UUID,");
		builder.append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'").
			append(tableName).append("',");
		builder.append("L_CREATEDTIME,'").append("D")
				.append("','").append("N").append("'); \n");
		// The delta row shares L_UUID with the sequence row, which links the two; the four fixed
		// values come first, then the generated columns.
		builder.append("    INSERT INTO ").append(seqTableSchema).append(".")
				.append(TriggerNamingHelper.getDeltaTableName(triggerItem));
		builder.append("(").append(
				TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",")
				.append(deltaTabKeyValues[0]).append(") \n");
		builder.append("VALUES (L_UUID,L_CREATEDTIME,'").append("D")
				.append("','").append("N").append("',").append(deltaTabKeyValues[1]).append("); \n");

		// Backup rows are written only when getBackupRecords reads as true through
		// Boolean.valueOf; the insert and update triggers never write them.
		if (Boolean.valueOf(triggerItem.getBackupRecords())) {
			builder.append("    INSERT INTO ").append(seqTableSchema).append(".")
					.append(TriggerNamingHelper.getBackupTableName(triggerItem));
			builder.append("(").append(
					TriggerItemInfoHelper.genDeltaTableColNames(triggerItem))
					.append(",").append(deltaTabKeyValues[0]).append(") \n");
			// The id slot gets an empty string literal instead of L_UUID, so backup rows carry no
			// sequence id.
			builder.append("VALUES (").append("'',").append("L_CREATEDTIME,'")
					.append("D").append("','").append("N").append("',")
					.append(deltaTabKeyValues[1]).append("); \n");
		}
		builder.append("END;\n");
		return builder.toString();
	}

	/**
	 * Same shape as the delete trigger, but values come from new., the operation code is 'I' and
	 * no backup insert is generated.
	 */
	@Override
	public String genInsertTriggerCreationSQL(String seqTableSchema,
			String seqTableName, TriggerItemInfo triggerItem) {
		String tableName = triggerItem.getTableName();
		String schemaName = triggerItem.getSchemaName();
		boolean addSchemaName = false;
		if (!StringUtil.isNullOrEmpty(schemaName)) {
			addSchemaName = true;
		}
		StringBuilder builder = new StringBuilder();
		Set<String> notKeyColumns=new HashSet<String>();// not required for insert trigger
		StringBuilder[] deltaTabKeyValues=TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem, "new.",notKeyColumns,"L__");
		builder.append("CREATE OR REPLACE TRIGGER ").append(
				TriggerNamingHelper.getInsertTriggerName(triggerItem))
				.append(" AFTER insert on ");
		if (addSchemaName) {
			builder.append(schemaName).append(".");
		}
		builder.append(tableName).append(" FOR EACH ROW \n");
		builder.append(" as ").append(" \n");
		builder.append("DECLARE \n");
		builder.append("    L_UUID ").append(" NUMERIC; \n");
		builder.append("    L_CREATEDTIME ").append(" TIMESTAMP; \n");
		builder.append("BEGIN \n");
		builder.append(" select").append(" NEXTVAL(").append("'")
				.append(seqTableSchema).append(".").append("SEQ_FENSALOR_ESB_FID").append("'").append(")")
				.append(" INTO L_UUID ");
		builder.append("; \n");
		builder.append("    L_CREATEDTIME := GETDATE(); \n");
		builder.append("    INSERT INTO ").append(seqTableSchema).append(".")
				.append(seqTableName);
		builder.append("(").append(this.genSeqTableColNames(true, true))
				.append(")\n      ");
		builder.append("VALUES (").append("L_UUID,");
		builder.append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'").
			append(tableName).append("',");
		builder.append("L_CREATEDTIME,'").append("I")
				.append("','").append("N").append("'); \n");
		builder.append("    INSERT INTO ").append(seqTableSchema).append(".")
				.append(TriggerNamingHelper.getDeltaTableName(triggerItem));
		builder.append("(").append(
				TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",")
				.append(deltaTabKeyValues[0]).append(") \n");
		builder.append("VALUES (L_UUID,L_CREATEDTIME,'").append("I")
				.append("','").append("N").append("',").append(deltaTabKeyValues[1]).append("); \n");
		builder.append("END;\n");

		return builder.toString();
	}

	/**
	 * Builds the AFTER UPDATE trigger: an update that keeps every primary key becomes one 'U'
	 * record, while a change to any key becomes a 'D' for the old key and an 'I' for the new one.
	 */
	@Override
	public String genUpdateTriggerCreationSQL(String seqTableSchema,
			String seqTableName, TriggerItemInfo triggerItem) {
		String tableName = triggerItem.getTableName();
		String schemaName = triggerItem.getSchemaName();
		boolean addSchemaName = false;
		if (!StringUtil.isNullOrEmpty(schemaName)) {
			addSchemaName = true;
		}
		StringBuilder builder = new StringBuilder();
		Set<String> notKeyColumns=new HashSet<String>();
		// Two value lists are built, old. values for the delete record and new. values for the
		// update and insert records, each with its own prefix.
		StringBuilder[] oldDeltaTabKeyValues=TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem, "old.",notKeyColumns,"OL__");
		StringBuilder[] newDeltaTabKeyValues=TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem, "new.",notKeyColumns,"L__");
		builder.append("CREATE OR REPLACE TRIGGER ").append(
				TriggerNamingHelper.getUpdateTriggerName(triggerItem))
				.append(" AFTER update ");
		// With monitored columns the header reads AFTER update of <column list> on ..., so updates
		// touching only other columns do not fire it; an empty set fires on any update.
		if (triggerItem.getAllMonitorUpdatedColumns().size() > 0) {
			builder.append(" of ").append(
					TriggerItemInfoHelper.genMonitorColumnsString(triggerItem));
		}
		builder.append(" on ");
		if (addSchemaName) {
			builder.append(schemaName).append(".");
		}
		builder.append(tableName).append(" FOR EACH ROW \n");
		builder.append(" as ").append(" \n");
		builder.append("DECLARE \n");
		// Two ids because the key-changed branch writes two sequence records; both are drawn
		// before the IF, so each firing consumes two sequence values.
		builder.append("    L_UUID_O ").append(" NUMERIC; \n");
		builder.append("    L_UUID_N ").append(" NUMERIC; \n");
		builder.append("    L_CREATEDTIME ").append(" TIMESTAMP; \n");
		builder.append("BEGIN \n");
		builder.append(" select").append(" NEXTVAL(").append("'")
				.append(seqTableSchema).append(".").append("SEQ_FENSALOR_ESB_FID").append("'").append(")")
				.append(" INTO L_UUID_O ");
		builder.append("; \n");
		
		builder.append(" select").append(" NEXTVAL(").append("'")
				.append(seqTableSchema).append(".").append("SEQ_FENSALOR_ESB_FID").append("'").append(")")
				.append(" INTO L_UUID_N ");
		builder.append("; \n");

		builder.append("    L_CREATEDTIME := GETDATE(); \n");
		// For keys ID and CODE this yields IF (old.ID=new.ID OR (old.ID IS NULL AND new.ID IS NULL
		// )) AND (old.CODE=new.CODE OR ...) THEN; the IS NULL pair is needed because NULL=NULL is
		// not true in SQL, so two null keys would otherwise count as changed.
		builder.append("  IF ");
		boolean isFirst = true;
		for (String pkCol:triggerItem.getAllPrimaryKeyColumns()) {
			if (isFirst) {
				isFirst = false;
			} else {
				builder.append(" AND ");
			}
			builder.append("(old.").append(pkCol).append("=new.").append(pkCol).append(" OR (old.")
			.append(pkCol).append(" IS NULL AND new.").append(pkCol).append(" IS NULL ))");
		}
		builder.append("     THEN \n");
		// Key unchanged: one 'U' record under L_UUID_O, with delta values taken from the new row.
		builder.append("    INSERT INTO ").append(seqTableSchema).append(".")
				.append(seqTableName);
		builder.append("(").append(this.genSeqTableColNames(true, true))
				.append(") \n     ");
		builder.append("VALUES (").append("L_UUID_O,");
		builder.append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'").
			append(tableName).append("',");
		builder.append("L_CREATEDTIME,'").append("U")
				.append("','").append("N").append("'); \n");

		builder.append("    INSERT INTO ").append(seqTableSchema).append(".")
				.append(TriggerNamingHelper.getDeltaTableName(triggerItem));
		builder.append("(").append(
				TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",")
				.append(newDeltaTabKeyValues[0]).append(") \n");
		builder.append("VALUES (L_UUID_O,L_CREATEDTIME,'").append("U")
				.append("','").append("N").append("',").append(newDeltaTabKeyValues[1]).append("); \n");

		// Key changed: the old key is logged as deleted and the new key as inserted, each under
		// its own id, like a delete followed by an insert.
		builder.append("  ELSE  \n");
		
		// before updated
		builder.append("    INSERT INTO ").append(seqTableSchema).append(".")
		.append(seqTableName);
		builder.append("(").append(this.genSeqTableColNames(true, true))
		.append(") \n      ");
		// The delete half reuses L_UUID_O and the old. values, matching what the delete trigger
		// itself records.
		builder.append("VALUES (").append("L_UUID_O,");
		builder.append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'").
			append(tableName).append("',");
		builder.append("L_CREATEDTIME,'").append("D")
		.append("','").append("N").append("'); \n");
		builder.append("    INSERT INTO ").append(seqTableSchema).append(".")
		.append(TriggerNamingHelper.getDeltaTableName(triggerItem));
		builder.append("(").append(
				TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",")
				.append(oldDeltaTabKeyValues[0]).append(") \n     ");
		builder.append("VALUES (L_UUID_O,L_CREATEDTIME,'").append("D")
				.append("','").append("N").append("',").append(oldDeltaTabKeyValues[1]).append("); \n");

		// after updated
		builder.append("    INSERT INTO ").append(seqTableSchema).append(".")
				.append(seqTableName);
		builder.append("(").append(this.genSeqTableColNames(true, true))
				.append(") \n      ");
		// The insert half uses L_UUID_N, so its sequence and delta rows are linked apart from the
		// delete half.
		builder.append("VALUES (").append("L_UUID_N,");
		builder.append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'").
			append(tableName).append("',");
		builder.append("L_CREATEDTIME,'").append("I")
				.append("','").append("N").append("'); \n");
		builder.append("    INSERT INTO ").append(seqTableSchema).append(".")
				.append(TriggerNamingHelper.getDeltaTableName(triggerItem));
		builder.append("(").append(
				TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",")
				.append(newDeltaTabKeyValues[0]).append(") \n     ");
		builder.append("VALUES (L_UUID_N,L_CREATEDTIME,'").append("I")
				.append("','").append("N").append("',").append(newDeltaTabKeyValues[1]).append("); \n");
		builder.append("  END IF;").append("END;\n");

		return builder.toString();
	}

}
