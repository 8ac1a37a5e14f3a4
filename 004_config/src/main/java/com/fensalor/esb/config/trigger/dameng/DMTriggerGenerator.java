/*
 * Builds, as strings, the CREATE OR REPLACE TRIGGER statements for row-level after-delete,
 * after-insert and after-update triggers on a monitored table. Each trigger body reads DEC_CUR
 * from SYSDBA.SYSIDENTITY for the row whose SYSTABLES name equals the sequence table name, and
 * stores GETDATE() in L_CREATEDTIME. It then writes a row into the sequence table and a row into
 * the item's delta table, both tagged with an operation code. Column and value lists come from
 * TriggerItemInfoHelper, table and trigger names from TriggerNamingHelper, and the sequence
 * table's column list from genSeqTableColNames in the parent class. The three methods share no
 * state and only build text; nothing is run against the database here.
 */
package com.fensalor.esb.config.trigger.dameng;

import com.fensalor.esb.base.resource.trigger.TriggerNamingHelper;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.util.db.sql.SQLKeywordUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.trigger.AbstractTriggerGenerator;
import com.fensalor.esb.config.trigger.ITriggerGenerator;
import com.fensalor.esb.config.trigger.helper.TriggerItemInfoHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * 触发器SQL生成
 */
public class DMTriggerGenerator extends AbstractTriggerGenerator implements ITriggerGenerator
{
    /**
     * The delete trigger passes the ":old." prefix to the helper, so its value list refers to the
     * row being deleted, and it tags every row it writes with operation code 'D'.
     */
    @Override
    public String genDeleteTriggerCreationSQL(String seqTableSchema, String seqTableName, TriggerItemInfo triggerItem)
    {
        String tableName = triggerItem.getTableName();
        String schemaName = triggerItem.getSchemaName();
        // Schema qualification is optional: schema "HR" and table "EMP" give "on HR.EMP", while a
        // null or empty schema leaves the name bare as "on EMP".
        boolean addSchemaName = false;
        if (!StringUtil.isNullOrEmpty(schemaName))
        {
            addSchemaName = true;
        }

        StringBuilder mSQLStringBuilder = new StringBuilder();

        Set<String> specificColumns = new HashSet<String>();
        // Index 0 of the returned array is placed in an INSERT column list and index 1 in the
        // VALUES list of the same INSERT, so the two must list the columns in the same order.
        StringBuilder[] deltaTabKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem, ":old.",
            specificColumns, "L__");

        mSQLStringBuilder.append("CREATE OR REPLACE TRIGGER ").append(TriggerNamingHelper.getDeleteTriggerName(triggerItem))
            .append(" AFTER delete on ");

        if (addSchemaName)
        {
            mSQLStringBuilder.append(schemaName).append(".");
        }
        mSQLStringBuilder.append(tableName).append(" FOR EACH ROW \n");

        mSQLStringBuilder.append("DECLARE \n");
        mSQLStringBuilder.append("    L_UUID ").append(" NUMERIC; \n");
        mSQLStringBuilder.append("    L_CREATEDTIME ").append(" TIMESTAMP; \n");
        mSQLStringBuilder.append("BEGIN \n");

        // This read comes before the sequence-table INSERT below, so L_UUID is taken before this
        // trigger adds its own sequence row.
        mSQLStringBuilder.append("SELECT DEC_CUR INTO L_UUID FROM SYSDBA.SYSIDENTITY WHERE ID =(SELECT ID FROM SYSDBA.SYSTABLES WHERE NAME =");
        mSQLStringBuilder.append("'").append(seqTableName).append("')").append("; \n");

        mSQLStringBuilder.append("    L_CREATEDTIME := GETDATE(); \n");

        // The VALUES that follow supply the schema value, the quoted table name, L_CREATEDTIME,
        // the operation code and 'N', in that order, so genSeqTableColNames(false, true) has to
        // yield five columns in the same order.
        mSQLStringBuilder.append("    INSERT INTO ").append(seqTableSchema).append(".").append(seqTableName).append("(")
            .append(genSeqTableColNames(false, true)).append(") \n      ");
        mSQLStringBuilder.append("VALUES (").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'").append(tableName)
            .append("',").append("L_CREATEDTIME,'").append("D").append("','").append("N")
            .append("'); \n");

        // The delta row starts with L_UUID, L_CREATEDTIME, 'D' and 'N', so genDeltaTableColNames
        // must name exactly those four leading columns before the key columns are appended.
        mSQLStringBuilder.append("    INSERT INTO ").append(seqTableSchema).append(".")
            .append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(")
            .append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",").append(deltaTabKeyValues[0]).append(") \n");
        mSQLStringBuilder.append("VALUES (L_UUID,L_CREATEDTIME,'").append("D").append("','")
            .append("N").append("',").append(deltaTabKeyValues[1]).append("); \n");

        // The backup copy is written only when the item's backup flag evaluates to true. It has
        // the same layout as the delta row except that an empty string takes the place of L_UUID.
        if (Boolean.valueOf(triggerItem.getBackupRecords()))
        {
            mSQLStringBuilder.append("    INSERT INTO ").append(seqTableSchema).append(".")
                .append(TriggerNamingHelper.getBackupTableName(triggerItem)).append("(")
                .append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",").append(deltaTabKeyValues[0])
                .append(") \n");
            mSQLStringBuilder.append("VALUES ('',L_CREATEDTIME,'").append("D").append("','")
                .append("N").append("',").append(deltaTabKeyValues[1]).append("); \n");
        }

        // A single END closes the BEGIN block, because no branch is opened in this body.
        mSQLStringBuilder.append("END;\n");

        return mSQLStringBuilder.toString();
    }

    /**
     * The insert trigger mirrors the delete trigger but uses ":new." values and code 'I', and it
     * never writes a backup row whatever the backup flag says.
     */
    @Override
    public String genInsertTriggerCreationSQL(String seqTableSchema, String seqTableName, TriggerItemInfo triggerItem)
    {
        String tableName = triggerItem.getTableName();
        String schemaName = triggerItem.getSchemaName();
        boolean addSchemaName = false;
        if (!StringUtil.isNullOrEmpty(schemaName))
        {
            addSchemaName = true;
        }

        StringBuilder mSQLStringBuilder = new StringBuilder();

        Set<String> specificColumns = new HashSet<String>();
        StringBuilder[] deltaTabKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem, ":new.", specificColumns,
            "L__");

        mSQLStringBuilder.append("CREATE OR REPLACE TRIGGER ").append(TriggerNamingHelper.getInsertTriggerName(triggerItem))
            .append(" AFTER insert on ");
        if (addSchemaName)
        {
            mSQLStringBuilder.append(schemaName).append(".");
        }
        mSQLStringBuilder.append(tableName).append(" FOR EACH ROW \n");

        mSQLStringBuilder.append("DECLARE \n");
        mSQLStringBuilder.append("    L_UUID ").append(" NUMERIC; \n");
        mSQLStringBuilder.append("    L_CREATEDTIME ").append(" TIMESTAMP; \n");
        mSQLStringBuilder.append("BEGIN \n");

        mSQLStringBuilder.append("SELECT DEC_CUR INTO L_UUID FROM SYSDBA.SYSIDENTITY WHERE ID =(SELECT ID FROM SYSDBA.SYSTABLES WHERE NAME =");
        mSQLStringBuilder.append("'").append(seqTableName).append("')").append("; \n");
        mSQLStringBuilder.append("    L_CREATEDTIME := GETDATE(); \n");

        // Same five-column sequence row as in the delete trigger, with operation code 'I' in place
        // of 'D'.
        mSQLStringBuilder.append("    INSERT INTO ").append(seqTableSchema).append(".").append(seqTableName).append("(")
            .append(genSeqTableColNames(false, true)).append(")\n      ");
        mSQLStringBuilder.append("VALUES (").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'")
            .append(tableName).append("',").append("L_CREATEDTIME,'").append("I").append("','")
            .append("N").append("'); \n");

        mSQLStringBuilder.append("    INSERT INTO ").append(seqTableSchema).append(".")
            .append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(")
            .append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",").append(deltaTabKeyValues[0]).append(") \n");
        mSQLStringBuilder.append("VALUES (L_UUID,L_CREATEDTIME,'").append("I").append("','")
            .append("N").append("',").append(deltaTabKeyValues[1]).append("); \n");

        mSQLStringBuilder.append("END;\n");

        return mSQLStringBuilder.toString();
    }

    /**
     * The update trigger writes one 'U' record when every primary key column is unchanged.
     * Otherwise it splits the change into a 'D' record with the old values and an 'I' record with
     * the new values.
     */
    @Override
    public String genUpdateTriggerCreationSQL(String seqTableSchema, String seqTableName, TriggerItemInfo triggerItem)
    {
        String tableName = triggerItem.getTableName();
        String schemaName = triggerItem.getSchemaName();
        boolean addSchemaName = false;
        if (!StringUtil.isNullOrEmpty(schemaName))
        {
            addSchemaName = true;
        }

        StringBuilder mSQLStringBuilder = new StringBuilder();

        Set<String> specificColumns = new HashSet<String>();
        // Old values get the "OL__" prefix and new values "L__". The same specificColumns set is
        // passed to both calls.
        StringBuilder[] oldDeltaTabKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem, ":old.", specificColumns,
            "OL__");
        StringBuilder[] newDeltaTabKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem, ":new.", specificColumns,
            "L__");

        mSQLStringBuilder.append("CREATE OR REPLACE TRIGGER ").append(TriggerNamingHelper.getUpdateTriggerName(triggerItem))
            .append(" AFTER update ");

        // With monitored columns the header reads "AFTER update  of <columns> on". With none it
        // has no "of" clause, so the trigger fires on an update to any column.
        if (triggerItem.getAllMonitorUpdatedColumns().size() > 0)
        {
            mSQLStringBuilder.append(" of ").append(TriggerItemInfoHelper.genMonitorColumnsString(triggerItem));
        }
        mSQLStringBuilder.append(" on ");
        if (addSchemaName)
        {
            mSQLStringBuilder.append(schemaName).append(".");
        }
        mSQLStringBuilder.append(tableName).append(" FOR EACH ROW \n");

        mSQLStringBuilder.append("DECLARE \n");
        // Two id variables are needed because the key-change branch reads the identity value
        // twice, once for its 'D' half and once for its 'I' half.
        mSQLStringBuilder.append("    L_UUID_O ").append(" NUMERIC; \n");
        mSQLStringBuilder.append("    L_UUID_N ").append(" NUMERIC; \n");

        mSQLStringBuilder.append("    L_CREATEDTIME ").append(" TIMESTAMP; \n");
        mSQLStringBuilder.append("BEGIN \n");

        mSQLStringBuilder.append("SELECT DEC_CUR INTO L_UUID_O FROM SYSDBA.SYSIDENTITY WHERE ID =(SELECT ID FROM SYSDBA.SYSTABLES WHERE NAME =");
        mSQLStringBuilder.append("'").append(seqTableName).append("')").append("; \n");

        mSQLStringBuilder.append("    L_CREATEDTIME := GETDATE(); \n");

        // The condition is built per primary key column and joined with AND, treating two NULLs as
        // equal. For keys ID and CODE it reads "(:old.ID=:new.ID OR (:old.ID IS NULL AND :new.ID
        // IS NULL )) AND (:old.CODE=:new.CODE OR ...)".
        mSQLStringBuilder.append("  IF ");

        // 主键未变化时记为更新，否则记为删除加插入
        boolean isFirst = true;
        for (String pkCol : triggerItem.getAllPrimaryKeyColumns())
        {
            if (isFirst)
            {
                isFirst = false;
            } else
            {
                mSQLStringBuilder.append(" AND ");
            }

            // 主键列名若为关键字则做转义处理
            pkCol = SQLKeywordUtil.getKeyword(triggerItem.getContainer().getDataSourceInfo().getDbType(), pkCol);
            mSQLStringBuilder.append("(:old.").append(pkCol).append("=:new.").append(pkCol)
                .append(" OR (:old.").append(pkCol).append(" IS NULL AND :new.").append(pkCol).append(" IS NULL ))");
        }
        // Key unchanged: a single 'U' record under L_UUID_O that carries the new row's values.
        mSQLStringBuilder.append("     THEN \n");

        mSQLStringBuilder.append("    INSERT INTO ").append(seqTableSchema).append(".").append(seqTableName).append("(")
            .append(genSeqTableColNames(false, true)).append(") \n     ");
        mSQLStringBuilder.append("VALUES (").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'")
            .append(tableName).append("',").append("L_CREATEDTIME,'").append("U").append("','")
            .append("N").append("'); \n");

        mSQLStringBuilder.append("    INSERT INTO ").append(seqTableSchema).append(".")
            .append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(")
            .append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",").append(newDeltaTabKeyValues[0])
            .append(") \n");
        mSQLStringBuilder.append("VALUES (L_UUID_O,L_CREATEDTIME,'").append("U").append("','")
            .append("N").append("',").append(newDeltaTabKeyValues[1]).append("); \n");

        // Key changed: the old key is recorded as deleted and the new key as inserted, in that
        // order.
        mSQLStringBuilder.append("  ELSE  \n");

        mSQLStringBuilder.append("    INSERT INTO ").append(seqTableSchema).append(".").append(seqTableName).append("(")
            .append(genSeqTableColNames(false, true)).append(") \n      ");
        mSQLStringBuilder.append("VALUES (").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'")
            .append(tableName).append("',").append("L_CREATEDTIME,'").append("D").append("','")
            .append("N").append("'); \n");

        mSQLStringBuilder.append("    INSERT INTO ").append(seqTableSchema).append(".")
            .append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(")
            .append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",").append(oldDeltaTabKeyValues[0])
            .append(") \n     ");
        mSQLStringBuilder.append("VALUES (L_UUID_O,L_CREATEDTIME,'").append("D").append("','")
            .append("N").append("',").append(oldDeltaTabKeyValues[1]).append("); \n");

        // L_UUID_N is read only after the 'D' sequence row above has been inserted. Moving this
        // read earlier would change which value the 'I' half receives.
        mSQLStringBuilder.append("SELECT DEC_CUR INTO L_UUID_N FROM SYSDBA.SYSIDENTITY WHERE ID =(SELECT ID FROM SYSDBA.SYSTABLES WHERE NAME =");
        mSQLStringBuilder.append("'").append(seqTableName).append("')").append("; \n");

        mSQLStringBuilder.append("    INSERT INTO ").append(seqTableSchema).append(".").append(seqTableName).append("(")
            .append(genSeqTableColNames(false, true)).append(") \n      ");
        mSQLStringBuilder.append("VALUES (").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'")
            .append(tableName).append("',").append("L_CREATEDTIME,'").append("I").append("','")
            .append("N").append("'); \n");

        mSQLStringBuilder.append("    INSERT INTO ").append(seqTableSchema).append(".")
            .append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(")
            .append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",").append(newDeltaTabKeyValues[0])
            .append(") \n     ");
        mSQLStringBuilder.append("VALUES (L_UUID_N,L_CREATEDTIME,'").append("I").append("','")
            .append("N").append("',").append(newDeltaTabKeyValues[1]).append("); \n");

        // END IF closes the primary-key branch before END closes the trigger block; both are
        // required for the statement to compile.
        mSQLStringBuilder.append("  END IF;").append("END;\n");

        return mSQLStringBuilder.toString();
    }
}
