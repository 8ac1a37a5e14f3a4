/*
 * Builds Sybase CREATE TRIGGER statements as text for the insert, delete and update events of one
 * monitored table, and hands each back as a string. Each generator splits the table's columns into
 * non-lob primary keys and lob backup columns (text, image, unitext), declares one @LT_ variable
 * per fetched column, and opens a cursor over the inserted or deleted pseudo-table. For every
 * fetched row it first adds a row to the sequence table and reads @@IDENTITY into @L_UUID, then
 * writes a delta-table row tagged with that id, an operation letter and 'N'. The update trigger
 * runs three cursors in a row, one each for 'D', 'I' and 'U' rows. The only shared state is the
 * static type sets; nothing is executed here, and each statement is only logged.
 */
package com.fensalor.esb.config.trigger.sybase;

import com.fensalor.esb.base.exception.ESBRuntimeException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.trigger.TriggerNamingHelper;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo.ColumnType;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.trigger.AbstractTriggerGenerator;
import com.fensalor.esb.config.trigger.ITriggerGenerator;
import com.fensalor.esb.config.trigger.helper.TriggerItemInfoHelper;
import com.fensalor.logging.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SybaseTriggerGenerator extends AbstractTriggerGenerator implements ITriggerGenerator {
	/**
	 * Used only to debug-log the full text of each generated trigger.
	 */
	private final static Logger logger = Logger.getLogger(SybaseTriggerGenerator.class.getName());

	/**
	 * The three lob type names are matched against lowercased column type names in isSpecificType,
	 * so "TEXT" counts as text.
	 */
	private static final String _CLOB_TYPE = "text";
	private static final String _BLOB_TYPE = "image";
	private static final String _NLOB_TYPE = "unitext";

	private static final String[] _CLOB_TYPES = { _CLOB_TYPE };
	private static final String[] _BLOB_TYPES = { _BLOB_TYPE };
	private static final String[] _NLOB_TYPES = { _NLOB_TYPE };

	/**
	 * Union of all lob kinds, used to keep lob-typed columns out of the primary-key map.
	 */
	private static final String[] _SPECTYPES = { _CLOB_TYPE, _BLOB_TYPE, _NLOB_TYPE };

	/**
	 * Types whose variable declaration gets a "(length)" suffix; for example varchar of length 40
	 * becomes "varchar(40)", and a length of -1 becomes "varchar(MAX)".
	 */
	private static Set<String> typesWithLength = new HashSet<>();
	/**
	 * Subset of typesWithLength that also gets a scale, so decimal with length 10 and scale 2 is
	 * declared as "decimal(10,2)"; filled in the static block below.
	 */
	private static Set<String> typesWithScale;


	static {

		typesWithLength.add("binary");


		typesWithLength.add("char");
		typesWithLength.add("nchar");

		typesWithLength.add("nvarchar");
		typesWithLength.add("varchar");

		typesWithLength.add("varbinary");

		typesWithLength.add("numeric");
		typesWithLength.add("decimal");

		typesWithLength.add("float");

		typesWithScale = new HashSet<>();

		typesWithScale.add("numeric");
		typesWithScale.add("decimal");
	}

	/**
	 * Lowercases first so a type reported as "NUMERIC" still matches the lowercase set entries.
	 */
	private boolean needScale(String type) {
		return typesWithScale.contains(type.toLowerCase());
	}

	/**
	 * Same lowercase match as needScale, against the length set instead.
	 */
	private boolean needLength(String type) {
		return typesWithLength.contains(type.toLowerCase());
	}

	/**
	 * 获取非lob主键<key,columnType>
	 */
	private Map<String, ColumnType> getPrimaryKeysExSpecTypes(String[] specTypes, TriggerItemInfo triggerItem) {
		// Keyed by column name; ends up empty when there are no primary keys or every key column
		// is lob-typed, which the generators treat as having no usable key.
		Map<String, ColumnType> mPKs = new HashMap<>();

		// Lob-typed key columns are skipped because the generated lookups compare each key with
		// "=" against a declared variable.
		for (String col : triggerItem.getAllPrimaryKeyColumns()) {
			if (isSpecificType(specTypes, triggerItem, col)) {
				continue;
			}
			ColumnType type = triggerItem.getColumnType(col);
			mPKs.put(col, type);
		}
		return mPKs;
	}

	/**
	 *
	 * @description: 基于desTypes的特殊类型判断当前列类型是否属于这些类型
	 * @return    boolean
	 */
	private boolean isSpecificType(String[] desTypes, TriggerItemInfo triggerItem, String colName) {
		// The column must be known to triggerItem, since its type name is read straight away.
		ColumnType cType = triggerItem.getColumnType(colName);
		String t = cType.getTypeName().toLowerCase();
		for (String desType : desTypes) {
			if (desType.equals(t)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取desTypes中备份字段集合<key,columnType>
	 */
	private Map<String, ColumnType> getSpecBackupColumns(String[] desTypes, TriggerItemInfo triggerItem) {
		// 格式:key=column name
		Map<String, ColumnType> result = new HashMap<>();
		// Only backup columns are examined, so a lob column that is not a backup column never
		// appears in the result.
		for (String colName : triggerItem.getBackupColumns()) {
			if (isSpecificType(desTypes, triggerItem, colName)) {
				result.put(colName, triggerItem.getColumnType(colName));
			}
		}
		return result;
	}

	/**
	 * Insert trigger: one sequence row and one delta row per inserted row, with lob values read
	 * back from the base table by key.
	 */
	@Override
	public String genInsertTriggerCreationSQL(String seqTableSchema, String seqTableName, TriggerItemInfo triggerItem) {

		// <列名，列类型>
		Map<String, ColumnType> mPKs = getPrimaryKeysExSpecTypes(_SPECTYPES, triggerItem);

		// Lob columns are gathered per kind and then merged below; the merged key set is what the
		// helper calls use to single out lob columns.
		Map<String, ColumnType> clobColumns = getSpecBackupColumns(_CLOB_TYPES, triggerItem);// 格式:key=column
																							// name,value=column
																							// type
		Map<String, ColumnType> blobColumns = getSpecBackupColumns(_BLOB_TYPES, triggerItem);
		Map<String, ColumnType> nlobColumns = getSpecBackupColumns(_NLOB_TYPES, triggerItem);

		Map<String, ColumnType> lobColumns = new HashMap<String, ColumnType>();
		lobColumns.putAll(clobColumns);
		lobColumns.putAll(blobColumns);
		lobColumns.putAll(nlobColumns);

		// isSpec is true only when lob columns exist and a non-lob key exists to find the row
		// again; without such a key the lob columns are left out of the delta row instead of
		// failing.
		boolean isSpec = false;
		if (lobColumns.size() > 0) {
			isSpec = true;
			// 无主键，不能触发insert else update delete。
			if (mPKs.size() == 0) {
				isSpec = false;
			}
		}

		// The schema prefix is added to the table names only when the schema is neither null nor
		// empty.
		String tableName = triggerItem.getTableName();
		boolean addSchemaName = false;
		String schemaName = triggerItem.getSchemaName();
		if (!StringUtil.isNullOrEmpty(schemaName)) {
			addSchemaName = true;
		}

		StringBuilder builder = new StringBuilder();

		// In both helper results index 0 is a comma-separated column list and index 1 the matching
		// @LT_ variable list used after FETCH ... INTO.
		StringBuilder[] deltaTabKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem, "@LT_",
				lobColumns.keySet(), true);// 获取非lob 聚合串
		StringBuilder[] backupKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem, "@LT_",
				lobColumns.keySet(), false);

		// create trigger 开始
		builder.append("CREATE TRIGGER ").append(TriggerNamingHelper.getInsertTriggerName(triggerItem))
				.append(" ON ");
		if (addSchemaName) {
			builder.append(schemaName).append(".");
		}
		builder.append(tableName).append(" FOR  INSERT \n");
		builder.append("AS \n");

		// 定义变量
		builder.append("DECLARE @L_UUID bigint \n");
		builder.append("DECLARE @L_CREATEDTIME timestamp \n");

		// Each name in the column list is declared as @LT_<name> with its own type, so the FETCH
		// INTO targets exist before the cursor opens.
		for (String colName : deltaTabKeyValues[0].toString().split(",")) {
			ColumnType type = triggerItem.getColumnType(colName);
			String typeName = type.getTypeName();
			builder.append("DECLARE @LT_").append(colName).append(" ").append(typeName);
			if (needLength(typeName)) {
				int prec = type.getLength();

				// A length of -1 is written as MAX; any other length is written as its number.
				String len = prec == -1 ? "MAX" : String.valueOf(prec);

				builder.append("(").append(len);
				if (needScale(typeName)) {
					builder.append(",").append(type.getScale());
				}
				builder.append(") \n");
			} else {
				builder.append(" \n");
			}
		}

		builder.append("BEGIN \n");
		builder.append("  DECLARE cur  CURSOR \n");
		// The cursor walks the trigger's inserted pseudo-table, so a multi-row insert yields one
		// sequence row and one delta row per row.
		builder.append("  FOR SELECT ").append(deltaTabKeyValues[0]).append(" FROM inserted \n");
		builder.append("  FOR READ ONLY \n");

		builder.append("    OPEN cur \n");
		builder.append("    FETCH  NEXT  FROM  cur INTO ").append(deltaTabKeyValues[1]).append(" \n");

		builder.append("    WHILE  @@FETCH_STATUS  =  0 \n");
		builder.append("    BEGIN \n");
		builder.append("      BEGIN \n");
		// The timestamp is taken per fetched row, so rows in one statement can get different
		// times.
		builder.append("        SELECT @L_CREATEDTIME = GETDATE() \n");
		// The sequence insert has to come before SELECT @@IDENTITY so that @L_UUID holds the
		// identity of this row, which then links it to the delta row.
		builder.append("        INSERT INTO ").append(seqTableSchema).append(".").append(seqTableName).append("(")
				.append(genSeqTableColNames(false, false)).append(")\n      ");
		builder.append("VALUES (").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'")
				.append(tableName).append("','").append("I").append("','").append("N")
				.append("') \n");
		builder.append("        SELECT @L_UUID = @@IDENTITY \n");
		
		// Index 0 of this result is the lob column list, added to the delta column list only when
		// isSpec is true and the list is not empty.
		StringBuilder[] sbLobKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(lobColumns.keySet(), "@LT_");
		

		// The delta table is written under the same schema prefix as the monitored table.
		builder.append("        INSERT INTO ").append(addSchemaName ? schemaName + "." : "")
				.append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(")
				.append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",")
				.append(backupKeyValues[0]);
		// insert 需要插入lob主键：用于标识lob数据。
		if (isSpec && sbLobKeyValues[0].length()!=0) {
			builder.append(",").append(sbLobKeyValues[0]);
		}
		builder.append(") \n");
		// INSERT ... SELECT is used instead of VALUES so lob columns can be selected straight from
		// the base table row alongside the fetched variables.
		builder.append(" select @L_UUID,@L_CREATEDTIME,").append("'").append("I").append("','")
				.append("N").append("',").append(backupKeyValues[1]);

		// Lob column names are selected only under isSpec, which keeps the select list matched to
		// the column list built above.
		if (isSpec) {
			for (String col : lobColumns.keySet()) {
				builder.append(" ,").append(col);
			}
		}

		// "where 1 =1" lets every key condition be appended with " and ". With no non-lob key the
		// select reads only the fetched variables and has no from clause.
		if (mPKs.size() > 0) {
			builder.append(" from ");
			if (addSchemaName) {
				builder.append(schemaName).append(".");
			}
			builder.append(tableName).append(" where 1 =1 ");
		}

		// Each non-lob key adds one equality; keys id and code give "where 1 =1  and id = @LT_id
		// and code = @LT_code", in HashMap order.
		for (String pkcol : mPKs.keySet()) {
			builder.append(" and ").append(pkcol).append(" = ").append("@LT_").append(pkcol);
		}

		builder.append(" \n ");

		builder.append("      END \n");
		// The fetch is repeated at the end of each pass; a non-zero @@FETCH_STATUS ends the WHILE
		// loop.
		builder.append("    FETCH  NEXT  FROM  cur INTO ").append(deltaTabKeyValues[1]).append(" \n");
		builder.append("    END \n");
		builder.append("  CLOSE  cur \n");
		// Deallocating frees the cursor name cur once the loop is done.
		builder.append("  DEALLOCATE  cur \n");
		builder.append("END \n");

		logger.debug("insert trigger sql::::" + builder.toString());
		return builder.toString();
	}

	/**
	 * Delete trigger: one sequence row and one delta row per deleted row, plus a backup-table row
	 * when backups are enabled.
	 */
	@Override
	public String genDeleteTriggerCreationSQL(String seqTableSchema, String seqTableName, TriggerItemInfo triggerItem) {
		Map<String, ColumnType> mPKs = getPrimaryKeysExSpecTypes(_SPECTYPES, triggerItem);// 格式:key=column name,value=column
																					// type
		Map<String, ColumnType> clobColumns = getSpecBackupColumns(_CLOB_TYPES, triggerItem);// 格式:key=column
																							// name,value=column
																							// type
		Map<String, ColumnType> blobColumns = getSpecBackupColumns(_BLOB_TYPES, triggerItem);// 格式:key=column
																							// name,value=column
																							// type
		Map<String, ColumnType> nlobColumns = getSpecBackupColumns(_NLOB_TYPES, triggerItem);
		Map<String, ColumnType> lobColumns = new HashMap<String, ColumnType>();
		lobColumns.putAll(clobColumns);
		lobColumns.putAll(blobColumns);
		lobColumns.putAll(nlobColumns);

		boolean isSpec = false;
		if (lobColumns.size() > 0) {
			isSpec = true;
			// 无主键，不能触发insert else update delete。
			if (mPKs.size() == 0) {
				isSpec = false;
			}
		}
		//delete 不需要考虑lob类型
		isSpec = false;

		String tableName = triggerItem.getTableName();
		boolean addSchemaName = false;
		String schemaName = triggerItem.getSchemaName();
		if (!StringUtil.isNullOrEmpty(schemaName)) {
			addSchemaName = true;
		}

		StringBuilder builder = new StringBuilder();
		// Only the backup list is used here; its variable list serves both as the FETCH target and
		// as the VALUES list.
		StringBuilder[] backupKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem, "@LT_",
				lobColumns.keySet(), false);

		builder.append("CREATE TRIGGER ").append(TriggerNamingHelper.getDeleteTriggerName(triggerItem))
				.append(" ON ");
		if (addSchemaName) {
			builder.append(schemaName).append(".");
		}
		builder.append(tableName).append(" FOR  DELETE \n");
		builder.append("AS \n");

		// 定义变量
		builder.append("DECLARE @L_UUID bigint \n");
		builder.append("DECLARE @L_CREATEDTIME timestamp \n");

		// Declares one @LT_ variable per fetched column, with length and scale worked out as in
		// the insert trigger.
		for (String colName : backupKeyValues[0].toString().split(",")) {
			ColumnType type = triggerItem.getColumnType(colName);
			String typeName = type.getTypeName();
			builder.append("DECLARE @LT_").append(colName).append(" ").append(typeName);
			if (needLength(typeName)) {
				int prec = type.getLength();
				
				String len = prec == -1 ? "MAX" : String.valueOf(prec);
				builder.append("(").append(len);
				if (needScale(typeName)) {
					builder.append(",").append(type.getScale());
				}
				builder.append(") \n");
			} else {
				builder.append(" \n");
			}
		}
		if (isSpec) {
			builder.append("DECLARE @LN_count int \n");
			builder.append("DECLARE @LN_pos int \n");
			builder.append("DECLARE @LS_case nvarchar(4000) \n");
			builder.append("DECLARE @LS_sql nvarchar(4000) \n");

			for (String col : lobColumns.keySet()) {
				builder.append("DECLARE @LT_").append(col).append(" varchar(10) \n");
				builder.append("DECLARE @LP_").append(col).append(" binary(16) \n");
				builder.append("DECLARE @LN_len_").append(col).append(" int \n");
			}
			if (clobColumns.size() > 0) {
				builder.append("DECLARE @LS_clob varchar(8000) \n");
			}
			if (blobColumns.size() > 0) {
				builder.append("DECLARE @LS_blob varbinary(8000) \n");
			}
			
		}

		builder.append("BEGIN \n");
		builder.append("  DECLARE cur  CURSOR \n");
		// The cursor reads from the deleted pseudo-table, so values come from the row as it was
		// before the delete.
		builder.append("  FOR SELECT ").append(backupKeyValues[0]).append(" FROM deleted \n");
		builder.append("  FOR READ ONLY \n");

		builder.append("    OPEN cur \n");
		builder.append("    FETCH  NEXT  FROM  cur INTO ").append(backupKeyValues[1]).append(" \n");

		builder.append("    WHILE  @@FETCH_STATUS  =  0 \n");
		builder.append("    BEGIN \n");

		builder.append("      BEGIN \n");
		builder.append("        SELECT @L_CREATEDTIME = GETDATE() \n");
		builder.append("        INSERT INTO ").append(seqTableSchema).append(".").append(seqTableName).append("(")
				.append(genSeqTableColNames(false, false)).append(")\n      ");
		// Operation letter 'D' marks a delete in the sequence table.
		builder.append("VALUES (").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'")
				.append(tableName).append("','").append("D").append("','").append("N")
				.append("') \n");
		builder.append("        SELECT @L_UUID = @@IDENTITY \n");

		builder.append("        INSERT INTO ").append(addSchemaName ? schemaName + "." : "")
				.append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(")
				.append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",")
				.append(backupKeyValues[0]);
		// Lob columns are still named in the delta column list, and each gets a literal '' in
		// VALUES so both lists stay the same length; two lob columns give ",''" twice.
		for (String label : lobColumns.keySet()) {
			builder.append(",").append(label);
		}
		builder.append(") \n");
		builder.append("VALUES (@L_UUID,@L_CREATEDTIME,'").append("D").append("','")
				.append("N").append("',").append(backupKeyValues[1]);
		for (int i = 0; i < lobColumns.size(); i++) {
			builder.append(",").append("''");
		}
		builder.append(") \n");

		// 判断是否需要备份数据
		if (Boolean.valueOf(triggerItem.getBackupRecords())) {
			// The backup row reuses the delta row's id, time, letters and values, so the two rows
			// can be matched by @L_UUID.
			builder.append("        INSERT INTO ").append(addSchemaName ? schemaName + "." : "")
					.append(TriggerNamingHelper.getBackupTableName(triggerItem)).append("(")
					.append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",")
					.append(backupKeyValues[0]);
			for (String label : lobColumns.keySet()) {
				builder.append(",").append(label);
			}
			builder.append(") \n");
			builder.append("VALUES (@L_UUID,@L_CREATEDTIME,'").append("D").append("','")
					.append("N").append("',").append(backupKeyValues[1]);
			for (int i = 0; i < lobColumns.size(); i++) {
				builder.append(",").append("''");
			}
			builder.append(") \n");
		}
		builder.append("      END \n");
		// next
		builder.append("    FETCH  NEXT  FROM  cur INTO ").append(backupKeyValues[1]).append(" \n");
		builder.append("    END \n");
		builder.append("  CLOSE  cur \n");
		builder.append("  DEALLOCATE  cur \n");
		builder.append("END \n");

		logger.debug("delete trigger sql::::" + builder.toString());
		return builder.toString();
	}

	/**
	 * Update trigger: keys that vanished are logged as deletes, new keys as inserts, and kept keys
	 * as updates, each by its own cursor.
	 */
	@Override
	public String genUpdateTriggerCreationSQL(String seqTableSchema, String seqTableName, TriggerItemInfo triggerItem) {
		Map<String, ColumnType> mPKs = getPrimaryKeysExSpecTypes(_SPECTYPES, triggerItem);

		Map<String, ColumnType> clobColumns = getSpecBackupColumns(_CLOB_TYPES, triggerItem);// 格式:key=column name
		Map<String, ColumnType> blobColumns = getSpecBackupColumns(_BLOB_TYPES, triggerItem);// 格式:key=column name
		Map<String, ColumnType> nlobColumns = getSpecBackupColumns(_NLOB_TYPES, triggerItem);

		Map<String, ColumnType> lobColumns = new HashMap<>();
		lobColumns.putAll(clobColumns);
		lobColumns.putAll(blobColumns);
		lobColumns.putAll(nlobColumns);

		boolean isSpec = false;
		if (lobColumns.size() > 0) {
			isSpec = true;
			// 无主键，不能触发insert else update delete。
			if (mPKs.size() == 0) {
				// Unlike the insert trigger, update refuses to build when lob columns exist but no
				// non-lob key is available to match old and new rows.
				throw new ESBRuntimeException(ExceptionCode.CONF_TRIGGER, "存在lob类型，但是不存在非lob主键，不能构建update触发器");
			}
		}

		String tableName = triggerItem.getTableName();
		boolean addSchemaName = false;
		String schemaName = triggerItem.getSchemaName();
		if (!StringUtil.isNullOrEmpty(schemaName)) {
			addSchemaName = true;
		}

		StringBuilder builder = new StringBuilder();
		StringBuilder[] deltaTabKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem, "@LT_",
				lobColumns.keySet(), true);
		StringBuilder[] backupKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem, "@LT_",
				lobColumns.keySet(), false);

		builder.append("CREATE TRIGGER ").append(TriggerNamingHelper.getUpdateTriggerName(triggerItem))
				.append(" ON ");
		if (addSchemaName) {
			builder.append(schemaName).append(".");
		}
		builder.append(tableName).append(" FOR UPDATE \n");
		builder.append("AS \n");
		boolean isFirst = true;
		// Builds "IF UPDATE(a) OR UPDATE(b)" so the body runs only when a monitored column is in
		// the UPDATE; with no monitored columns no IF is written and the block runs on every
		// update.
		for (String col : triggerItem.getAllMonitorUpdatedColumns()) {
			if (isFirst) {
				builder.append("  IF UPDATE(").append(col).append(")");
				isFirst = false;
			} else {
				builder.append("  OR UPDATE(").append(col).append(")");
			}
		}
		builder.append(" \n");
		// This BEGIN opens one block holding all three cursors; it is closed by the final END.
		builder.append("BEGIN \n");

		// 定义变量
		builder.append("DECLARE @L_UUID bigint \n");
		builder.append("DECLARE @L_CREATEDTIME timestamp \n");

		for (String colName : deltaTabKeyValues[0].toString().split(",")) {
			ColumnType type = triggerItem.getColumnType(colName);
			String typeName = type.getTypeName();
			builder.append("DECLARE @LT_").append(colName).append(" ").append(typeName);

			if (needLength(typeName)) {
				int prec = type.getLength();
				
				String len = prec == -1 ? "MAX" : String.valueOf(prec);
				
				builder.append("(").append(len);
				if (needScale(typeName)) {
					builder.append(",").append(type.getScale());
				}
				builder.append(") \n");
				
			} else {
				builder.append(" \n");
			}
		}

		// select
		builder.append("DECLARE cur  CURSOR \n");
		// First cursor: deleted rows whose non-lob keys match no inserted row, i.e. keys that left
		// the table; with key id the test is "d.id = i.id".
		builder.append("  FOR SELECT ")
				.append(TriggerItemInfoHelper.genColumnsString(triggerItem, "d.", lobColumns.keySet(), false))
				.append(" FROM deleted d WHERE NOT EXISTS(SELECT 1 FROM inserted i WHERE (")
				.append(TriggerItemInfoHelper.genPKColumnsCompareString(mPKs.keySet(), "d.", "i.", " = ", " AND ",
						triggerItem))
				.append(")) \n");
		builder.append("  FOR READ ONLY \n");

		builder.append("    OPEN cur \n");
		// Fetches into the backup variable list, the same one the VALUES clause below reads.
		builder.append("    FETCH  NEXT  FROM  cur INTO ").append(backupKeyValues[1]).append(" \n");

		builder.append("    WHILE  @@FETCH_STATUS  =  0 \n");
		builder.append("    BEGIN \n");
		builder.append("      BEGIN \n");
		builder.append("        SELECT @L_CREATEDTIME = GETDATE() \n");
		builder.append("        INSERT INTO ").append(seqTableSchema).append(".").append(seqTableName).append("(")
				.append(genSeqTableColNames(false, false)).append(")\n      ");
		// Rows whose old key disappeared are logged with operation 'D'.
		builder.append("VALUES (").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'")
				.append(tableName).append("','").append("D").append("','").append("N")
				.append("') \n");
		builder.append("        SELECT @L_UUID = @@IDENTITY \n");
		builder.append("        INSERT INTO ").append(addSchemaName ? schemaName + "." : "")
				.append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(")
				.append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",")
				.append(backupKeyValues[0]);
		for (String label : lobColumns.keySet()) {
			builder.append(",").append(label);
		}
		builder.append(") \n");
		// Each lob column again gets '' so the column and value lists line up.
		builder.append("VALUES (@L_UUID,@L_CREATEDTIME,'").append("D").append("','")
				.append("N").append("',").append(backupKeyValues[1]);
		for (int i = 0; i < lobColumns.size(); i++) {
			builder.append(",").append("''");
		}
		builder.append(") \n");
		builder.append("      END \n");
		// next
		builder.append("    FETCH  NEXT  FROM  cur INTO ").append(backupKeyValues[1]).append(" \n");
		builder.append("    END \n");
		builder.append("  CLOSE  cur \n");
		// Deallocating here lets the next DECLARE reuse the name cur.
		builder.append("  DEALLOCATE  cur \n");

		// Second cursor: inserted rows whose keys match no deleted row, i.e. keys that are new
		// after the update; these are logged as 'I'.
		builder.append("DECLARE cur  CURSOR \n");
		builder.append("  FOR SELECT ")
				.append(TriggerItemInfoHelper.genColumnsString(triggerItem, "i.", lobColumns.keySet(), true))
				.append(" FROM inserted i WHERE NOT EXISTS(SELECT 1 FROM deleted d WHERE (")
				.append(TriggerItemInfoHelper.genPKColumnsCompareString(mPKs.keySet(), "i.", "d.", " = ", " AND ",
						triggerItem))
				.append(")) \n");

		builder.append("FOR READ ONLY \n");

		builder.append("    OPEN cur \n");
		// Fetches into the delta-table variable list declared at the top of the trigger.
		builder.append("    FETCH  NEXT  FROM  cur INTO ").append(deltaTabKeyValues[1]).append(" \n");

		builder.append("    WHILE  @@FETCH_STATUS  =  0 \n");
		builder.append("    BEGIN \n");
		builder.append("      BEGIN \n");
		builder.append("        SELECT @L_CREATEDTIME = GETDATE() \n");
		builder.append("        INSERT INTO ").append(seqTableSchema).append(".").append(seqTableName).append("(")
				.append(genSeqTableColNames(false, false)).append(")\n      ");
		builder.append("VALUES (").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'")
				.append(tableName).append("','").append("I").append("','").append("N")
				.append("') \n");
		builder.append("        SELECT @L_UUID = @@IDENTITY \n");
		
		// Lob column list for the delta inserts in both the 'I' and 'U' passes.
		StringBuilder[] sbLobKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(lobColumns.keySet(), "@LT_");
		


		builder.append("        INSERT INTO ").append(addSchemaName ? schemaName + "." : "")
				.append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(")
				.append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",")
				.append(backupKeyValues[0]);
		// insert 需要插入lob主键：用于标识lob数据。
		if (isSpec && sbLobKeyValues[0].length()!=0) {
			builder.append(",").append(sbLobKeyValues[0]);
		}
		builder.append(") \n");
		builder.append(" select @L_UUID,@L_CREATEDTIME,").append("'").append("I").append("','")
				.append("N").append("',").append(backupKeyValues[1]);

		if (isSpec) {
			for (String col : lobColumns.keySet()) {
				builder.append(" ,").append(col);
			}
		}

		// Unlike the insert trigger, the from clause is always written here; the key equalities
		// come from mPKs.
		builder.append(" from ");
		if (addSchemaName) {
			builder.append(schemaName).append(".");
		}
		builder.append(tableName).append(" where 1 =1 ");

		for (String pkcol : mPKs.keySet()) {
			builder.append(" and ").append(pkcol).append(" = ").append("@LT_").append(pkcol);
		}

		builder.append(" \n ");

		builder.append("      END \n");
		builder.append("    FETCH  NEXT  FROM  cur INTO ").append(deltaTabKeyValues[1]).append(" \n");
		builder.append("    END \n");
		builder.append("  CLOSE  cur \n");
		builder.append("  DEALLOCATE  cur \n");
		// Third cursor: inserted rows whose key matches a deleted row, i.e. rows changed in place,
		// logged as 'U' with lob values re-read from the base table.
		builder.append("DECLARE cur  CURSOR \n");
		builder.append("  FOR SELECT ")
				.append(TriggerItemInfoHelper.genColumnsString(triggerItem, "i.", lobColumns.keySet(), true))
				.append(" FROM inserted i WHERE EXISTS(SELECT 1 FROM deleted d WHERE (")
				.append(TriggerItemInfoHelper.genPKColumnsCompareString(mPKs.keySet(), "i.", "d.", " = ", " AND ",
						triggerItem))
				.append(")) \n");

		builder.append("FOR READ ONLY \n");

		builder.append("    OPEN cur \n");
		builder.append("    FETCH  NEXT  FROM  cur INTO ").append(deltaTabKeyValues[1]).append(" \n");

		builder.append("    WHILE  @@FETCH_STATUS  =  0 \n");
		builder.append("    BEGIN \n");
		builder.append("      BEGIN \n");
		builder.append("        SELECT @L_CREATEDTIME = GETDATE() \n");
		builder.append("        INSERT INTO ").append(seqTableSchema).append(".").append(seqTableName).append("(")
				.append(genSeqTableColNames(false, false)).append(")\n      ");
		// Operation letter 'U' marks an in-place update in the sequence table.
		builder.append("VALUES (").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'")
				.append(tableName).append("','").append("U").append("','").append("N")
				.append("') \n");
		builder.append("        SELECT @L_UUID = @@IDENTITY \n");

		builder.append("        INSERT INTO ").append(addSchemaName ? schemaName + "." : "")
				.append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(")
				.append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",")
				.append(backupKeyValues[0]);
		
		// Same guard as the 'I' pass, so lob columns are listed only when isSpec holds and the
		// list is not empty.
		if (isSpec && sbLobKeyValues[0].length()!=0) {
			builder.append(",").append(sbLobKeyValues[0]);
		}
		builder.append(") \n");
		builder.append(" select @L_UUID,@L_CREATEDTIME,").append("'").append("U").append("','")
				.append("N").append("',").append(backupKeyValues[1]);

		//日志需要记录变更的lob数据主键！
		if (isSpec) {
			for (String col : lobColumns.keySet()) {
				builder.append(" ,").append(col);
			}
		}

		builder.append(" from ");
		if (addSchemaName) {
			builder.append(schemaName).append(".");
		}
		builder.append(tableName).append(" where 1 =1 ");

		for (String pkcol : mPKs.keySet()) {
			builder.append(" and ").append(pkcol).append(" = ").append("@LT_").append(pkcol);
		}

		builder.append(" \n ");

		builder.append("      END \n");
		builder.append("    FETCH  NEXT  FROM  cur INTO ").append(deltaTabKeyValues[1]).append(" \n");
		builder.append("    END \n");
		builder.append("  CLOSE  cur \n");
		builder.append("  DEALLOCATE  cur \n");

		// Closes the block opened after the IF UPDATE guard.
		builder.append("END \n");

		logger.debug("update trigger sql::::" + builder.toString());
		return builder.toString();
	}

	

}
