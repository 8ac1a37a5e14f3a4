/*
 * Creates, only when absent, and drops the tables a trigger setup needs in its action-sequence
 * schema: a sequence table, a post table, and for each trigger item a delta table plus a backup
 * table when the item asks for backups. Each existence check runs the generator's table-exist
 * query, bound first to the table name and then to the schema. The post table is built by the
 * inherited createActionPostTable, while the sequence, delta and backup tables get the DDL built
 * here. Each create path runs its CREATE TABLE at once and then batches its CREATE INDEX
 * statements on the same Statement. Index names already stored on the trigger or item are reused;
 * otherwise a new name is made and stored back.
 */
package com.fensalor.esb.config.trigger.dameng;

import com.fensalor.esb.base.resource.trigger.TriggerNamingHelper;
import com.fensalor.esb.base.resource.trigger.model.TriggerInfo;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.trigger.DeltaTableManager;
import com.fensalor.esb.config.trigger.ISQLGenerator;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class DMDeltaTableManager extends DeltaTableManager {
    private final static Logger logger = Logger.getLogger(DMDeltaTableManager.class.getName());
    /**
     * Kept beside the copy passed to super so that this class can build its own table-exist and
     * drop-table SQL.
     */
    private ISQLGenerator sqlGenerator;

    public DMDeltaTableManager(ISQLGenerator sqlGenerator) {
        super(sqlGenerator);
        this.sqlGenerator = sqlGenerator;
    }

    /**
     * Every check uses the action-sequence schema, including the per-item delta and backup checks,
     * because genCreateTableSQL creates those tables in that same schema. Tables that already
     * exist are left untouched, so calling this twice creates nothing the second time.
     */
    @Override
    public void createDeltaTablesIfNecessary(Connection conn, TriggerInfo triggerInfo) throws SQLException {
        String seqTableSchema = triggerInfo.getActionSeqTableSchema();
        boolean isExist = JDBCUtil.isExistRecords(conn, sqlGenerator.genQueryTableExistSQL(),
            new Object[] {
                TriggerNamingHelper.getActionSequenceTableName(triggerInfo), seqTableSchema
            });

        if (!isExist) {
            createActionSequenceTable(conn, triggerInfo);
        }

        // The flag is reused for each check in turn, so each if below only tests the query just
        // run.
        isExist = JDBCUtil.isExistRecords(conn, sqlGenerator.genQueryTableExistSQL(),
            new Object[] {
                TriggerNamingHelper.getActionPostTableName(triggerInfo), seqTableSchema
            });

        if (!isExist) {
            createActionPostTable(conn, triggerInfo);
        }

        for (TriggerItemInfo itemInfo : triggerInfo.getAllTriggerItems()) {
            // Boolean.valueOf(String) is true only for "true" in any letter case; null or any
            // other text skips the backup table.
            if (Boolean.valueOf(itemInfo.getBackupRecords())) {
                isExist = JDBCUtil.isExistRecords(conn, sqlGenerator.genQueryTableExistSQL(),
                    new Object[] {
                        TriggerNamingHelper.getBackupTableName(itemInfo), seqTableSchema
                    });

                if (!isExist) {
                    createBackupTable(conn, itemInfo);
                }
            }

            isExist = JDBCUtil.isExistRecords(conn, sqlGenerator.genQueryTableExistSQL(),
                new Object[] {
                    TriggerNamingHelper.getDeltaTableName(itemInfo), seqTableSchema
                });

            if (!isExist) {
                createDeltaTable(conn, itemInfo);
            }
        }
    }

    /**
     * FID is an identity(1,1) column, so ids start at 1 and rise by 1 for each row. FCREATEDTIME
     * defaults to getdate() on insert. Only FSCHEMA and FHANDLEDTIME may be null.
     */
    @Override
    protected void createActionSequenceTable(Connection conn, TriggerInfo triggerInfo) throws SQLException {
        String tableName = TriggerNamingHelper.getActionSequenceTableName(triggerInfo);
        String schema = triggerInfo.getActionSeqTableSchema();
        //TODO:FCREATEDTIME 为自动创建时间，确保{FID}}创建的顺序和时间基本一致	
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append(schema).append(".")
            .append(tableName).append("(")
            .append("FID").append(" numeric  ")
            .append("identity(1,1) PRIMARY KEY, ")
            .append("FSCHEMA").append(" varchar(32), ")
            .append("FTABLENAME").append(" varchar(32) not null, ")
            .append("FCREATEDTIME").append(" TIMESTAMP DEFAULT (getdate()), ")
            .append("FACTION").append(" char(1) not null, ")
            .append("FSTATUS").append(" char(1) not null, ")
            .append("FHANDLEDTIME").append(" TIMESTAMP  null ")
            .append(")");
        Statement stmt = null;

        try {
            stmt = conn.createStatement();

            String sql = builder.toString();
            if (logger.isLoggable(Level2.DEBUG)) {
                logger.debug("Creating Action Sequence Table:" + sql);
            }

            // Run on its own before the index batch, because the indexes below need the table to
            // exist.
            stmt.execute(sql);
            builder = new StringBuilder();

            //建索引
            String indexName = triggerInfo.getIndex("FCREATEDTIME");
            // A name recorded earlier under the column key is reused. Otherwise the name is made
            // from the table name and suffix "1" and stored on triggerInfo, so later lookups under
            // "FCREATEDTIME" return the same name.
            if (StringUtil.isNullOrEmpty(indexName)) {
                indexName = TriggerNamingHelper.getIndexName(tableName, "1");
                triggerInfo.addIndex("FCREATEDTIME", indexName);
            }

            builder.append("CREATE  INDEX ").append(indexName)
                .append(" ON ").append(schema).append(".")
                .append(tableName).append(" (")
                .append("FCREATEDTIME")
                .append(")");

            stmt.addBatch(builder.toString());
            if (logger.isLoggable(Level2.DEBUG)) {
                logger.debug("Creating Index on Action Sequence Table:" + builder.toString());
            }

            builder = new StringBuilder();
            // Same reuse-or-create rule as above, keyed by "FSTATUS" and using suffix "2".
            indexName = triggerInfo.getIndex("FSTATUS");
            if (StringUtil.isNullOrEmpty(indexName)) {
                //TODO:要考虑做sql检查，不能超过名字长度
                indexName = TriggerNamingHelper.getIndexName(tableName, "2");
                triggerInfo.addIndex("FSTATUS", indexName);
            }

            builder.append("CREATE INDEX ").append(indexName)
                .append(" ON ").append(schema).append(".")
                .append(tableName).append(" (")
                .append("FSTATUS")
                .append(")");

            stmt.addBatch(builder.toString());
            if (logger.isLoggable(Level2.DEBUG)) {
                logger.debug("Creating Index on Action Sequence Table:" + builder.toString());
            }

            // Runs both index statements together. If it throws, the table created above stays in
            // place, and the SQLException is logged and rethrown to the caller.
            stmt.executeBatch();
        } catch (SQLException e) {
            logger.error("Failed to createActionSequenceTable", e);
            throw e;
        } finally {
            JDBCUtil.close(stmt);
        }
    }

    /**
     * Backup and delta tables are built by the same createTable and differ only in their names, so
     * they have the same columns and indexes.
     */
    @Override
    protected void createBackupTable(Connection conn, TriggerItemInfo itemInfo) throws SQLException {
        createTable(conn, itemInfo, TriggerNamingHelper.getBackupTableName(itemInfo));
    }

    @Override
    protected void createDeltaTable(Connection conn, TriggerItemInfo itemInfo) throws SQLException {
        createTable(conn, itemInfo, TriggerNamingHelper.getDeltaTableName(itemInfo));
    }

    /**
     * Drops run in this order: sequence table, post table, then for each item its delta table and
     * then its backup table. Each drop is sent only when the exist query finds the table in the
     * action-sequence schema. A backup table is dropped only while the item's backup flag reads
     * "true".
     */
    @Override
    public void dropDeltaTablesIfNecessary(Connection conn, TriggerInfo triggerInfo) throws SQLException {
        String name = TriggerNamingHelper.getActionSequenceTableName(triggerInfo);
        String seqTableSchema = triggerInfo.getActionSeqTableSchema();
        JDBCUtil.dropDBObjectIfNecessary(conn, sqlGenerator.genQueryTableExistSQL(),
            name, seqTableSchema,
            sqlGenerator.genDropTableSQL(seqTableSchema, name));
        String postname = TriggerNamingHelper.getActionPostTableName(triggerInfo);
        JDBCUtil.dropDBObjectIfNecessary(conn, sqlGenerator.genQueryTableExistSQL(),
            postname, seqTableSchema,
            sqlGenerator.genDropTableSQL(seqTableSchema, postname));

        for (TriggerItemInfo itemInfo : triggerInfo.getAllTriggerItems()) {
            name = TriggerNamingHelper.getDeltaTableName(itemInfo);
            JDBCUtil.dropDBObjectIfNecessary(conn, sqlGenerator.genQueryTableExistSQL(),
                name, seqTableSchema,
                sqlGenerator.genDropTableSQL(seqTableSchema, name));
            if (Boolean.valueOf(itemInfo.getBackupRecords())) {
                name = TriggerNamingHelper.getBackupTableName(itemInfo);
                JDBCUtil.dropDBObjectIfNecessary(conn, sqlGenerator.genQueryTableExistSQL(),
                    name, seqTableSchema,
                    sqlGenerator.genDropTableSQL(seqTableSchema, name));
            }
        }
    }

    //create table tbname as select A,B... from tb2 where 1=0
    private String genCreateTableSQL(TriggerItemInfo itemInfo, String tableName) {
        // Copies the column layout of the source table without copying any rows, since "where 1=0"
        // matches nothing. For example, with backup columns [A,B], source S.T, target D and
        // action-sequence schema Q, the result is "create table Q.D as select A,B from S.T where
        // 1=0".
        StringBuilder builder = new StringBuilder();

        builder.append("create table ")
            .append(itemInfo.getContainer().getActionSeqTableSchema()).append(".")
            .append(tableName).append(" as select ");

        for (String colName : itemInfo.getBackupColumns()) {
            builder.append(colName).append(",");
        }

        // Removes the comma that the loop leaves after the last column.
        builder.deleteCharAt(builder.length() - 1);

        builder.append(" from ");

        // The source table is qualified with its schema only when the item names one; otherwise it
        // is left unqualified.
        if (!StringUtil.isNullOrEmpty(itemInfo.getSchemaName())) {
            builder.append(itemInfo.getSchemaName()).append(".");
        }

        builder.append(itemInfo.getTableName());

        builder.append(" where 1=0");

        return builder.toString();
    }

    /**
     * Three steps run on one Statement in this order: create an empty copy of the source columns,
     * add the system columns with ALTER TABLE, then batch four indexes.
     */
    private void createTable(Connection conn, TriggerItemInfo itemInfo, String tableName) throws SQLException {
        Statement stmt = null;

        try {
            stmt = conn.createStatement();

            String sql = genCreateTableSQL(itemInfo, tableName);
            if (logger.isLoggable(Level2.DEBUG)) {
                logger.debug("Create Delta Table: " + sql);
            }

            stmt.execute(sql);

            String actionSeqTableSchema = itemInfo.getContainer().getActionSeqTableSchema();

            //TODO : dmdb是否需要mysql IF(ISNULL(?) | JDBCUtil.getColumnType竟然空？
            //dm数据类型：CHAR(10 BYTE) 10 BYTE 需要处理一下
            StringBuilder builder = new StringBuilder();
            // Real column names come from getSystemColumn, so the item decides them. The NOT NULL
            // columns can be added with no default only because the table created above has no
            // rows yet.
            builder.append("ALTER TABLE ").append(actionSeqTableSchema).append(".")
                .append(tableName).append(" ADD(")
                .append(itemInfo.getSystemColumn("FENSALOR_ESB_FID"))
                .append(" numeric,")
                .append(itemInfo.getSystemColumn("FENSALOR_ESB_FACTION"))
                .append(" CHAR(1) NOT NULL,")
                .append(itemInfo.getSystemColumn("FENSALOR_ESB_FSTATUS"))
                .append(" CHAR(1) NOT NULL,")
                .append(itemInfo.getSystemColumn("FENSALOR_ESB_FUPDATETIME"))
                .append(" TIMESTAMP not null,")
                .append(itemInfo.getSystemColumn("FENSALOR_ESB_FHANDLEDTIME"))
                .append(" TIMESTAMP )");

            sql = builder.toString();

            if (logger.isLoggable(Level2.DEBUG)) {
                logger.debug("Alter Delta Table: " + sql);
            }

            stmt.execute(sql);
            //更新索引
            builder = new StringBuilder();

            // Index keys join the system-column key with the table name, for example
            // "FENSALOR_ESB_FID" plus "D1". This way an item's delta and backup tables each store
            // their own index name, and a later call for the same table reuses that name.
            String indexName = itemInfo.getIndex("FENSALOR_ESB_FID" + tableName);
            if (StringUtil.isNullOrEmpty(indexName)) {
                indexName = TriggerNamingHelper.getIndexName(tableName,
                    itemInfo.getSystemColumn(
                        "FENSALOR_ESB_FID"));
                itemInfo.addIndex("FENSALOR_ESB_FID" + tableName, indexName);
            }

            builder.append("CREATE  INDEX ").append(indexName)
                .append(" ON ").append(actionSeqTableSchema).append(".")
                .append(tableName).append(" (")
                .append(itemInfo.getSystemColumn("FENSALOR_ESB_FID"))
                .append(")");

            stmt.addBatch(builder.toString());

            builder = new StringBuilder();

            // Same reuse-or-create rule for the status column's index.
            indexName = itemInfo.getIndex("FENSALOR_ESB_FSTATUS" + tableName);
            if (StringUtil.isNullOrEmpty(indexName)) {
                indexName = TriggerNamingHelper.getIndexName(tableName,
                    itemInfo.getSystemColumn(
                        "FENSALOR_ESB_FSTATUS"));
                itemInfo.addIndex("FENSALOR_ESB_FSTATUS" + tableName, indexName);
            }

            builder.append("CREATE  INDEX ").append(indexName)
                .append(" ON ").append(actionSeqTableSchema).append(".")
                .append(tableName).append(" (")
                .append(itemInfo.getSystemColumn("FENSALOR_ESB_FSTATUS"))
                .append(")");

            stmt.addBatch(builder.toString());

            builder = new StringBuilder();

            // Same rule for the update-time column's index.
            indexName = itemInfo.getIndex("FENSALOR_ESB_FUPDATETIME" + tableName);
            if (StringUtil.isNullOrEmpty(indexName)) {
                indexName = TriggerNamingHelper.getIndexName(tableName,
                    itemInfo.getSystemColumn(
                        "FENSALOR_ESB_FUPDATETIME"));
                itemInfo.addIndex("FENSALOR_ESB_FUPDATETIME" + tableName, indexName);
            }

            builder.append("CREATE  INDEX ").append(indexName)
                .append(" ON ").append(actionSeqTableSchema).append(".")
                .append(tableName).append(" (")
                .append(itemInfo.getSystemColumn("FENSALOR_ESB_FUPDATETIME"))
                .append(")");

            stmt.addBatch(builder.toString());

            builder = new StringBuilder();

            // Same rule for the action column's index.
            indexName = itemInfo.getIndex("FENSALOR_ESB_FACTION" + tableName);

            if (StringUtil.isNullOrEmpty(indexName)) {
                indexName = TriggerNamingHelper.getIndexName(tableName,
                    itemInfo.getSystemColumn(
                        "FENSALOR_ESB_FACTION"));
                itemInfo.addIndex("FENSALOR_ESB_FACTION" + tableName, indexName);
            }

            builder.append("CREATE  INDEX ").append(indexName)
                .append(" ON ").append(actionSeqTableSchema).append(".")
                .append(tableName).append(" (")
                .append(itemInfo.getSystemColumn("FENSALOR_ESB_FACTION"))
                .append(")");
            stmt.addBatch(builder.toString());
            // Sends all four index statements at once, after the ALTER above has added the columns
            // they refer to.
            stmt.executeBatch();
        } catch (SQLException e) {
            // The table name is added to the log line to show which table failed, and the
            // exception is rethrown unchanged.
            logger.error("createDeltaTable" + tableName, e);
            throw e;
        } finally {
            JDBCUtil.close(stmt);
        }
    }
}
