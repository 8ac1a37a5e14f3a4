/*
 * Builds the Sybase ASE 12 Transact-SQL text for change-capture triggers on one monitored table
 * and returns each CREATE TRIGGER statement as a string. Each public method reads column, key and
 * type data from a TriggerItemInfo and sets the text and image (lob) columns apart from the rest.
 * The generated trigger walks the changed rows of the inserted or deleted pseudo-table with a
 * read-only cursor. For every row it first inserts an operation record into the sequence table and
 * reads the new identity into @L_UUID. It then writes a delta row tagged with that id, plus a
 * backup row for deletes when backups are enabled. The static type sets decide how each captured
 * column's local variable is declared.
 */
package com.fensalor.esb.config.trigger.sybase;

import com.fensalor.esb.base.exception.ESBRuntimeException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.trigger.TriggerNamingHelper;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.trigger.AbstractTriggerGenerator;
import com.fensalor.esb.config.trigger.ITriggerGenerator;
import com.fensalor.esb.config.trigger.helper.TriggerItemInfoHelper;
import com.fensalor.logging.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds no instance state, so one instance can build triggers for many items one after another.
 */
public class SybaseTriggerGenerator4ASE12 extends AbstractTriggerGenerator implements ITriggerGenerator {
    private static final Logger logger = Logger.getLogger(SybaseTriggerGenerator.class.getName());
    private static final String _CLOB_TYPE = "text";// 32-bit character data 0 to 2147483647
                                                    // bytes
    private static final String _BLOB_TYPE = "image";// 32-bit binary data 0 to 2147483647 bytes
    /**
     * Lob type names are stored lowercase because isSpecificType lowercases the column's type
     * before comparing, so a column typed "TEXT" still matches.
     */
    private static final String[] _CLOB_TYPES = { _CLOB_TYPE }; // text types
    private static final String[] _BLOB_TYPES = { _BLOB_TYPE }; // image types
    /**
     * Lists both lob types together and is the set used to drop lob columns from the primary keys
     * that generated WHERE clauses compare with =.
     */
    private static final String[] _SPECTYPES = { "text", "image" };
    /**
     * Types whose variable declaration needs a length in parentheses; entries are lowercase
     * because needLength lowercases its argument before the lookup.
     */
    private static Set<String> typesWithLength = new HashSet<String>();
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
     * Subset of the length types that also take a scale, so a declaration reads numeric(10,2)
     * rather than numeric(10).
     */
    private static Set<String> typesWithScale = new HashSet<String>();
    static {
        typesWithScale.add("numeric");
        typesWithScale.add("decimal");
    }

    /**
     * Only consulted after needLength has returned true, so the scale is always written inside the
     * length parentheses.
     */
    private boolean needScale(String type) {
        return typesWithScale.contains(type.toLowerCase());
    }

    private boolean needLength(String type) {
        return typesWithLength.contains(type.toLowerCase());
    }

    /**
     * Collects the table's primary key columns minus any whose type is in specTypes, keyed by name
     * with their types. These are the keys the generated SQL compares with =, both to re-read the
     * base row and to pair deleted rows with inserted ones. Because a HashMap is used, the order
     * of keys in generated WHERE clauses is not fixed.
     */
    private Map<String, TriggerItemInfo.ColumnType> getPrimaryKeysExSpecTypes(
            String[] specTypes, TriggerItemInfo triggerItem) {
        Map<String, TriggerItemInfo.ColumnType> mPKs = new HashMap<String, TriggerItemInfo.ColumnType>();

        for (String col : triggerItem.getAllPrimaryKeyColumns()) {
            if (isSpecificType(specTypes, triggerItem, col))
                continue;
            TriggerItemInfo.ColumnType type = triggerItem.getColumnType(col);
            mPKs.put(col, type);
        }
        return mPKs;
    }

    /**
     * Returns true when the column's lowercased type name equals one of desTypes exactly, so
     * desTypes entries must be lowercase to match. It expects getColumnType to return a type for
     * colName.
     */
    private boolean isSpecificType(String[] desTypes, TriggerItemInfo triggerItem, String colName) {
        TriggerItemInfo.ColumnType cType = triggerItem.getColumnType(colName);
        String t = cType.getTypeName().toLowerCase();
        for (String desType : desTypes) {
            if (desType.equals(t)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the backup columns are examined, so a lob column that is not in the backup list never
     * counts as a lob column for the trigger.
     */
    private Map<String, TriggerItemInfo.ColumnType> getSpecBackupColumns(String[] desTypes,
            TriggerItemInfo triggerItem) {
        Map<String, TriggerItemInfo.ColumnType> result = new HashMap<String, TriggerItemInfo.ColumnType>();
        for (String colName : triggerItem.getBackupColumns()) {
            if (isSpecificType(desTypes, triggerItem, colName)) {
                result.put(colName, triggerItem.getColumnType(colName));
            }
        }
        return result;
    }

    @Override
    public String genInsertTriggerCreationSQL(String seqTableSchema, String seqTableName,
            TriggerItemInfo triggerItem) {
        Map<String, TriggerItemInfo.ColumnType> mPKs = getPrimaryKeysExSpecTypes(_SPECTYPES,
                triggerItem);
        Map<String, TriggerItemInfo.ColumnType> clobColumns = getSpecBackupColumns(_CLOB_TYPES,
                triggerItem);
        Map<String, TriggerItemInfo.ColumnType> blobColumns = getSpecBackupColumns(_BLOB_TYPES,
                triggerItem);
        // Merging by column name lists each lob column once; this combined key set is what the
        // helpers leave out of the cursor columns.
        Map<String, TriggerItemInfo.ColumnType> lobColumns = new HashMap<String, TriggerItemInfo.ColumnType>();
        lobColumns.putAll(clobColumns);
        lobColumns.putAll(blobColumns);
        // isSpec decides whether lob columns are copied into the delta row. It needs at least one
        // non-lob key, because lob values are not fetched through the cursor but are re-read from
        // the base table by key. Example: key ID int plus a text column NOTE gives true; a table
        // whose only key is text gives false.
        boolean isSpec = false;
        if (lobColumns.size() > 0) {
            isSpec = true;
            if (mPKs.size() == 0) {
                isSpec = false;// 理论上只存在两个字段,辅助字段和lob字段,只能使用直接变更表字段的方式了.
            }
        }
        String tableName = triggerItem.getTableName();
        // The table is schema-qualified only when a schema name is set; a null or empty schema
        // gives the bare table name.
        boolean addSchemaName = false;
        String schemaName = triggerItem.getSchemaName();
        if (!StringUtil.isNullOrEmpty(schemaName)) {
            addSchemaName = true;
        }
        StringBuilder builder = new StringBuilder();
        // Both lists leave out the lob columns. Index 0 is used as a comma-separated column list
        // and index 1 as the matching variable list for FETCH INTO. The boolean flag selects the
        // column set, so a cursor's select list and its FETCH target must come from the same flag
        // for their counts to line up.
        StringBuilder[] deltaTabKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(
                triggerItem, "@LT_", lobColumns.keySet(), true);
        StringBuilder[] backupKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(
                triggerItem, "@LT_", lobColumns.keySet(), false);
        // ----------插入开始-----------------
        builder.append("CREATE TRIGGER ").append(TriggerNamingHelper.getInsertTriggerName(triggerItem))
                .append(" ON ");
        if (addSchemaName) {
            builder.append(schemaName).append(".");
        }
        builder.append(tableName).append(" FOR  INSERT \n");
        builder.append("AS \n");
        builder.append("DECLARE @L_UUID numeric(18,0) \n");
        builder.append("DECLARE @L_CREATEDTIME timestamp \n");
        // 声明辅助变量
        for (String colName : deltaTabKeyValues[0].toString().split(",")) {
            TriggerItemInfo.ColumnType type = triggerItem.getColumnType(colName);
            String typeName = type.getTypeName();
            builder.append("DECLARE @LT_").append(colName).append(" ").append(typeName);
            if (needLength(typeName)) {
                int prec = type.getLength();
                String len = (prec == -1) ? "MAX" : String.valueOf(prec);
                builder.append("(").append(len);
                if (needScale(typeName)) {
                    builder.append(",").append(type.getScale());
                }
                builder.append(") \n");
            } else {
                builder.append(" \n");
            }
        }
        // 声明辅助变量结束
        // 声明游标
        builder.append("BEGIN \n");
        builder.append("  DECLARE cur  CURSOR \n");
        // The cursor reads from the inserted pseudo-table, and its select list matches the
        // declared variables, with no lob columns.
        builder.append("  FOR SELECT ").append(deltaTabKeyValues[0]).append(" FROM inserted \n");
        builder.append("  FOR READ ONLY \n");
        builder.append("    OPEN cur \n");
        // 初始赋值
        builder.append("    FETCH  cur INTO ").append(deltaTabKeyValues[1]).append(" \n");
        // while 开始
        builder.append("    WHILE  (@@sqlstatus=0) \n");
        builder.append("    BEGIN \n");
        // 游标前的begin
        builder.append("      BEGIN \n");
        // The time is taken once per row, so rows from one statement can get different times.
        builder.append("        SELECT @L_CREATEDTIME = GETDATE() \n");
        // 插入序列表
        builder.append("        INSERT INTO ").append(seqTableSchema).append(".")
                .append(seqTableName).append("(")
                .append(genSeqTableColNames(false, false))
                .append(")\n      ");
        // The values are the helper's schema-name value, the table name, the operation letter 'I'
        // and the literal 'N', in the column order from genSeqTableColNames(false, false).
        builder.append("VALUES (").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem))
                .append(",'").append(tableName).append("','").append("I").append("','")
                .append("N").append("') \n");
        builder.append("        SELECT @L_UUID = @@IDENTITY \n");
        // 插入delta表
        StringBuilder[] sbLobKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(
                lobColumns.keySet(), "@LT_");
        // The delta row's columns are the helper's header columns, then the non-lob backup
        // columns, then the lob column names when isSpec holds.
        builder.append("        INSERT INTO ").append(addSchemaName ? schemaName + "." : "")
                .append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(")
                .append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem))
                .append(",").append(backupKeyValues[0]);
        if (isSpec && sbLobKeyValues[0].length() != 0) {
            builder.append(",").append(sbLobKeyValues[0]);
        }
        builder.append(") \n");
        // INSERT ... SELECT is used instead of VALUES so that, when isSpec holds, lob columns can
        // be read straight from the base-table row found by its non-lob keys.
        builder.append(" select @L_UUID,@L_CREATEDTIME,").append("'").append("I")
                .append("','").append("N").append("',").append(backupKeyValues[1]);
        if (isSpec) {
            for (String col : lobColumns.keySet()) {
                builder.append(" ,").append(col);
            }
        }
        // With no non-lob keys no FROM is written, so the SELECT yields one row built only from
        // variables and constants. With keys, each key appends to where 1 =1; for example, keys ID
        // and SEQ give where 1 =1  and ID = @LT_ID and SEQ = @LT_SEQ.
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
        builder.append(" \n ");

        // 游标前的end
        builder.append("      END \n");
        // Fetches the next row at the end of the loop body; without it the WHILE would keep
        // repeating the same row.
        builder.append("    FETCH  cur INTO ").append(deltaTabKeyValues[1]).append(" \n");
        builder.append("    END \n");
        // 游标关闭
        builder.append("  CLOSE  cur \n");
        builder.append("  DEALLOCATE CURSOR cur \n");
        builder.append("END \n");
        logger.debug("insert trigger sql::::" + builder.toString());
        return builder.toString();
    }

    /**
     * Generates the DELETE trigger: a cursor over deleted fetches the non-lob backup columns and,
     * for each row, writes a sequence record with operation 'D', a delta row and, optionally, a
     * backup row.
     */
    @Override
    public String genDeleteTriggerCreationSQL(String seqTableSchema, String seqTableName,
            TriggerItemInfo triggerItem) {
        Map<String, TriggerItemInfo.ColumnType> mPKs = getPrimaryKeysExSpecTypes(_SPECTYPES,
                triggerItem);
        Map<String, TriggerItemInfo.ColumnType> clobColumns = getSpecBackupColumns(_CLOB_TYPES,
                triggerItem);
        Map<String, TriggerItemInfo.ColumnType> blobColumns = getSpecBackupColumns(_BLOB_TYPES,
                triggerItem);
        Map<String, TriggerItemInfo.ColumnType> lobColumns = new HashMap<String, TriggerItemInfo.ColumnType>();
        lobColumns.putAll(clobColumns);
        lobColumns.putAll(blobColumns);
        boolean isSpec = false;
        if (lobColumns.size() > 0) {
            isSpec = true;
            if (mPKs.size() == 0) {
                isSpec = false;// 理论上只存在两个字段,辅助字段和lob字段,只能使用直接变更表字段的方式了.
            }
        }
        // 对于lob类型,当前不支持直接插入U,D操作主表的字段
        isSpec = false;
        String tableName = triggerItem.getTableName();
        boolean addSchemaName = false;
        String schemaName = triggerItem.getSchemaName();
        if (!StringUtil.isNullOrEmpty(schemaName)) {
            addSchemaName = true;
        }
        StringBuilder builder = new StringBuilder();
        // Only the false-flag list is built here. The cursor select list, the FETCH target and the
        // variable declarations all come from it, so they always agree.
        StringBuilder[] backupKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(
                triggerItem, "@LT_", lobColumns.keySet(), false);
        // ----------删除开始-----------------
        builder.append("CREATE TRIGGER ").append(TriggerNamingHelper.getDeleteTriggerName(triggerItem))
                .append(" ON ");
        if (addSchemaName) {
            builder.append(schemaName).append(".");
        }
        builder.append(tableName).append(" FOR  DELETE \n");
        builder.append("AS \n");
        builder.append("DECLARE @L_UUID numeric(18,0) \n");
        builder.append("DECLARE @L_CREATEDTIME timestamp \n");
        // 声明辅助变量
        for (String colName : backupKeyValues[0].toString().split(",")) {
            TriggerItemInfo.ColumnType type = triggerItem.getColumnType(colName);
            String typeName = type.getTypeName();
            builder.append("DECLARE @LT_").append(colName).append(" ").append(typeName);
            if (needLength(typeName)) {
                int prec = type.getLength();
                String len = (prec == -1) ? "MAX" : String.valueOf(prec);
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
        // 声明辅助变量结束
        // 声明游标
        builder.append("BEGIN \n");
        builder.append("  DECLARE cur  CURSOR \n");
        // The deleted row is gone from the base table, so all captured values come from the
        // deleted pseudo-table alone.
        builder.append("  FOR SELECT ").append(backupKeyValues[0]).append(" FROM deleted \n");
        builder.append("  FOR READ ONLY \n");
        builder.append("    OPEN cur \n");
        // 初始赋值
        builder.append("    FETCH  cur INTO ").append(backupKeyValues[1]).append(" \n");
        // while 开始
        builder.append("    WHILE  (@@sqlstatus=0) \n");
        builder.append("    BEGIN \n");
        // 游标前的begin
        builder.append("      BEGIN \n");
        builder.append("        SELECT @L_CREATEDTIME = GETDATE() \n");
        // 插入序列表
        builder.append("        INSERT INTO ").append(seqTableSchema).append(".")
                .append(seqTableName).append("(")
                .append(genSeqTableColNames(false, false))
                .append(")\n      ");
        builder.append("VALUES (").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem))
                .append(",'").append(tableName).append("','").append("D").append("','")
                .append("N").append("') \n");
        builder.append("        SELECT @L_UUID = @@IDENTITY \n");
        // 插入delta表
        builder.append("        INSERT INTO ").append(addSchemaName ? schemaName + "." : "")
                .append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(")
                .append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem))
                .append(",").append(backupKeyValues[0]);
        // Lob column names still go into the delta row's column list, and each one gets a literal
        // null in VALUES, one per lob column in the same order.
        for (String label : lobColumns.keySet()) {
            builder.append(",").append(label);
        }
        builder.append(") \n");
        builder.append("VALUES (@L_UUID,@L_CREATEDTIME,'").append("D").append("','")
                .append("N").append("',").append(backupKeyValues[1]);
        for (int i = 0; i < lobColumns.size(); i++) {
            builder.append(",").append("null");
        }
        builder.append(") \n");

        // 如果需要备份,那么在backup表内插入数据
        if (Boolean.valueOf(triggerItem.getBackupRecords())) {
            builder.append("        INSERT INTO ").append(addSchemaName ? schemaName + "." : "")
                    .append(TriggerNamingHelper.getBackupTableName(triggerItem)).append("(")
                    .append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem))
                    .append(",").append(backupKeyValues[0]);
            builder.append(") \n");
            builder.append("VALUES (@L_UUID,@L_CREATEDTIME,'").append("D").append("','")
                    .append("N").append("',").append(backupKeyValues[1]);
            builder.append(") \n");

        }

        // 游标前的end
        builder.append("      END \n");
        builder.append("    FETCH  cur INTO ").append(backupKeyValues[1]).append(" \n");
        builder.append("    END \n");
        // 游标关闭
        builder.append("  CLOSE  cur \n");
        builder.append("  DEALLOCATE CURSOR cur \n");
        builder.append("END \n");
        logger.debug("delete trigger sql::::" + builder.toString());
        return builder.toString();
    }

    /**
     * Generates the UPDATE trigger by splitting the changed rows into deletes, inserts and
     * updates, matching the non-lob primary keys of deleted against those of inserted. It throws
     * ESBRuntimeException with CONF_TRIGGER when lob columns exist but no non-lob key does,
     * because rows could then be neither paired nor re-read.
     */
    @Override
    public String genUpdateTriggerCreationSQL(String seqTableSchema, String seqTableName,
            TriggerItemInfo triggerItem) {
        // 初步做法是:将update操作分解为delete和insert合并的操作
        // 具体做法为把delete和insert的内容合并最后功能完备,如果update不改变主键,不改变memo字段的话,效率较低
        // 如果存在lob字段但不存在非lob主键,那么抛出一个异常
        Map<String, TriggerItemInfo.ColumnType> mPKs = getPrimaryKeysExSpecTypes(_SPECTYPES,
                triggerItem);
        Map<String, TriggerItemInfo.ColumnType> clobColumns = getSpecBackupColumns(_CLOB_TYPES,
                triggerItem);
        Map<String, TriggerItemInfo.ColumnType> blobColumns = getSpecBackupColumns(_BLOB_TYPES,
                triggerItem);
        Map<String, TriggerItemInfo.ColumnType> lobColumns = new HashMap<String, TriggerItemInfo.ColumnType>();
        lobColumns.putAll(clobColumns);
        lobColumns.putAll(blobColumns);
        boolean isSpec = false;
        if (lobColumns.size() > 0) {
            isSpec = true;
            if (mPKs.size() == 0) {
                throw new ESBRuntimeException(ExceptionCode.CONF_TRIGGER,
                        "存在lob类型，但是不存在非lob主键，不能构建update触发器");
            }
        }
        String tableName = triggerItem.getTableName();
        boolean addSchemaName = false;
        String schemaName = triggerItem.getSchemaName();
        if (!StringUtil.isNullOrEmpty(schemaName)) {
            addSchemaName = true;
        }
        StringBuilder builder = new StringBuilder();
        StringBuilder[] deltaTabKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(
                triggerItem, "@LT_", lobColumns.keySet(), true);
        StringBuilder[] backupKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(
                triggerItem, "@LT_", lobColumns.keySet(), false);
        // ----------更新开始-----------------
        builder.append("CREATE TRIGGER ").append(TriggerNamingHelper.getUpdateTriggerName(triggerItem)).append(" ON ");
        if (addSchemaName) {
            builder.append(schemaName).append(".");
        }
        builder.append(tableName).append(" FOR UPDATE \n");
        builder.append("AS \n");
        // Emits a guard over the monitored columns so the body runs only when one of them was
        // updated. Example: columns A and B give IF UPDATE(A) OR UPDATE(B). With no monitored
        // columns no IF is written and the block always runs.
        boolean isFirst = true;
        for (String col : triggerItem.getAllMonitorUpdatedColumns()) {
            if (isFirst) {
                builder.append("  IF UPDATE(").append(col).append(")");
                isFirst = false;
            } else {
                builder.append("  OR UPDATE(").append(col).append(")");
            }
        }
        builder.append(" \n");
        builder.append("BEGIN \n");
        builder.append("DECLARE @L_UUID numeric(18,0) \n");
        builder.append("DECLARE @L_CREATEDTIME timestamp \n");
        // 声明辅助变量
        for (String colName : deltaTabKeyValues[0].toString().split(",")) {
            TriggerItemInfo.ColumnType type = triggerItem.getColumnType(colName);
            String typeName = type.getTypeName();
            builder.append("DECLARE @LT_").append(colName).append(" ").append(typeName);
            if (needLength(typeName)) {
                int prec = type.getLength();
                String len = (prec == -1) ? "MAX" : String.valueOf(prec);
                builder.append("(").append(len);
                if (needScale(typeName)) {
                    builder.append(",").append(type.getScale());
                }
                builder.append(") \n");
            } else {
                builder.append(" \n");
            }
        }
        // ******进行先删除,再插入的方式处理*******
        // 声明游标
        builder.append("DECLARE cur  CURSOR \n");
        // 这里有个暂时性的方法,比较的字段里不包含lob字段,因为lob字段没办法比较.这样的话,当主键值不一样而lob字段一样的时候会有问题
        builder.append("  FOR SELECT ")
                .append(TriggerItemInfoHelper.genColumnsString(triggerItem, "d.", lobColumns.keySet(), false))
                .append(" FROM deleted d WHERE NOT EXISTS(SELECT 1 FROM inserted i WHERE (").append(TriggerItemInfoHelper
                        .genPKColumnsCompareString(mPKs.keySet(), "d.", "i.", " = ", " AND ", triggerItem))
                .append(")) \n");
        builder.append("  FOR READ ONLY \n");
        builder.append("    OPEN cur \n");
        // 初始赋值
        builder.append("    FETCH  cur INTO ").append(backupKeyValues[1]).append(" \n");
        // while 开始
        builder.append("    WHILE  (@@sqlstatus=0) \n");
        builder.append("    BEGIN \n");
        // 游标前的begin
        builder.append("      BEGIN \n");
        builder.append("        SELECT @L_CREATEDTIME = GETDATE() \n");
        // 插入序列表
        builder.append("        INSERT INTO ").append(seqTableSchema).append(".")
                .append(seqTableName).append("(")
                .append(genSeqTableColNames(false, false))
                .append(")\n      ");
        builder.append("VALUES (").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem))
                .append(",'").append(tableName).append("','").append("D").append("','")
                .append("N").append("') \n");
        builder.append("        SELECT @L_UUID = @@IDENTITY \n");
        // 插入delta表
        builder.append("        INSERT INTO ").append(addSchemaName ? schemaName + "." : "")
                .append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(")
                .append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem))
                .append(",").append(backupKeyValues[0]);
        for (String label : lobColumns.keySet()) {
            builder.append(",").append(label);
        }
        builder.append(") \n");
        // Here each lob column gets an empty string literal, whereas the delete trigger writes
        // null.
        builder.append("VALUES (@L_UUID,@L_CREATEDTIME,'").append("D").append("','")
                .append("N").append("',").append(backupKeyValues[1]);
        for (int i = 0; i < lobColumns.size(); i++) {
            builder.append(",").append("\'\'");
        }
        builder.append(") \n");

        // 游标前的end
        builder.append("      END \n");
        builder.append("    FETCH  cur INTO ").append(backupKeyValues[1]).append(" \n");
        builder.append("    END \n");
        // 游标关闭
        builder.append("  CLOSE  cur \n");
        // All three passes reuse the cursor name cur, so each one must be deallocated before the
        // next DECLARE.
        builder.append("  DEALLOCATE CURSOR cur \n");
        // *********这里假设主键都在非lob类型**************
        // 声明游标
        // 插入d中没有的内容,但是i中有的行,因为上面一些行已经插入过了
        builder.append("DECLARE cur  CURSOR \n");
        builder.append("  FOR SELECT ")
                .append(TriggerItemInfoHelper.genColumnsString(triggerItem, "i.", lobColumns.keySet(), true))
                .append(" FROM inserted i WHERE NOT EXISTS(SELECT 1 FROM deleted d WHERE (").append(TriggerItemInfoHelper
                        .genPKColumnsCompareString(mPKs.keySet(), "i.", "d.", " = ", " AND ", triggerItem))
                .append(")) \n");
        builder.append("FOR READ ONLY \n");
        builder.append("    OPEN cur \n");
        // 初始赋值
        builder.append("    FETCH  cur INTO ").append(deltaTabKeyValues[1]).append(" \n");
        // while 开始
        builder.append("    WHILE  (@@sqlstatus=0) \n");
        builder.append("    BEGIN \n");
        // 游标前的begin
        builder.append("      BEGIN \n");
        builder.append("        SELECT @L_CREATEDTIME = GETDATE() \n");
        // 插入序列表
        builder.append("        INSERT INTO ").append(seqTableSchema).append(".")
                .append(seqTableName).append("(")
                .append(genSeqTableColNames(false, false))
                .append(")\n      ");
        builder.append("VALUES (").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem))
                .append(",'").append(tableName).append("','").append("I").append("','")
                .append("N").append("') \n");
        builder.append("        SELECT @L_UUID = @@IDENTITY \n");
        // 插入delta表
        StringBuilder[] sbLobKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(
                lobColumns.keySet(), "@LT_");
        builder.append("        INSERT INTO ").append(addSchemaName ? schemaName + "." : "")
                .append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(")
                .append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem))
                .append(",").append(backupKeyValues[0]);
        if (isSpec && sbLobKeyValues[0].length() != 0) {
            builder.append(",").append(sbLobKeyValues[0]);
        }
        builder.append(") \n");
        builder.append(" select @L_UUID,@L_CREATEDTIME,").append("'").append("I")
                .append("','").append("N").append("',").append(backupKeyValues[1]);
        if (isSpec) {
            for (String col : lobColumns.keySet()) {
                builder.append(" ,").append(col);
            }
        }
        // Unlike the insert trigger, FROM is always written here; the check at the start ensures
        // keys exist whenever lob columns do.
        builder.append(" from ");
        if (addSchemaName) {
            builder.append(schemaName).append(".");
        }
        builder.append(tableName).append(" where 1 =1 ");
        for (String pkcol : mPKs.keySet()) {
            builder.append(" and ").append(pkcol).append(" = ").append("@LT_").append(pkcol);
        }
        builder.append(" \n ");

        // 游标前的end
        builder.append("      END \n");
        builder.append("    FETCH  cur INTO ").append(deltaTabKeyValues[1]).append(" \n");
        builder.append("    END \n");
        // 游标关闭
        builder.append("  CLOSE  cur \n");
        builder.append("  DEALLOCATE CURSOR cur \n");
        // 声明游标
        // 处理d和i中都有的行,记录为U操作
        builder.append("DECLARE cur  CURSOR \n");
        builder.append("  FOR SELECT ")
                .append(TriggerItemInfoHelper.genColumnsString(triggerItem, "i.", lobColumns.keySet(), true))
                .append(" FROM inserted i WHERE EXISTS(SELECT 1 FROM deleted d WHERE (").append(TriggerItemInfoHelper
                        .genPKColumnsCompareString(mPKs.keySet(), "i.", "d.", " = ", " AND ", triggerItem))
                .append(")) \n");
        builder.append("FOR READ ONLY \n");
        builder.append("    OPEN cur \n");
        // 初始赋值
        builder.append("    FETCH  cur INTO ").append(deltaTabKeyValues[1]).append(" \n");
        // while 开始
        builder.append("    WHILE  (@@sqlstatus=0) \n");
        builder.append("    BEGIN \n");
        // 游标前的begin
        builder.append("      BEGIN \n");
        builder.append("        SELECT @L_CREATEDTIME = GETDATE() \n");
        // 插入序列表
        builder.append("        INSERT INTO ").append(seqTableSchema).append(".")
                .append(seqTableName).append("(")
                .append(genSeqTableColNames(false, false))
                .append(")\n      ");
        builder.append("VALUES (").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem))
                .append(",'").append(tableName).append("','").append("U").append("','")
                .append("N").append("') \n");
        builder.append("        SELECT @L_UUID = @@IDENTITY \n");
        // 插入delta表
        builder.append("        INSERT INTO ").append(addSchemaName ? schemaName + "." : "")
                .append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(")
                .append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem))
                .append(",").append(backupKeyValues[0]);
        if (isSpec && sbLobKeyValues[0].length() != 0) {
            builder.append(",").append(sbLobKeyValues[0]);
        }
        builder.append(") \n");
        builder.append(" select @L_UUID,@L_CREATEDTIME,").append("'").append("U")
                .append("','").append("N").append("',").append(backupKeyValues[1]);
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
        // 游标前的end
        builder.append("      END \n");
        builder.append("    FETCH  cur INTO ").append(deltaTabKeyValues[1]).append(" \n");
        builder.append("    END \n");
        // 游标关闭
        builder.append("  CLOSE  cur \n");
        builder.append("  DEALLOCATE CURSOR cur \n");
        // Closes the block that follows the IF UPDATE guard, so all three passes are skipped
        // together when no monitored column changed.
        builder.append("END \n");
        logger.debug("update trigger sql::::" + builder.toString());
        return builder.toString();
    }

}
