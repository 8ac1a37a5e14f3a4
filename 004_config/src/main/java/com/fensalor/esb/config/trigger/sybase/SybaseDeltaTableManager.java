/*
 * Builds the Sybase tables that hold captured changes: one action sequence table per trigger
 * setup, and for each table item a backup table and a delta table. Both per-item tables go through
 * createTable. It copies the source table's backup columns with SELECT ... INTO ... WHERE 1=0,
 * adds five nullable system columns whose names come from the item, then creates four indexes on
 * them in one batch. Index names are read from the TriggerInfo or TriggerItemInfo and, when
 * missing, generated and written back with addIndex. Each SQLException is logged and rethrown
 * after the statement is closed.
 */
package com.fensalor.esb.config.trigger.sybase;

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

public class SybaseDeltaTableManager extends DeltaTableManager {

    private static final Logger logger = Logger
            .getLogger(SybaseDeltaTableManager.class.getName());

    public SybaseDeltaTableManager(ISQLGenerator sqlGenerator) {
        super(sqlGenerator);
    }

    /**
     * The table is always named schema.name using getActionSeqTableSchema. FID is a numeric
     * identity primary key, so Sybase numbers the rows itself, and FCREATEDTIME defaults to
     * getdate() at insert.
     */
    @Override
    protected void createActionSequenceTable(Connection conn, TriggerInfo triggerInfo)
            throws SQLException {
        String tableName = TriggerNamingHelper.getActionSequenceTableName(triggerInfo);
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append(
                triggerInfo.getActionSeqTableSchema()).append(".")
                .append(tableName).append("(") ;
        builder.append("FID").append(" numeric identity PRIMARY KEY, ");
        builder.append("FSCHEMA").append(" varchar(32), ");
        builder.append("FTABLENAME")
                .append(" varchar(32) not null, ");
        builder.append("FCREATEDTIME")
                .append(" datetime DEFAULT (getdate()), ");
        builder.append("FACTION").append(" char(1) not null, ");
        builder.append("FSTATUS").append(" char(1) not null, ");
        builder.append("FHANDLEDTIME").append(" datetime  null ");
        builder.append(")");

        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            String sql = builder.toString();
            if (logger.isLoggable(Level2.DEBUG)) {
                logger.debug("Creating Action Sequence Table:" + sql);
            }
            // CREATE TABLE runs on its own before the index batch, because the indexes need the
            // table. If the batch then fails, the table is already created.
            stmt.execute(sql);
            builder = new StringBuilder();
            // A name already recorded for FCREATEDTIME is reused. Otherwise one is built from the
            // table name with suffix "1" and recorded; FSTATUS below gets suffix "2".
            String indexName = triggerInfo.getIndex("FCREATEDTIME");
            if (StringUtil.isNullOrEmpty(indexName)) {
                indexName = TriggerNamingHelper.getIndexName(tableName, "1");
                triggerInfo.addIndex("FCREATEDTIME", indexName);
            }
            builder.append("CREATE  INDEX ").append(indexName).append(" ON ")
                    .append(triggerInfo.getActionSeqTableSchema()).append(".").append(tableName).append(
                            " (").append("FCREATEDTIME").append(")");

            stmt.addBatch(builder.toString());
            builder = new StringBuilder();
            indexName = triggerInfo.getIndex("FSTATUS");
            if (StringUtil.isNullOrEmpty(indexName)) {
                indexName = TriggerNamingHelper.getIndexName(tableName, "2");
                triggerInfo.addIndex("FSTATUS", indexName);
            }
            builder.append("CREATE INDEX ").append(indexName).append(" ON ")
                    .append(triggerInfo.getActionSeqTableSchema()).append(".").append(tableName).append(
                            " (").append("FSTATUS").append(")");

            stmt.addBatch(builder.toString());
            if (logger.isLoggable(Level2.DEBUG)) {
                logger.debug("Creating Index on Action Sequence Table:" + sql);
            }
            // Both CREATE INDEX statements go to the database in this single executeBatch.
            stmt.executeBatch();
        } catch (SQLException e) {
            logger.error("Failed to createActionSequenceTable", e);
            throw e;
        } finally {
            JDBCUtil.close(stmt);
        }
    }

    /**
     * Backup and delta tables are built the same way and differ only in the name
     * TriggerNamingHelper gives them.
     */
    @Override
    protected void createBackupTable(Connection conn, TriggerItemInfo itemInfo)
            throws SQLException {
        createTable(conn, itemInfo, TriggerNamingHelper.getBackupTableName(itemInfo));
    }

    @Override
    protected void createDeltaTable(Connection conn, TriggerItemInfo itemInfo)
            throws SQLException {
        createTable(conn, itemInfo, TriggerNamingHelper.getDeltaTableName(itemInfo));
    }

    private void createTable(Connection conn, TriggerItemInfo itemInfo, String tableName)
            throws SQLException {
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            // target is schema.tableName, or tableName alone when the item has no schema. The
            // ALTER TABLE and every CREATE INDEX use it.
            String target = StringUtil.isNullOrEmpty(itemInfo.getSchemaName()) ? tableName
                    : itemInfo.getSchemaName() + "." + tableName;
            String sql = genCreateTableSQL(itemInfo, tableName);
            if (logger.isLoggable(Level2.DEBUG)) {
                logger.debug("Create  Table: " + tableName + "::" + sql);
            }
            stmt.execute(sql);
            StringBuilder builder = new StringBuilder();
            // One ALTER TABLE adds all five columns, each declared null. The actual column names
            // are whatever getSystemColumn maps each FENSALOR_ESB_ key to for this item.
            builder.append("ALTER TABLE ").append(target).append(" ADD ")
                    .append(itemInfo.getSystemColumn("FENSALOR_ESB_FID")).append(" numeric null,");
            builder.append(itemInfo.getSystemColumn("FENSALOR_ESB_FACTION")).append(" CHAR(1) null ,");
            builder.append(itemInfo.getSystemColumn("FENSALOR_ESB_FSTATUS")).append(" CHAR(1) null,");
            builder.append(itemInfo.getSystemColumn("FENSALOR_ESB_FUPDATETIME")).append(" datetime  null,");
            builder.append(itemInfo.getSystemColumn("FENSALOR_ESB_FHANDLEDTIME")).append(" datetime null ");
            sql = builder.toString();
            if (logger.isLoggable(Level2.DEBUG)) {
                logger.debug("Alter  Table: " + tableName + sql);
            }
            stmt.execute(sql);

            builder = new StringBuilder();
            // The cache key joins the system-column key with the table name, e.g.
            // "FENSALOR_ESB_FID" plus "ORDERS_D". createTable runs for both the backup and the
            // delta table of one item, and this keeps their index names apart.
            String indexName = itemInfo.getIndex("FENSALOR_ESB_FID" + tableName);
            if (StringUtil.isNullOrEmpty(indexName)) {
                // A new name is built from the table name and the mapped column name, then stored
                // under the same key for later lookups.
                indexName = TriggerNamingHelper.getIndexName(tableName,
                        itemInfo.getSystemColumn("FENSALOR_ESB_FID"));
                itemInfo.addIndex("FENSALOR_ESB_FID" + tableName, indexName);
            }
            builder.append("CREATE  INDEX ").append(indexName).append(" ON ").append(
                    target).append(
                    " (").append(itemInfo.getSystemColumn("FENSALOR_ESB_FID")).append(")");

            stmt.addBatch(builder.toString());

            builder = new StringBuilder();
            indexName = itemInfo.getIndex("FENSALOR_ESB_FSTATUS" + tableName);
            if (StringUtil.isNullOrEmpty(indexName)) {
                indexName = TriggerNamingHelper.getIndexName(tableName,
                        itemInfo.getSystemColumn("FENSALOR_ESB_FSTATUS"));
                itemInfo.addIndex("FENSALOR_ESB_FSTATUS" + tableName, indexName);
            }
            builder.append("CREATE  INDEX ").append(indexName).append(" ON ").append(
                    target).append(
                    " (").append(itemInfo.getSystemColumn("FENSALOR_ESB_FSTATUS")).append(")");
            
            stmt.addBatch(builder.toString());

            builder = new StringBuilder();
            indexName = itemInfo.getIndex("FENSALOR_ESB_FUPDATETIME" + tableName);
            if (StringUtil.isNullOrEmpty(indexName)) {
                indexName = TriggerNamingHelper.getIndexName(tableName,
                        itemInfo.getSystemColumn("FENSALOR_ESB_FUPDATETIME"));
                itemInfo.addIndex("FENSALOR_ESB_FUPDATETIME" + tableName, indexName);
            }
            builder.append("CREATE  INDEX ").append(indexName).append(" ON ").append(
                    target).append(
                    " (").append(itemInfo.getSystemColumn("FENSALOR_ESB_FUPDATETIME")).append(")");
            stmt.addBatch(builder.toString());
            
            builder = new StringBuilder();
            indexName = itemInfo.getIndex("FENSALOR_ESB_FACTION" + tableName);
            if (StringUtil.isNullOrEmpty(indexName)) {
                indexName = TriggerNamingHelper.getIndexName(tableName,
                        itemInfo.getSystemColumn("FENSALOR_ESB_FACTION"));
                itemInfo.addIndex("FENSALOR_ESB_FACTION" + tableName, indexName);
            }
            builder.append("CREATE  INDEX ").append(indexName).append(" ON ").append(
                    target).append(
                    " (").append(itemInfo.getSystemColumn("FENSALOR_ESB_FACTION")).append(")");
            stmt.addBatch(builder.toString());
            // The four CREATE INDEX statements run together, after the ALTER so the indexed
            // columns exist.
            stmt.executeBatch();

        } catch (SQLException e) {
            logger.error("create Table" + tableName, e);
            throw e;
        } finally {
            JDBCUtil.close(stmt);
        }
    }

    /**
     * Builds a statement that copies column layout without rows. Example: backup columns ID and
     * NAME, schema dbo, table ORDERS_D and source ORDERS give "SELECT ID,NAME INTO dbo.ORDERS_D
     * FROM dbo.ORDERS WHERE 1=0".
     */
    private String genCreateTableSQL(TriggerItemInfo itemInfo, String tableName) {
        StringBuilder builder = new StringBuilder("SELECT ");
        for (String colName : itemInfo.getBackupColumns()) {
            builder.append(colName).append(",");
        }
        // This removes the comma after the last column. With an empty column list it removes the
        // space after SELECT instead.
        builder.deleteCharAt(builder.length() - 1);
        builder.append(" INTO ");
        if (!StringUtil.isNullOrEmpty(itemInfo.getSchemaName())) {
            builder.append(itemInfo.getSchemaName() + ".");
        }
        builder.append(tableName).append(" FROM ");
        if (!StringUtil.isNullOrEmpty(itemInfo.getSchemaName())) {
            builder.append(itemInfo.getSchemaName() + ".");
        }
        builder.append(itemInfo.getTableName());
        // 1=0 matches no row, so only the structure of the selected columns is copied.
        builder.append(" WHERE 1=0");
        return builder.toString();
    }
}
