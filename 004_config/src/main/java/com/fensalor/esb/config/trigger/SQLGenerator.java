/*
 * Builds the SQL text that trigger-based change capture runs against three kinds of tables: the
 * action sequence table, each trigger item's delta table and its backup table, plus the per-item
 * trigger creation statements. Every statement uses JDBC "?" placeholders, so callers bind values
 * in the order the placeholders appear, and the batch methods take a count that fixes how many ID
 * placeholders are written. Delta and backup statements take column names from
 * TriggerItemInfo.getSystemColumn and table names from TriggerNamingHelper, while sequence-table
 * statements use the fixed columns FSTATUS, FHANDLEDTIME and FID. The database-specific trigger
 * bodies come from the ITriggerGenerator that a subclass returns from getTriggerGenerator.
 */
package com.fensalor.esb.config.trigger;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.trigger.TriggerNamingHelper;
import com.fensalor.esb.base.resource.trigger.model.TriggerInfo;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.util.db.sql.SQLKeywordUtil;
import com.fensalor.esb.config.trigger.helper.TriggerItemInfoHelper;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Holds no instance state besides the static logger; a subclass supplies the database-specific
 * trigger generator through getTriggerGenerator.
 */
public abstract class SQLGenerator implements ISQLGenerator {
    /**
     * Shared by the statement builders, each of which builds its debug line only when DEBUG is
     * enabled, so the concatenation is skipped otherwise.
     */
    private static final Logger logger = Logger.getLogger(SQLGenerator.class.getName());

    /**
     * 产生对动作序列表 Status 进行批量更新的Sql语句。
     * 
     * @param seqSchema
     *            action sequence table's schema
     * @param seqTableName
     *            action sequence table's name
     * @param idNum
     *            id cnt
     */
    public String genUpdateSequenceTableStatusByIDsSQL(String seqSchema, String seqTableName, int idNum) {
        // Bind order is status, then handled time, then one ID per placeholder. With schema S,
        // table T and idNum 3 the result is "UPDATE S.T SET FSTATUS=?, FHANDLEDTIME =? WHERE (
        // FID= ?  or FID= ?  or FID= ? )", so five parameters are bound.
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ").append(seqSchema).append(".").append(seqTableName).append(" SET ").append(
                "FSTATUS").append("=?, ").append(
                "FHANDLEDTIME").append(" =? WHERE ").append("( ");
        // The separator goes before every term except the first, so n IDs give n-1 " or " joins;
        // with idNum 0 the parentheses stay empty.
        for (int i = 0; i < idNum; i++) {
            if (i != 0) {
                sb.append(" or ");
            }
            sb.append("FID").append("=").append(" ? ");
        }

        sb.append(")");
        return sb.toString();
    }

    /**
     * 产生对动作序列表 Status 进行批量更新的Sql语句。
     */

    public String genUpdateSequenceTableStatusByStatusSQL(String seqSchema, String seqTableName) {
        // Three placeholders: the new status, the handled time, and the current status that
        // selects the rows, so one statement moves every row from one status to another.
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ").append(seqSchema).append(".").append(seqTableName).append(" SET ").append(
                "FSTATUS").append("=?, ").append(
                "FHANDLEDTIME").append(" =? WHERE ").append(
                "FSTATUS").append("=?");
        return sb.toString();
    }

    /**
     * 查询一个触发器管理的所有delta表中的所有数据的sql语句。
     * 
     */
    public String genQueryAllDeltaDataSQL(TriggerItemInfo tiInfo) {
        // The delta table name is derived from the item and qualified with the item's schema; no
        // filter is applied, so every row is returned whatever its status.
        String dataSource = TriggerNamingHelper.getDeltaTableName(tiInfo);
        String sql = "SELECT * FROM " + tiInfo.getSchemaName() + "." + dataSource;
        if (logger.isLoggable(Level2.DEBUG)) {
            logger.debug("QueryAllDeltaDataSQL:" + sql);
        }
        return sql;
    }

    /**
     * 产生查询增量表中的数据的sql语句
     */
    public String genQueryNewDeltaDataSQL(TriggerItemInfo tiInfo) {
        // Two parameters in order: the status to match and an upper bound on the update time, so
        // rows written after the bound are left for a later query.
        StringBuilder sb = new StringBuilder("SELECT * FROM ");
        sb.append(tiInfo.getSchemaName()).append(".").append(TriggerNamingHelper.getDeltaTableName(tiInfo)).append(
                " WHERE (").append(tiInfo.getSystemColumn("FENSALOR_ESB_FSTATUS")).append(" = ?)").append(
                " AND (").append(tiInfo.getSystemColumn("FENSALOR_ESB_FUPDATETIME")).append(" <= ?)");
        String sql = sb.toString();
        if (logger.isLoggable(Level2.DEBUG)) {
            logger.debug("QueryNewDeltaDataSQL:" + sql);
        }
        return sql;
    }

    /**
     * 查询在insert操作之后，trigger管理的第一个表的所有数据的sql语句。
     */
    public String genQueryWholeInsertedDataSQL(TriggerItemInfo tiInfo) {
        // Joins the source table (o) to its delta table (d) on every primary-key column and
        // returns only source columns, so the current row content is read for each delta row
        // recorded with action 'I' and status 'N' up to the bound time. Keys k1 and k2 give
        // "o.k1=d.k1 AND o.k2=d.k2".
        StringBuilder sb = new StringBuilder("SELECT o.* ");
        sb.append(" FROM ").append(tiInfo.getSchemaName()).append(".").append(tiInfo.getTableName()).append(
                " o INNER JOIN ").append(tiInfo.getSchemaName()).append(".").append(
                TriggerNamingHelper.getDeltaTableName(tiInfo)).append(" d ON ");
        // Flag-based separator: " AND " is written before every key after the first.
        boolean isFirst = true;
        for (String pk : tiInfo.getAllPrimaryKeyColumns()) {
            if (isFirst) {
                isFirst = false;
            } else {
                sb.append(" AND ");
            }
            // 按数据库类型对主键列名做关键字处理
            pk = SQLKeywordUtil.getKeyword(tiInfo.getContainer().getDataSourceInfo().getDbType(), pk);

            sb.append("o.").append(pk).append("=").append("d.").append(pk);
        }
        // Action and status are inlined as quoted literals, leaving the update-time bound as the
        // only parameter.
        sb.append(" WHERE ").append(tiInfo.getSystemColumn("FENSALOR_ESB_FACTION")).append(" = '").append(
                "I").append("'").append(" AND ").append(
                tiInfo.getSystemColumn("FENSALOR_ESB_FSTATUS")).append(" = '").append("N").append("'").append(
                " AND ").append(tiInfo.getSystemColumn("FENSALOR_ESB_FUPDATETIME")).append(" <= ?");

        String sql = sb.toString();
        if (logger.isLoggable(Level2.DEBUG)) {
            logger.debug("QueryWholeInsertedDataSQL:" + sql);
        }
        return sql;
    }

    /**
     * 查询在update操作之后，trigger管理的第一个表的所有数据的sql语句。
     */
    public String genQueryWholeUpdatedDataSQL(TriggerItemInfo tiInfo) {
        // Same join and key handling as the insert query, but picks delta rows with action 'U', so
        // the source table supplies the values as they stand after the update.
        StringBuilder sb = new StringBuilder("SELECT o.* ");
        sb.append(" FROM ").append(tiInfo.getSchemaName()).append(".").append(tiInfo.getTableName()).append(
                " o INNER JOIN ").append(tiInfo.getSchemaName()).append(".").append(
                TriggerNamingHelper.getDeltaTableName(tiInfo)).append(" d ON ");

        boolean isFirst = true;
        for (String pk : tiInfo.getAllPrimaryKeyColumns()) {
            if (isFirst) {
                isFirst = false;
            } else {
                sb.append(" AND ");
            }
            pk = SQLKeywordUtil.getKeyword(tiInfo.getContainer().getDataSourceInfo().getDbType(), pk);
            sb.append("o.").append(pk).append("=").append("d.").append(pk);
        }
        sb.append(" WHERE ").append(tiInfo.getSystemColumn("FENSALOR_ESB_FACTION")).append(" = '").append(
                "U").append("'").append(" AND ").append(
                tiInfo.getSystemColumn("FENSALOR_ESB_FSTATUS")).append(" = '").append("N").append("'").append(
                " AND ").append(tiInfo.getSystemColumn("FENSALOR_ESB_FUPDATETIME")).append(" <= ?");

        String sql = sb.toString();
        if (logger.isLoggable(Level2.DEBUG)) {
            logger.debug("QueryWholeUpdatedDataSQL:" + sql);
        }
        return sql;
    }

    /**
     * 查询在delete操作之后，trigger管理的第一个表的所有数据的sql语句。
     */
    public String genQueryWholeDeletedDataSQL(TriggerItemInfo tiInfo) {
        // The columns come straight from the delta table, listed by
        // TriggerItemInfoHelper.genColumnsString, with no join to the source table, filtered by
        // action 'D', status 'N' and the update-time bound.
        StringBuilder sb = new StringBuilder("SELECT ").append(TriggerItemInfoHelper.genColumnsString(tiInfo)).append(
                " FROM ").append(tiInfo.getSchemaName()).append(".").append(TriggerNamingHelper.getDeltaTableName(tiInfo))
                .append(" WHERE ").append(tiInfo.getSystemColumn("FENSALOR_ESB_FACTION")).append(" = '").append(
                        "D").append("'").append(" AND ").append(
                        tiInfo.getSystemColumn("FENSALOR_ESB_FSTATUS")).append(" = '").append("N").append(
                        "'").append(" AND ").append(tiInfo.getSystemColumn("FENSALOR_ESB_FUPDATETIME")).append(
                        " <= ?");

        String sql = sb.toString();
        if (logger.isLoggable(Level2.DEBUG)) {
            logger.debug("QueryWholeDeletedDataSQL:" + sql);
        }
        return sql;
    }

    /**
     * 产生对增量表 Status 进行更新操作的sql语句。 最终生成形式如下： UPDATE &lt;schema&gt;.&lt;delta table
     * Name&gt; SET &lt;status&gt;=? , &lt;handled time&gt;=? WHERE ( &lt;id&gt;=? or &lt;id&gt;=? ......)
     */
    public String genUpdateDeltaTableStatusSQL(TriggerItemInfo tiInfo, int size) {
        // Bind order is status, handled time, then one ID value per placeholder; size 2 gives "...
        // WHERE ( <fid>=? or <fid>=?)" with four parameters in total, where <fid> is the item's
        // mapped ID column.
        StringBuilder sb = new StringBuilder("UPDATE ").append(tiInfo.getSchemaName()).append(".").append(
                TriggerNamingHelper.getDeltaTableName(tiInfo)).append(" SET ");
        sb.append(tiInfo.getSystemColumn("FENSALOR_ESB_FSTATUS")).append("=?").append(" , ").append(
                tiInfo.getSystemColumn("FENSALOR_ESB_FHANDLEDTIME")).append("=?").append(" ").append(" WHERE ")
                .append("( ");
        for (int i = 0; i < size; i++) {
            if (i != 0) {
                sb.append(" or ");
            }
            sb.append(tiInfo.getSystemColumn("FENSALOR_ESB_FID")).append("=").append("?");
        }
        sb.append(")");
        String sql = sb.toString();
        if (logger.isLoggable(Level2.DEBUG)) {
            logger.debug("UpdateDeltaTableStatusSQL:" + sql);
        }
        return sql;
    }

    /**
     * Three parameters: new status, handled time, then the status that selects the rows to change.
     */
    public String genUpdateDeltaTableStatusByStatusSQL(TriggerItemInfo tiInfo) {
        StringBuilder sb = new StringBuilder("UPDATE ").append(tiInfo.getSchemaName()).append(".").append(
                TriggerNamingHelper.getDeltaTableName(tiInfo)).append(" SET ");
        sb.append(tiInfo.getSystemColumn("FENSALOR_ESB_FSTATUS")).append("=?").append(" , ").append(
                tiInfo.getSystemColumn("FENSALOR_ESB_FHANDLEDTIME")).append("=?").append(" ").append(" WHERE ")
                .append(tiInfo.getSystemColumn("FENSALOR_ESB_FSTATUS")).append("=?");

        String sql = sb.toString();
        if (logger.isLoggable(Level2.DEBUG)) {
            logger.debug("UpdateDeltaTableStatusByStatusSQL:" + sql);
        }
        return sql;
    }

    /**
     * 产生删除delta数据的Sql语句。
     */
    public String genDeleteDeltaTableByStatusSQL(TriggerItemInfo tiInfo) {
        // One parameter, the status whose delta rows are removed.
        StringBuilder sb = new StringBuilder("DELETE FROM ").append(tiInfo.getSchemaName()).append(".").append(
                TriggerNamingHelper.getDeltaTableName(tiInfo)).append(" WHERE ").append(
                tiInfo.getSystemColumn("FENSALOR_ESB_FSTATUS")).append("=?");
        String sql = sb.toString();
        if (logger.isLoggable(Level2.DEBUG)) {
            logger.debug("DeleteDeltaTableByStatusSQL:" + sql);
        }
        return sql;
    }

    /**
     * Writes one comma-separated "?" per ID, so size 3 gives "... IN (?,?,?)"; exactly size values
     * must be bound because the placeholder count is fixed in the text.
     */
    public String genDeleteDeltaTableByIDsSQL(TriggerItemInfo tiInfo, int size) {
        StringBuilder sb = new StringBuilder("DELETE FROM ").append(tiInfo.getSchemaName()).append(".").append(
                TriggerNamingHelper.getDeltaTableName(tiInfo)).append(" WHERE ").append(
                tiInfo.getSystemColumn("FENSALOR_ESB_FID")).append(" IN (");
        for (int i = 0; i < size; i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append("?");
        }

        sb.append(")");
        String sql = sb.toString();
        if (logger.isLoggable(Level2.DEBUG)) {
            logger.debug("DeleteDeltaTableByIDsSQL:" + sql);
        }

        return sql;

    }

    /**
     * 产生 Trigger创建语句。
     * 
     */
    public List<TriggerItemInfo> genTriggerCreateSQL(TriggerInfo triggerInfo) throws ESBException {
        // The trigger generator is fetched once and reused for every item.
        ITriggerGenerator tg = getTriggerGenerator();
        // For each item, creation SQL is generated only for the operations it listens to and
        // stored back on the item through its setters; an operation not listened to leaves the
        // matching field untouched. Each call gets the sequence table schema and the name derived
        // from the whole TriggerInfo, so all items of one trigger write to the same sequence
        // table.
        for (TriggerItemInfo tiInfo : triggerInfo.getAllTriggerItems()) {
            TriggerNamingHelper.getDeleteTriggerName(tiInfo);
            TriggerNamingHelper.getInsertTriggerName(tiInfo);
            TriggerNamingHelper.getUpdateTriggerName(tiInfo);

            Set<TriggerItemInfo.OperationType> set = tiInfo.getAllListeningOperations();
            if (set.contains(TriggerItemInfo.OperationType.INSERT)) {
                tiInfo.setSql4CreateInsertTrigger(tg.genInsertTriggerCreationSQL(triggerInfo.getActionSeqTableSchema(),
                        TriggerNamingHelper.getActionSequenceTableName(triggerInfo), tiInfo));
            }
            if (set.contains(TriggerItemInfo.OperationType.UPDATE)) {
                tiInfo.setSql4CreateUpdateTrigger(tg.genUpdateTriggerCreationSQL(triggerInfo
                        .getActionSeqTableSchema(), TriggerNamingHelper.getActionSequenceTableName(triggerInfo), tiInfo));
            }
            if (set.contains(TriggerItemInfo.OperationType.DELETE)) {
                tiInfo.setSql4CreateDeleteTrigger(tg.genDeleteTriggerCreationSQL(triggerInfo.getActionSeqTableSchema(),
                        TriggerNamingHelper.getActionSequenceTableName(triggerInfo), tiInfo));
            }
        }

        // Returns an unmodifiable copy, so callers read the stored SQL from each item but cannot
        // add or remove items through the returned list.
        List<TriggerItemInfo> items = new ArrayList<TriggerItemInfo>(triggerInfo.getAllTriggerItems());
        return Collections.unmodifiableList(items);
    }

    /**
     * 产生删除动作序列表的Sql语句。
     */
    public String genDeleteSequenceTableByStatusSQL(String seqSchema, String seqTableName) {
        // One parameter, the status of the sequence rows to delete; the column name is fixed, not
        // mapped.
        return new StringBuilder().append("DELETE FROM ").append(seqSchema).append(".").append(seqTableName).append(
                " WHERE ").append("FSTATUS").append("=?").toString();
    }

    /**
     * 产生删除动作序列表的Sql语句。
     */
    public String genDeleteSequenceTableByIDsSQL(String seqSchema, String seqTableName, int idNum) {
        // One "?" per ID inside the IN list; idNum 2 yields "DELETE FROM S.T WHERE FID IN (?,?)".
        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM ").append(seqSchema).append(".").append(seqTableName).append(" WHERE ").append(
                "FID").append(" IN (");
        for (int i = 0; i < idNum; i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append("?");
        }

        sb.append(")");
        return sb.toString();
    }

    /**
     * Same placeholder scheme as the ID-based delete but selects every column, so the caller binds
     * idNum IDs in the order they appear.
     */
    public String getQueryActionSequenceTableByIdSQL(String seqSchema, String seqTableName, int idNum) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM ").append(seqSchema).append(".").append(seqTableName).append(" WHERE ").append(
                "FID").append(" IN (");
        for (int i = 0; i < idNum; i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append("?");
        }

        sb.append(")");
        return sb.toString();
    }

    /**
     * 产生 TriggerGenerator
     */
    protected abstract ITriggerGenerator getTriggerGenerator();

    /**
     * The backup table name from TriggerNamingHelper is used as is, with no schema prefix added
     * here. Bind order is status, handled time, then size ID values joined by " or ".
     */
    public String genUpdateBackupTableStatusSQL(TriggerItemInfo tiInfo, int size) {
        StringBuilder sb = new StringBuilder("UPDATE ").append(TriggerNamingHelper.getBackupTableName(tiInfo)).append(
                " SET ");
        sb.append(tiInfo.getSystemColumn("FENSALOR_ESB_FSTATUS")).append("=?").append(" , ").append(
                tiInfo.getSystemColumn("FENSALOR_ESB_FHANDLEDTIME")).append("=?").append(" ").append(" WHERE ")
                .append("( ");
        for (int i = 0; i < size; i++) {
            if (i != 0) {
                sb.append(" or ");
            }
            sb.append(tiInfo.getSystemColumn("FENSALOR_ESB_FID")).append("=").append("?");
        }
        sb.append(")");
        String sql = sb.toString();
        if (logger.isLoggable(Level2.DEBUG)) {
            logger.debug("UpdateBackupTableStatusSQL:" + sql);
        }
        return sql;
    }

    /**
     * One parameter, the status whose backup rows are deleted; the table name again gets no added
     * schema.
     */
    public String genDeleteBackupTableByStatusSQL(TriggerItemInfo tiInfo) {
        StringBuilder sb = new StringBuilder("DELETE FROM ").append(TriggerNamingHelper.getBackupTableName(tiInfo))
                .append(" WHERE ").append(tiInfo.getSystemColumn("FENSALOR_ESB_FSTATUS")).append("=?");
        String sql = sb.toString();
        if (logger.isLoggable(Level2.DEBUG)) {
            logger.debug("DeleteBackupTableByStatusSQL:" + sql);
        }
        return sql;
    }

    /**
     * Three parameters: new status, handled time, and the current status that picks the rows.
     */
    public String genUpdateBackupTableStatusByStatusSQL(TriggerItemInfo tiInfo) {
        StringBuilder sb = new StringBuilder("UPDATE ").append(TriggerNamingHelper.getBackupTableName(tiInfo)).append(
                " SET ");
        sb.append(tiInfo.getSystemColumn("FENSALOR_ESB_FSTATUS")).append("=?").append(" , ").append(
                tiInfo.getSystemColumn("FENSALOR_ESB_FHANDLEDTIME")).append("=?").append(" ").append(" WHERE ")
                .append(tiInfo.getSystemColumn("FENSALOR_ESB_FSTATUS")).append("=?");

        String sql = sb.toString();
        if (logger.isLoggable(Level2.DEBUG)) {
            logger.debug("UpdateBackupTableStatusByStatusSQL:" + sql);
        }
        return sql;
    }

    /**
     * Does nothing here; the info string is ignored unless a subclass overrides this method.
     */
    public void initGenerator(String info) {
    }

    /**
     * This and the following builders return null in this class, so a caller gets no SQL unless
     * the concrete generator overrides them.
     */
    public String genQuerySequenceExistSQL() {
        return null;

    }

    public String genCreateSequenceSQL(String schemaName) {
        return null;

    }

    public String genCreateActionsequencetableSQL() {
        return null;

    }

    public String genCreateDeltatableSQL() {
        return null;

    }

    public String genCreatebackuptableaddSQL() {
        return null;

    }

    public String genQueryProcedureExistSQL() {
        return null;

    }

    public String genDropProcedureSQL(String procedureName) {
        return null;

    }

    public String genTablefieldtypeSQL() {
        return null;

    }

    /**
     * 产生删除序列表中ID不大于给定值的记录的Sql语句
     */
    public String genDeleteSequenceTableByIDSQL(String seqSchema, String seqTableName) {
        // Deletes every sequence row whose FID is at or below the single bound parameter, so one
        // call clears all IDs up to a point without listing them.
        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM ");
        // A null schema leaves the table name unqualified.
        if (seqSchema != null) {
            sb.append(seqSchema).append(".");
        }
        sb.append(seqTableName).append(" WHERE ").append("FID").append(" <= ? ");
        return sb.toString();
    }

    /**
     * 产生根据EID删除增量表数据Sql语句。
     */
    public String genDeleteDeltaTableByEIDSQL(String schema, String deltaTableName) {
        // Deletes every delta row whose FENSALOR_ESB_FID is at or below the bound. A null schema
        // leaves the name unqualified.
        StringBuilder sb = new StringBuilder();
        // The column is the fixed name FENSALOR_ESB_FID, not a mapped system column, because no
        // TriggerItemInfo is passed in.
        sb.append("DELETE FROM ");
        if (schema != null) {
            sb.append(schema).append(".");
        }
        sb.append(deltaTableName).append(" WHERE ").append("FENSALOR_ESB_FID").append(" <= ? ");
        return sb.toString();
    }
}
