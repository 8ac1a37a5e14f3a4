/*
 * Builds the creation SQL of the delete, insert and update triggers for one table by filling
 * placeholders in templates loaded for a database type. initTriggerGenerator must run before any
 * gen method, because each one reads its template from triggersql. Each gen method first splits
 * the backup columns into text/image ("lob") columns and the rest. It then declares an @LT_
 * variable for each listed column and replaces the placeholders one after another. Insert and
 * update also collect the primary keys that are not text or image, which let the generated select
 * read the lob values back from the table by key.
 */
package com.fensalor.esb.config.trigger.templatetwo;

import com.fensalor.esb.base.exception.ESBRuntimeException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.trigger.TriggerNamingHelper;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.resource.trigger.template.LoadTemplateSqlConfig;
import com.fensalor.esb.base.resource.trigger.template.model.TriggerGeneratorBean;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.trigger.AbstractTriggerGenerator;
import com.fensalor.esb.config.trigger.ITriggerGenerator;
import com.fensalor.esb.config.trigger.helper.TriggerItemInfoHelper;
import com.fensalor.esb.config.trigger.templateone.TemplateoneTriggerGenerator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TemplatetwoTriggerGenerator extends AbstractTriggerGenerator implements ITriggerGenerator {
	/**
	 * These are lower-case type names. isSpecificType lowercases the column's type before
	 * comparing, so TEXT or Image match as well.
	 */
	private static final String _CLOB_TYPE = "text";
	private static final String _BLOB_TYPE = "image";

	private static final String[] _CLOB_TYPES = { _CLOB_TYPE }; // 类似clob
	private static final String[] _BLOB_TYPES = { _BLOB_TYPE };// 类似blob
	/**
	 * Holds both lob types. getPrimaryKeysExSpecTypes drops primary keys of these types.
	 */
	private static final String[] _SPECTYPES = { _CLOB_TYPE, _BLOB_TYPE };

	/**
	 * Lower-case type names whose DECLARE gets a length in parentheses. float gets only the
	 * length, e.g. float(53), because it is not in typesWithScale.
	 */
	private static Set<String> typesWithLength = new HashSet();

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

	}

	/**
	 * Holds the templates for the three triggers. It stays null until initTriggerGenerator loads
	 * them.
	 */
	private TriggerGeneratorBean triggersql = null;
	private String dbtype;

	public TemplatetwoTriggerGenerator(String dbtype) {
		this.dbtype = dbtype;
	}

	public void initTriggerGenerator() {
		this.triggersql = LoadTemplateSqlConfig.getTriggerSql(this.dbtype);
	}

	/**
	 * The subset of typesWithLength that also gets ",scale" after the length, e.g. decimal(10,2).
	 */
	private static Set<String> typesWithScale;

	static {
		typesWithScale = new HashSet();

		typesWithScale.add("numeric");
		typesWithScale.add("decimal");
	}

	/**
	 * typeName是否需要scale参数信息
	 */
	private boolean needScale(String type) {
		// The type is lowercased first, so "DECIMAL" matches too.
		return typesWithScale.contains(type.toLowerCase());
	}

	/**
	 * typeName是否需要precision参数信息
	 */
	private boolean needLength(String type) {
		return typesWithLength.contains(type.toLowerCase());
	}

	@Override
	public String genDeleteTriggerCreationSQL(String seqTableSchema, String seqTableName, TriggerItemInfo triggerItem) {

		Map<String, TriggerItemInfo.ColumnType> clobColumns = getSpecBackupColumns(_CLOB_TYPES, triggerItem);

		Map<String, TriggerItemInfo.ColumnType> blobColumns = getSpecBackupColumns(_BLOB_TYPES, triggerItem);

		// A column has a single type, so the text map and the image map never share a key.
		Map<String, TriggerItemInfo.ColumnType> lobColumns = new HashMap();
		lobColumns.putAll(clobColumns);
		lobColumns.putAll(blobColumns);

		String tableName = triggerItem.getTableName();
		String schemaName = triggerItem.getSchemaName();

		StringBuilder builder = new StringBuilder();
		// The lists are built with the @LT_ prefix and the lob names. Index 0 is a comma-separated
		// name list, split below to declare one variable per column; index 1 fills #@select and
		// #@input.
		StringBuilder[] backupKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem, "@LT_", lobColumns.keySet(),
				false);
		String deletesql = this.triggersql.getDeleteTriggerCreationSql();

		for (String colName : backupKeyValues[0].toString().split(",")) {
			TriggerItemInfo.ColumnType type = triggerItem.getColumnType(colName);
			String typeName = type.getTypeName();

			// Example: column amt of type decimal with length 10 and scale 2 gives "DECLARE
			// @LT_amt decimal(10,2) \n". An int column id gives "DECLARE @LT_id int \n".
			builder.append("DECLARE @LT_").append(colName).append(" ").append(typeName);
			if (needLength(typeName)) {
				int prec = type.getLength();
				// Here a length of 0 or -1 is written as MAX, so varchar with length 0 becomes
				// "varchar(MAX)".
				String len = (prec == 0 || prec == -1) ? "MAX" : String.valueOf(prec);
				builder.append("(").append(len); // 精度

				if (needScale(typeName)) // 数字型
				{
					builder.append(",").append(type.getScale());
				}
				builder.append(") \n");
			} else {
				builder.append(" \n");
			}

		}
		// Each placeholder is replaced literally. A null or empty schemaName drops "#schema." as
		// well.
		deletesql = deletesql.replace("#declare", builder.toString());
		deletesql = deletesql.replace("#triggerName", TriggerNamingHelper.getDeleteTriggerName(triggerItem));
		deletesql = TemplateoneTriggerGenerator.replaceSchema(deletesql, schemaName);
		deletesql = deletesql.replace("#tableName", tableName);
		deletesql = deletesql.replace("#ESB_ACTION_SEQ", seqTableName);
		deletesql = deletesql.replace("#E_DT", TriggerNamingHelper.getDeltaTableName(triggerItem));

		// "#select" does not occur inside "#@select", so the order of these two replacements does
		// not change the result.
		deletesql = deletesql.replace("#select", String.valueOf(backupKeyValues[0]));
		deletesql = deletesql.replace("#@select", String.valueOf(backupKeyValues[1]));

		StringBuilder[] sbLobKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(lobColumns.keySet(), "@LT_");

		builder = new StringBuilder();
		// The prefixed lob names are added after a comma only when the list is non-empty, so a
		// table without lob columns adds nothing to #input.
		if (sbLobKeyValues[0].length() != 0) {
			builder.append(",").append(sbLobKeyValues[0]);
		}

		deletesql = deletesql.replace("#input", String.valueOf(backupKeyValues[0]) + builder.toString());

		builder = new StringBuilder();
		// Adds one ",null" per lob column, so the delete record carries null for every lob value;
		// two lob columns add ",null,null".
		for (int i = 0; i < lobColumns.size(); i++) {
			builder.append(",").append("null");
		}
		deletesql = deletesql.replace("#@input", String.valueOf(backupKeyValues[1]) + builder.toString());

		return deletesql;
	}

	@Override
	public String genInsertTriggerCreationSQL(String seqTableSchema, String seqTableName, TriggerItemInfo triggerItem) {
		// Keeps only keys that are not text or image. These are the only columns the lob read-back
		// in #@sinput can filter on.
		Map<String, TriggerItemInfo.ColumnType> mPKs = getPrimaryKeysExSpecTypes(_SPECTYPES, triggerItem);
		Map<String, TriggerItemInfo.ColumnType> clobColumns = getSpecBackupColumns(_CLOB_TYPES, triggerItem);

		Map<String, TriggerItemInfo.ColumnType> blobColumns = getSpecBackupColumns(_BLOB_TYPES, triggerItem);

		Map<String, TriggerItemInfo.ColumnType> lobColumns = new HashMap();
		lobColumns.putAll(clobColumns);
		lobColumns.putAll(blobColumns);

		// isSpec is true only when lob columns exist and at least one such key exists. When it is
		// false, lob values are neither added to #input nor selected in #@sinput.
		boolean isSpec = false;
		if (lobColumns.size() > 0) {
			isSpec = true;
			if (mPKs.size() == 0) {
				isSpec = false;
			}
		}

		String tableName = triggerItem.getTableName();
		boolean addSchemaName = false;
		String schemaName = triggerItem.getSchemaName();
		if (!StringUtil.isNullOrEmpty(schemaName)) {
			addSchemaName = true;
		}

		StringBuilder builder = new StringBuilder();
		// The list built with flag true drives the DECLAREs, #select and #@select. The list built
		// with flag false fills #input and starts #@sinput.
		StringBuilder[] deltaTabKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem, "@LT_", lobColumns.keySet(),
				true);
		StringBuilder[] backupKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem, "@LT_", lobColumns.keySet(),
				false);
		String insertsql = this.triggersql.getInsertTriggerCreationSql();

		for (String colName : deltaTabKeyValues[0].toString().split(",")) {
			TriggerItemInfo.ColumnType type = triggerItem.getColumnType(colName);
			String typeName = type.getTypeName();

			builder.append("DECLARE @LT_").append(colName).append(" ").append(typeName);
			if (needLength(typeName)) {
				int prec = type.getLength();
				// As in delete, the insert and update triggers write a length of 0 as MAX.
				String len = prec == 0 ? "MAX" : String.valueOf(prec);
				builder.append("(").append(len); // 精度

				if (needScale(typeName)) // 数字型
				{
					builder.append(",").append(type.getScale());
				}
				builder.append(") \n");
			} else {
				builder.append(" \n");
			}

		}
		insertsql = insertsql.replace("#declare", builder.toString());
		insertsql = insertsql.replace("#triggerName", TriggerNamingHelper.getInsertTriggerName(triggerItem));
		insertsql = TemplateoneTriggerGenerator.replaceSchema(insertsql, schemaName);
		insertsql = insertsql.replace("#tableName", tableName);
		insertsql = insertsql.replace("#ESB_ACTION_SEQ", seqTableName);
		insertsql = insertsql.replace("#E_DT", TriggerNamingHelper.getDeltaTableName(triggerItem));

		insertsql = insertsql.replace("#select", String.valueOf(deltaTabKeyValues[0]));
		insertsql = insertsql.replace("#@select", String.valueOf(deltaTabKeyValues[1]));

		StringBuilder[] sbLobKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(lobColumns.keySet(), "@LT_");

		builder = new StringBuilder();
		if ((isSpec) && (sbLobKeyValues[0].length() != 0)) {
			builder.append(",").append(sbLobKeyValues[0]);
		}

		insertsql = insertsql.replace("#input", String.valueOf(backupKeyValues[0]) + builder.toString());

		builder = new StringBuilder();
		// #@sinput starts from the second backup list. When isSpec holds, each lob column name
		// follows, walking the same key set that was given to the helper for #input.
		builder.append(backupKeyValues[1]);
		if (isSpec) {
			for (String col : lobColumns.keySet()) {
				builder.append(" ,").append(col);
			}
		}
		// "where 1 =1" lets every key condition start with " and ". Example: key id on dbo.T gives
		// "from dbo.T where 1 =1  and id = @LT_id". With no key left, the select reads only the
		// fetched variables and has no from clause.
		if (mPKs.size() > 0) {
			builder.append(" from ");

			if (addSchemaName) {
				builder.append(schemaName).append(".");
			}

			builder.append(tableName).append(" where 1 =1 ");
		}
		for (String pkcol : mPKs.keySet()) {
			builder.append(" and ").append(pkcol).append(" = ").append("@LT_").append(pkcol);
		}
		insertsql = insertsql.replace("#@sinput", builder.toString());

		return insertsql;
	}

	@Override
	public String genUpdateTriggerCreationSQL(String seqTableSchema, String seqTableName, TriggerItemInfo triggerItem) {
		Map<String, TriggerItemInfo.ColumnType> mPKs = getPrimaryKeysExSpecTypes(_SPECTYPES, triggerItem);

		Map<String, TriggerItemInfo.ColumnType> clobColumns = getSpecBackupColumns(_CLOB_TYPES, triggerItem);

		Map<String, TriggerItemInfo.ColumnType> blobColumns = getSpecBackupColumns(_BLOB_TYPES, triggerItem);

		Map<String, TriggerItemInfo.ColumnType> lobColumns = new HashMap();
		lobColumns.putAll(clobColumns);
		lobColumns.putAll(blobColumns);

		boolean isSpec = false;
		if (lobColumns.size() > 0) {
			isSpec = true;
			// Unlike insert, lob columns with no non-lob key stop the build with
			// ESBRuntimeException instead of leaving the lob values out.
			if (mPKs.size() == 0) {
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
		StringBuilder[] deltaTabKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem, "@LT_", lobColumns.keySet(),
				true);
		StringBuilder[] backupKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem, "@LT_", lobColumns.keySet(),
				false);
		String updatesql = this.triggersql.getUpdateTriggerCreationSql();

		// Declares come from the first (flag true) list, as in insert.
		for (String colName : deltaTabKeyValues[0].toString().split(",")) {
			TriggerItemInfo.ColumnType type = triggerItem.getColumnType(colName);
			String typeName = type.getTypeName();

			builder.append("DECLARE @LT_").append(colName).append(" ").append(typeName);
			if (needLength(typeName)) {
				int prec = type.getLength();
				String len = prec == 0 ? "MAX" : String.valueOf(prec);
				builder.append("(").append(len); // 精度

				if (needScale(typeName)) // 数字型
				{
					builder.append(",").append(type.getScale());
				}
				builder.append(") \n");
			} else {
				builder.append(" \n");
			}
		}

		updatesql = updatesql.replace("#declare", builder.toString());
		updatesql = updatesql.replace("#triggerName", TriggerNamingHelper.getUpdateTriggerName(triggerItem));
		updatesql = TemplateoneTriggerGenerator.replaceSchema(updatesql, schemaName);
		updatesql = updatesql.replace("#tableName", tableName);
		updatesql = updatesql.replace("#ESB_ACTION_SEQ", seqTableName);
		updatesql = updatesql.replace("#E_DT", TriggerNamingHelper.getDeltaTableName(triggerItem));

		// #cof becomes an IF UPDATE test over the monitored columns; columns a and b give "  IF
		// UPDATE(a)  OR UPDATE(b)". With no monitored column it becomes a single space.
		boolean isFirst = true;
		boolean iscol = false;
		builder = new StringBuilder();

		for (String col : triggerItem.getAllMonitorUpdatedColumns()) {
			iscol = true;
			if (isFirst) {
				builder.append("  IF UPDATE(").append(col).append(")");
				isFirst = false;
				continue;
			}
			builder.append("  OR UPDATE(").append(col).append(")");
		}

		if (iscol) {
			updatesql = updatesql.replace("#cof", builder.toString());
		} else {
			updatesql = updatesql.replace("#cof", " ");
		}

		// #select lists the backup columns prefixed "d.", with the lob names passed to the helper.
		updatesql = updatesql.replace("#select",
				TriggerItemInfoHelper.genColumnsString(triggerItem, "d.", lobColumns.keySet(), false));

		// #compare matches each non-lob key between "d." and "i." with " = ", joined by " AND ".
		updatesql = updatesql.replace("#compare",
				TriggerItemInfoHelper.genPKColumnsCompareString(mPKs.keySet(), "d.", "i.", " = ", " AND ", triggerItem));
		updatesql = updatesql.replace("#@select", String.valueOf(backupKeyValues[1]));

		StringBuilder[] sbLobKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(lobColumns.keySet(), "@LT_");

		builder = new StringBuilder();
		if ((isSpec) && (sbLobKeyValues[0].length() != 0)) {
			builder.append(",").append(sbLobKeyValues[0]);
		}

		updatesql = updatesql.replace("#input", String.valueOf(backupKeyValues[0]) + builder.toString());

		builder = new StringBuilder();
		// Adds one ",''" per lob column, so the update record gets an empty string for each lob
		// value where the delete record gets null.
		for (int i = 0; i < lobColumns.size(); i++) {
			builder.append(",").append("''");
		}
		updatesql = updatesql.replace("#@input", String.valueOf(backupKeyValues[1]) + builder.toString());

		builder = new StringBuilder();
		builder.append(backupKeyValues[1]);
		if (isSpec) {
			for (String col : lobColumns.keySet()) {
				builder.append(" ,").append(col);
			}
		}
		// Unlike insert, the from clause is always written. With no non-lob key, which can occur
		// here only without lob columns, it reads "from T where 1 =1 " with no key condition.
		builder.append(" from ");

		if (addSchemaName) {
			builder.append(schemaName).append(".");
		}

		builder.append(tableName).append(" where 1 =1 ");
		for (String pkcol : mPKs.keySet()) {
			builder.append(" and ").append(pkcol).append(" = ").append("@LT_").append(pkcol);
		}
		updatesql = updatesql.replace("#@sinput", builder.toString());

		return updatesql;
	}

	/**
	 * Returns the primary key columns and their types, minus those whose type is in specTypes. The
	 * result is a HashMap, so the key conditions appear in its iteration order.
	 */
	private Map<String, TriggerItemInfo.ColumnType> getPrimaryKeysExSpecTypes(String[] specTypes, TriggerItemInfo triggerItem) {
		Map<String, TriggerItemInfo.ColumnType> mPKs = new HashMap();
		TriggerItemInfo.ColumnType type;
		for (String col : triggerItem.getAllPrimaryKeyColumns()) {
			if (!isSpecificType(specTypes, triggerItem, col)) {
				type = triggerItem.getColumnType(col);
				mPKs.put(col, type);
			}
		}
		return mPKs;
	}

	/**
	 * Returns true when the column's lower-cased type name equals one of desTypes, so desTypes
	 * must be lower case to match.
	 */
	private boolean isSpecificType(String[] desTypes, TriggerItemInfo triggerItem, String colName) {
		TriggerItemInfo.ColumnType cType = triggerItem.getColumnType(colName);
		String t = cType.getTypeName().toLowerCase();
		boolean isType = false;
		for (String desType : desTypes) {
			if (desType.equals(t)) {
				isType = true;
				break;
			}
		}

		return isType;
	}

	/**
	 * Collects the backup columns whose type is in desTypes, keyed by column name.
	 */
	private Map<String, TriggerItemInfo.ColumnType> getSpecBackupColumns(String[] desTypes, TriggerItemInfo triggerItem) {
		Map<String, TriggerItemInfo.ColumnType> result = new HashMap();
		for (String colName : triggerItem.getBackupColumns()) {
			if (isSpecificType(desTypes, triggerItem, colName)) {
				result.put(colName, triggerItem.getColumnType(colName));
			}
		}

		return result;
	}

}
