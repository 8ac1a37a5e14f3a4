/*
 * Builds the MySQL CREATE TRIGGER statements that record row inserts, deletes and updates on a
 * monitored table. Each generated trigger first inserts an event row into the sequence table and
 * reads that row's generated id with LAST_INSERT_ID(). It then writes the row's column values
 * under that id into the delta table and, for deletes and updates when backup records are on, into
 * the backup table. Column types from the TriggerItemInfo decide two things in the update trigger:
 * the optional change test that wraps it, and which primary key columns can tell an in-place
 * update from a key change. The static type sets are lookup tables filled once in the static
 * initializer and only read afterwards.
 */
package com.fensalor.esb.config.trigger.mysql;

import com.fensalor.esb.base.exception.ESBRuntimeException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.trigger.TriggerNamingHelper;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.util.db.sql.SQLKeywordUtil;
import com.fensalor.esb.config.trigger.AbstractTriggerGenerator;
import com.fensalor.esb.config.trigger.ITriggerGenerator;
import com.fensalor.esb.config.trigger.helper.TriggerItemInfoHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * desc: mysql 的触发器SQL语句生成器
 */
public class MySqlTriggerGenerator extends AbstractTriggerGenerator implements ITriggerGenerator {

	// 比较的类型
	static enum CompareTypes {
		/**
		 * Each checked column gets one category, and the category picks the comparison operator in
		 * getColumnsCompare; UNCOMPARE columns are left out of the change test altogether.
		 */
		NUMBER, TEXT, BINARY, TIME, UNCOMPARE
	}

	/**
	 * Maps each column to check for changes to a comparison category by its upper-cased type name,
	 * e.g. "varchar" becomes TEXT while "json" falls to UNCOMPARE. Returns null when the item has
	 * neither monitored-update columns nor any columns, which getColumnsCompare turns into an
	 * empty string.
	 */
	private Map<String, CompareTypes> getColCompareTypes(TriggerItemInfo triggerItem) {
		Set<String> cols = triggerItem.getAllMonitorUpdatedColumns();
		// A null or empty monitored set means every column of the table is checked instead.
		if (cols == null || cols.size() == 0) {
			cols = triggerItem.getAllColumns();
			if (cols == null || cols.size() == 0) {
				return null;
			}
		}

		Map<String, CompareTypes> colCompareTypes = new HashMap<String, CompareTypes>();
		for (String col : cols) {
			TriggerItemInfo.ColumnType cType = triggerItem.getColumnType(col);
			// Upper-casing lets the equals tests below match type names in whatever case the
			// metadata reports them.
			String type = cType.getTypeName().toUpperCase();
			// 整型
			if (type.equals("BOOL") || type.equals("BOOLEAN") || type.equals("BIT") || type.equals("INT") || type.equals("TINYINT") || type.equals("SMALLINT")
					|| type.equals("MEDIUMINT") || type.equals("BIGINT")
					// 浮点型
					|| type.equals("FLOAT") || type.equals("DOUBLE") || type.equals("DECIMAL")) {
				colCompareTypes.put(col, CompareTypes.NUMBER); // 数字使用普通比较
			} 
			// 大对象（二进制数据）
			else if (type.equals("BINARY") || type.equals("VARBINARY") || type.equals("BLOB")|| type.equals("TINYBLOB") || type.equals("MEDIUMBLOB") || type.equals("LONGBLOB")) {
				colCompareTypes.put(col, CompareTypes.BINARY);// 二进制使用普通比较
			} 
			// date
			else if (type.equals("DATE") || type.equals("TIMESTAMP") || type.equals("TIME") || type.equals("DATETIME") || type.equals("YEAR")) {
				colCompareTypes.put(col, CompareTypes.TIME); // 时间使用普通比较
			} 
			// 文本
			else if (type.equals("CHAR") || type.equals("VARCHAR") || type.equals("TEXT") || type.equals("TINYTEXT") || type.equals("MEDIUMTEXT")
					|| type.equals("LONGTEXT") || type.equals("ENUM") || type.equals("SET")) {
				colCompareTypes.put(col, CompareTypes.TEXT);// 文本使用区分大小写
			} 
			// 不支持的类型
			else {
				// Any type not listed above, such as the spatial types, is excluded from the
				// comparison rather than rejected.
				colCompareTypes.put(col, CompareTypes.UNCOMPARE);
			}
		}
		return colCompareTypes;
	}

	/**
	 * Builds the opening of an IF that lets the update trigger body run only when some compared
	 * column changed. For an INT column id and a VARCHAR column name it yields "IF NOT(", then
	 * "old.id <=> new.id AND" and "old.name <=>BINARY new.name" on separate lines, then ") THEN";
	 * the caller must close it with END IF. Column order follows HashMap iteration, which does not
	 * change the meaning of an AND chain.
	 */
	private String getColumnsCompare(TriggerItemInfo triggerItem) {
		Map<String, CompareTypes> colCompareTypes = getColCompareTypes(triggerItem);
		if (colCompareTypes == null || colCompareTypes.size() == 0) {
			return "";
		}

		StringBuilder sb = new StringBuilder("");
		boolean isFirst = true;
		for (Map.Entry<String, CompareTypes> entry : colCompareTypes.entrySet()) {
			// Skipping before the first-flag check keeps the AND separators only between
			// comparisons that are actually emitted.
			if (entry.getValue() == CompareTypes.UNCOMPARE) {
				continue;
			}

			if (isFirst) {
				// The opening is written lazily, so a map holding only UNCOMPARE columns produces
				// no text at all.
				sb.append("    IF NOT(\n");
				isFirst = false;
			} else {
				sb.append(" AND\n");
			}

			String colName = entry.getKey();
			// Column names are rewritten by SQLKeywordUtil for the data source's own database
			// type, as the primary key test in the update trigger also does.
			colName = SQLKeywordUtil.getKeyword(triggerItem.getContainer().getDataSourceInfo().getDbType(), colName);

			switch (entry.getValue()) {
			case NUMBER:
			case TIME:
			case BINARY:
				// 普通比较
				sb.append("        old." + colName + " <=> new." + colName);
				break;
			case TEXT:
				// 区分大小比较
				sb.append("        old." + colName + " <=>BINARY new." + colName);
				break;
			}
		}

		// sb is still empty when every column was UNCOMPARE, so no THEN is added and an empty
		// string comes back; the update generator uses that emptiness to decide whether to emit
		// the matching END IF.
		if (sb.length() > 0) {
			sb.append("\n    ) THEN \n");
		}

		return sb.toString();
	}

	/**
	 * specTypes holds the BLOB and TEXT families, nonSupportTypes the spatial types, and
	 * nonPKTypes their union.
	 */
	private static Set<String> specTypes = new HashSet<String>();
	private static Set<String> nonSupportTypes;
	private static Set<String> nonPKTypes;
	static {
		// 大对象
		specTypes.add("TINYBLOB");
		specTypes.add("BLOB");
		specTypes.add("MEDIUMBLOB");
		specTypes.add("LONGBLOB");

		specTypes.add("TINYTEXT");
		specTypes.add("TEXT");
		specTypes.add("MEDIUMTEXT");
		specTypes.add("LONGTEXT");

		nonSupportTypes = new HashSet<String>();
		nonSupportTypes.add("POINT");
		nonSupportTypes.add("LINESTRING");
		nonSupportTypes.add("POLYGON");
		nonSupportTypes.add("MULTIPOINT");
		nonSupportTypes.add("MULTILINESTRING");
		nonSupportTypes.add("MULTIPOLYGON");
		nonSupportTypes.add("GEOMETRYCOLLECTION");

		nonPKTypes = new HashSet<String>();
		// Primary key columns of any type in nonPKTypes are ignored when the update trigger
		// matches old and new keys.
		nonPKTypes.addAll(specTypes);
		nonPKTypes.addAll(nonSupportTypes);
	}

	/**
	 * Looks up the type of the column named by the third argument and reports whether its
	 * upper-cased name is in the given set.
	 */
	private boolean isSpecificType(Set<String> types, TriggerItemInfo triggerItem, String type) {
		TriggerItemInfo.ColumnType cType = triggerItem.getColumnType(type);
		String t = cType.getTypeName().toUpperCase();
		if (types.contains(t)) {
			return true;
		}
		return false;
	}

	/**
	 * Rejects the configuration with CONF_TRIGGER when any backup column's upper-cased type is in
	 * the given set. All three generators here pass nonSupportTypes, so a spatial backup column
	 * stops generation before any SQL is built.
	 */
	private void checkBackupTypes(Set<String> types, TriggerItemInfo triggerItem) {
		for (String col : triggerItem.getBackupColumns()) {
			String type = triggerItem.getColumnType(col).getTypeName();
			if (types.contains(type.toUpperCase())) {
				throw new ESBRuntimeException(ExceptionCode.CONF_TRIGGER, "：" + type);
			}
		}
	}

	/**
	 * 生成insert操作对应的触发器的SQL语句
	 * 
	 * @param seqTableSchema
	 * @param seqTableName
	 * @param triggerItem
	 * @return sql
	 */
	@Override
	public String genInsertTriggerCreationSQL(String seqTableSchema, String seqTableName, TriggerItemInfo triggerItem) {
		// Validation runs first, so a rejected configuration never yields a partial statement.
		checkBackupTypes(nonSupportTypes, triggerItem);
		String tableName = triggerItem.getTableName();
		// Element 0 fills the delta insert's column list and element 1 its VALUES list, with every
		// value read from the NEW row.
		StringBuilder[] deltaTabKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem, "NEW.", new HashSet<String>(), ""); // insert操作只需要处理新值
		StringBuilder builder = new StringBuilder();
		String triggerName = TriggerNamingHelper.getInsertTriggerName(triggerItem);
		// Trigger names go through SQLKeywordUtil with the MySQL type directly, whereas column
		// names use the data source's type.
		triggerName = SQLKeywordUtil.getKeyword(DBType.MYSQL, triggerName);
		builder.append("CREATE TRIGGER ").append(triggerName).append(" AFTER INSERT ON ").append(triggerItem.getSchemaName()).append(".").append(tableName).append(" FOR EACH ROW \n");
		builder.append("BEGIN \n");
		builder.append("    DECLARE L_UUID bigint; \n");
		builder.append("    DECLARE L_CREATEDTIME timestamp; \n");
		builder.append("    SET L_CREATEDTIME = CURRENT_TIMESTAMP();  \n");

		// The sequence row is written first, with the schema value, table name, event time, the
		// literals 'I' and 'N' and a NULL FHANDLEDTIME; its generated id is what links the delta
		// row below to it.
		builder.append("    INSERT INTO ").append(seqTableSchema).append(".").append(seqTableName).append("(").append(genSeqTableColNames(false, true)).append(",").append("FHANDLEDTIME").append(")\n");
		builder.append("      VALUES (").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'").append(tableName).append("',").append("L_CREATEDTIME,'").append("I").append("','").append("N").append("',null); \n");
		// LAST_INSERT_ID() returns the id generated by the sequence insert just above, so this SET
		// has to sit after that insert and before the delta insert.
		builder.append("    SET L_UUID = LAST_INSERT_ID();  \n");

		// The delta row reuses L_UUID and L_CREATEDTIME, so it shares both id and timestamp with
		// its sequence row.
		builder.append("    INSERT INTO ").append(seqTableSchema).append(".").append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(").append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",").append(deltaTabKeyValues[0])
				.append(") \n");
		builder.append("      VALUES (L_UUID,L_CREATEDTIME,'").append("I").append("','").append("N").append("',").append(deltaTabKeyValues[1]).append("); \n");

		builder.append("END;\n");
		return builder.toString();
	}

	/**
	 * 生成delete操作对应的触发器的SQL语句
	 * 
	 * @param seqTableSchema
	 * @param seqTableName
	 * @param triggerItem
	 * @return sql
	 */
	@Override
	public String genDeleteTriggerCreationSQL(String seqTableSchema, String seqTableName, TriggerItemInfo triggerItem) {
		checkBackupTypes(nonSupportTypes, triggerItem);
		String tableName = triggerItem.getTableName();
		// Delete events carry the OLD row, because a delete has no NEW row.
		StringBuilder[] deltaTabKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem, "old.", new HashSet<String>(), ""); // delete操作只需要处理旧值
		StringBuilder builder = new StringBuilder();
		String triggerName = TriggerNamingHelper.getDeleteTriggerName(triggerItem);
		triggerName = SQLKeywordUtil.getKeyword(DBType.MYSQL, triggerName);
		builder.append("CREATE TRIGGER ").append(triggerName).append(" AFTER DELETE ON ").append(triggerItem.getSchemaName()).append(".").append(tableName).append(" FOR EACH ROW \n");
		builder.append("BEGIN \n");

		builder.append("    DECLARE L_UUID bigint; \n");
		builder.append("    DECLARE L_CREATEDTIME timestamp; \n");
		builder.append("    SET L_CREATEDTIME = CURRENT_TIMESTAMP(); \n");

		builder.append("    INSERT INTO ").append(seqTableSchema).append(".").append(seqTableName).append("(").append(genSeqTableColNames(false, true)).append(",").append("FHANDLEDTIME").append(")\n      ");
		builder.append("VALUES (").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'").append(tableName).append("',").append("L_CREATEDTIME,'").append("D").append("','").append("N").append("',null); \n");
		builder.append("    SET L_UUID = LAST_INSERT_ID();  \n");

		builder.append("    INSERT INTO ").append(seqTableSchema).append(".").append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(").append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",").append(deltaTabKeyValues[0])
				.append(") \n      ");
		builder.append("VALUES (L_UUID,L_CREATEDTIME,'").append("D").append("','").append("N").append("',").append(deltaTabKeyValues[1]).append("); \n");

		// When Boolean.valueOf of the item's backup-records setting gives true, the same deleted
		// values are also copied into the backup table under the same id.
		if (Boolean.valueOf(triggerItem.getBackupRecords())) {
			builder.append("    INSERT INTO ").append(seqTableSchema).append(".").append(TriggerNamingHelper.getBackupTableName(triggerItem)).append("(").append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",").append(deltaTabKeyValues[0])
					.append(") \n      ");
			builder.append("VALUES (L_UUID,L_CREATEDTIME,'").append("D").append("','").append("N").append("',").append(deltaTabKeyValues[1]).append("); \n");
		}

		builder.append("END;\n");
		return builder.toString();
	}

	/**
	 * 生成update操作对应的触发器的SQL语句
	 * 
	 * @param seqTableSchema
	 * @param seqTableName
	 * @param triggerItem
	 * @return sql
	 */
	@Override
	public String genUpdateTriggerCreationSQL(String seqTableSchema, String seqTableName, TriggerItemInfo triggerItem) {
		checkBackupTypes(nonSupportTypes, triggerItem);
		String tableName = triggerItem.getTableName();
		StringBuilder builder = new StringBuilder();
		// The update trigger needs both value lists: old values for backup copies and for the
		// delete half of a key change, new values for the update or insert half.
		StringBuilder[] oldDeltaTabKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem, "old.", new HashSet<String>(), ""); // delete操作只需要处理旧值
		StringBuilder[] newDeltaTabKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem, "new.", new HashSet<String>(), ""); // insert操作只需要处理新值

		String triggerName = TriggerNamingHelper.getUpdateTriggerName(triggerItem);
		triggerName = SQLKeywordUtil.getKeyword(DBType.MYSQL, triggerName);
		builder.append("CREATE TRIGGER ").append(triggerName).append(" AFTER update ");
		builder.append(" on ").append(triggerItem.getSchemaName()).append(".").append(tableName).append(" FOR EACH ROW \n");

		builder.append("BEGIN \n");

		builder.append("    DECLARE L_UUID_O bigint;\n");
		builder.append("    DECLARE L_UUID_N bigint;\n");
		builder.append("    DECLARE L_CREATEDTIME timestamp;\n");
		builder.append("    SET L_CREATEDTIME = CURRENT_TIMESTAMP(); \n");
		String columnsCompare = "";
		// With comparison on, the whole body sits inside the IF NOT(...) THEN opened by
		// getColumnsCompare, so an update that leaves every compared column equal writes nothing.
		if (triggerItem.isCompare()) {// 如果需要比较呢
			columnsCompare = getColumnsCompare(triggerItem);
			builder.append(columnsCompare);
		}

		// 只有有非lob主键时，才能采用主键匹配方式构建更新触发器
		builder.append("        IF (");
		boolean isFirst = true;
		// Builds old.pk <=>BINARY new.pk joined by AND over the primary key columns whose types
		// are outside nonPKTypes; for a key of (id INT, doc TEXT) the test is just old.id
		// <=>BINARY new.id.
		for (String pkCol : triggerItem.getAllPrimaryKeyColumns()) {
			if (!isSpecificType(nonPKTypes, triggerItem, pkCol)) {
				if (isFirst) {
					isFirst = false;
				} else {
					builder.append(" AND ");
				}
				// 处理带*关键字的字段
				pkCol = SQLKeywordUtil.getKeyword(triggerItem.getContainer().getDataSourceInfo().getDbType(), pkCol);
				// 区分大小写比较
				builder.append("old.").append(pkCol).append(" <=>BINARY new.").append(pkCol);
			}
		}
		builder.append(") THEN \n");

		// isFirst still being true means no usable key column was found, an empty key included;
		// throwing here discards the half-built statement.
		if (isFirst) {
			// 不存在非lob主键，不能构建update触发器
			throw new ESBRuntimeException(ExceptionCode.CONF_TRIGGER, "不存在非lob主键，不能构建update触发器");
		}

		// Key unchanged: one sequence row with code 'U', followed by a delta row that holds the
		// new values under its id L_UUID_N.
		builder.append("            INSERT INTO ").append(seqTableSchema).append(".").append(seqTableName).append("(").append(genSeqTableColNames(false, true)).append(",").append("FHANDLEDTIME").append(") \n");
		builder.append("              VALUES (").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'").append(tableName).append("',").append("L_CREATEDTIME,'").append("U").append("','").append("N").append("',null); \n");
		builder.append("            SET L_UUID_N = LAST_INSERT_ID(); \n");

		builder.append("            INSERT INTO ").append(seqTableSchema).append(".").append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(").append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",").append(newDeltaTabKeyValues[0])
				.append(") \n");
		builder.append("              VALUES (L_UUID_N,L_CREATEDTIME,'").append("U").append("','").append("N").append("',").append(newDeltaTabKeyValues[1]).append("); \n");

		// The backup copy keeps the pre-update values under the same id as the update event.
		if (Boolean.valueOf(triggerItem.getBackupRecords())) {
			builder.append("            INSERT INTO ").append(seqTableSchema).append(".").append(TriggerNamingHelper.getBackupTableName(triggerItem)).append("(").append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",")
					.append(oldDeltaTabKeyValues[0]).append(") \n");
			builder.append("              VALUES (L_UUID_N,L_CREATEDTIME,'").append("U").append("','").append("N").append("',").append(oldDeltaTabKeyValues[1]).append("); \n");
		}

		// Key changed: the update is recorded as a delete of the old key followed by an insert of
		// the new key, each with its own sequence row.
		builder.append("        ELSE  \n");
		builder.append("            INSERT INTO ").append(seqTableSchema).append(".").append(seqTableName).append("(").append(genSeqTableColNames(false, true)).append(",").append("FHANDLEDTIME").append(") \n");
		builder.append("              VALUES (").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'").append(tableName).append("',").append("L_CREATEDTIME,'").append("D").append("','").append("N").append("',null); \n");
		// L_UUID_O has to be captured here, before the next sequence insert changes
		// LAST_INSERT_ID().
		builder.append("            SET L_UUID_O = LAST_INSERT_ID(); \n");

		builder.append("            INSERT INTO ").append(seqTableSchema).append(".").append(seqTableName).append("(").append(genSeqTableColNames(false, true)).append(",").append("FHANDLEDTIME").append(") \n");
		builder.append("              VALUES (").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'").append(tableName).append("',").append("L_CREATEDTIME,'").append("I").append("','").append("N").append("',null); \n");
		builder.append("            SET L_UUID_N = LAST_INSERT_ID(); \n");

		// Both delta rows come after both sequence rows and use the two saved ids: old values
		// under the 'D' id, new values under the 'I' id.
		builder.append("            INSERT INTO ").append(seqTableSchema).append(".").append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(").append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",").append(oldDeltaTabKeyValues[0])
				.append(") \n");
		builder.append("              VALUES (L_UUID_O,L_CREATEDTIME,'").append("D").append("','").append("N").append("',").append(oldDeltaTabKeyValues[1]).append("); \n");
		builder.append("            INSERT INTO ").append(seqTableSchema).append(".").append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(").append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",").append(newDeltaTabKeyValues[0])
				.append(") \n");
		builder.append("              VALUES (L_UUID_N,L_CREATEDTIME,'").append("I").append("','").append("N").append("',").append(newDeltaTabKeyValues[1]).append("); \n");

		// In this branch the backup row is filed under the insert's id L_UUID_N with code 'U' and
		// the old values.
		if (Boolean.valueOf(triggerItem.getBackupRecords())) {
			builder.append("            INSERT INTO ").append(seqTableSchema).append(".").append(TriggerNamingHelper.getBackupTableName(triggerItem)).append("(").append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",")
					.append(oldDeltaTabKeyValues[0]).append(") \n");
			builder.append("              VALUES (L_UUID_N,L_CREATEDTIME,'").append("U").append("','").append("N").append("',").append(oldDeltaTabKeyValues[1]).append("); \n");
		}

		// IF END
		builder.append("        END IF;\n ");
		// 只有生成了比较的IF语句时才需要结束它
		if (triggerItem.isCompare() && columnsCompare.length() > 0) {
			builder.append("    END IF;\n ");
		}

		// end
		builder.append("END;\n");

		return builder.toString();
	}

}
