/*
 * Creates and drops the tables that a trigger setup relies on. Each trigger has one
 * action-sequence table and one action-post table; each trigger item has a delta table, plus a
 * backup table when its backup flag is true. Subclasses supply the database-specific DDL for the
 * sequence, delta and backup tables, while the post table is built here with plain CREATE and
 * INSERT text. The injected ISQLGenerator supplies the table-existence query and the drop
 * statements. createDeltaTablesIfNecessary creates only the tables that are not found, and
 * dropDeltaTablesIfNecessary removes the same set.
 */
package com.fensalor.esb.config.trigger;

import com.fensalor.esb.base.resource.trigger.TriggerNamingHelper;
import com.fensalor.esb.base.resource.trigger.model.TriggerInfo;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public abstract class DeltaTableManager {
    private static final Logger logger = Logger
            .getLogger(DeltaTableManager.class.getName());

    /**
     * Source of the existence query and drop statements; the table DDL itself comes from
     * subclasses or createActionPostTable.
     */
    private ISQLGenerator sqlGenerator;

    public DeltaTableManager(ISQLGenerator sqlGenerator) {
        this.sqlGenerator = sqlGenerator;
    }

    /**
     * 创建Trigger所需要用到的seq表
     * @param conn
     * @param triggerInfo
     * @throws SQLException
     */
    protected abstract void createActionSequenceTable(Connection conn,
                                                      TriggerInfo triggerInfo)
            throws SQLException;
    
    /**
     * 为给定的trigger项创建delta表
     */
    protected abstract void createDeltaTable(Connection conn,
                                             TriggerItemInfo triggerItemInfo)
            throws SQLException;

    protected void createActionPostTable(Connection conn, TriggerInfo triggerInfo)
            throws SQLException {
        // The post table is placed in the action-sequence schema, not in any item's schema.
        final String tableName = TriggerNamingHelper.getActionPostTableName(triggerInfo);
        //create action post table
        StringBuilder builder = new StringBuilder()
            .append("CREATE TABLE ")
            .append(triggerInfo.getActionSeqTableSchema()).append(".")
            .append(tableName).append("(")
            .append("FSCHEMA").append(" varchar(32),")
            .append("FTABLENAME").append(" varchar(50) NOT NULL,")
            .append("POST").append(" INTEGER )");

        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            String sql = builder.toString();
            if (logger.isLoggable(Level2.DEBUG)) {
                logger.debug("Creating Action Post Table:" + sql);
            }
            stmt.execute(sql);
            // The CREATE statement is closed here and a new one is opened for the inserts; finally
            // closes whichever statement is current at that point.
            JDBCUtil.close(stmt);
            
            //insert data to action post table
            stmt = conn.createStatement();
            // Each trigger item gets one row holding its schema, its table name and POST 0.
            for(TriggerItemInfo triggerItemInfo : triggerInfo.getAllTriggerItems()){
                builder = new StringBuilder()
                    .append("insert into ")
                    .append(triggerInfo.getActionSeqTableSchema()).append(".")
                    .append(tableName).append(" values('")
                    .append(triggerItemInfo.getSchemaName()).append("','")
                    .append(triggerItemInfo.getTableName()).append("',0)");
                if (logger.isLoggable(Level2.DEBUG)) {
                    logger.debug("Creating Action Post Table:" + builder.toString());
                }
                stmt.execute(builder.toString());
            }
            
            // After the per-item rows comes one extra row with an empty schema and the table name
            // ALL_TAB_POST. Items A.T1 and A.T2 give ('A','T1',0), ('A','T2',0) and
            // ('','ALL_TAB_POST',0).
            builder = new StringBuilder()
                .append("insert into ")
                .append(triggerInfo.getActionSeqTableSchema()).append(".")
                .append(tableName).append(" values('','").append("ALL_TAB_POST").append("',0)");
            if (logger.isLoggable(Level2.DEBUG)) {
                logger.debug("Creating Action Post Table:" + builder.toString());
            }
            stmt.execute(builder.toString());
        } catch (SQLException e) {
            throw e;
        } finally {
            JDBCUtil.close(stmt);
        }
    }

    protected abstract void createBackupTable(Connection conn, TriggerItemInfo triggerItemInfo)
            throws SQLException;

    /**
     * 创建Trigger所需要用到的各种表，包括ESB_seqtable和给每个表创建的delta数据库
     * 
     * @param conn
     * @param triggerInfo
     *            Trigger的信息
     * @throws SQLException
     */
    public void createDeltaTablesIfNecessary(Connection conn, TriggerInfo triggerInfo)
            throws SQLException {
        // check the seq table, delta table, and backup table(if necessary) exist or not.
        if (!JDBCUtil.isExistRecords(conn, sqlGenerator.genQueryTableExistSQL(),
                new Object[] { TriggerNamingHelper.getActionSequenceTableName(triggerInfo) })) {
            // Existence is tested by table name alone, passed as the single bind parameter of
            // genQueryTableExistSQL. Only tables not found are created, so repeated calls leave
            // existing tables as they are.
            createActionSequenceTable(conn, triggerInfo);
        }
        // create action post table
        if (!JDBCUtil.isExistRecords(conn, sqlGenerator.genQueryTableExistSQL(),
                new Object[] { TriggerNamingHelper.getActionPostTableName(triggerInfo) })) {
            createActionPostTable(conn, triggerInfo);
        }
        for (TriggerItemInfo triggerItemInfo : triggerInfo.getAllTriggerItems()) {
            // The backup table is checked and created only for items whose backup flag is true,
            // and before that item's delta table.
            if (Boolean.valueOf(triggerItemInfo.getBackupRecords())) {
                if (!JDBCUtil.isExistRecords(conn, sqlGenerator.genQueryTableExistSQL(),
                        new Object[] { TriggerNamingHelper.getBackupTableName(triggerItemInfo) })) {
                    createBackupTable(conn, triggerItemInfo);
                }
            }
            if (!JDBCUtil.isExistRecords(conn, sqlGenerator.genQueryTableExistSQL(),
                    new Object[] { TriggerNamingHelper.getDeltaTableName(triggerItemInfo) })) {
                createDeltaTable(conn, triggerItemInfo);
            }
        }
 
    }

    public void dropDeltaTablesIfNecessary(Connection conn, TriggerInfo triggerInfo)
            throws SQLException {
        String name = TriggerNamingHelper.getActionSequenceTableName(triggerInfo);
        String postname = TriggerNamingHelper.getActionPostTableName(triggerInfo);
        // Drop order is sequence table, post table, then for each item its delta table and backup
        // table. The sequence and post tables come from the action-sequence schema.
        JDBCUtil.dropDBObjectIfNecessary(conn, sqlGenerator.genQueryTableExistSQL(), name, sqlGenerator.genDropTableSQL(triggerInfo.getActionSeqTableSchema(), name));

        //delete action post table
        JDBCUtil.dropDBObjectIfNecessary(conn, sqlGenerator.genQueryTableExistSQL(), postname, sqlGenerator.genDropTableSQL(triggerInfo.getActionSeqTableSchema(), postname));
        
        for (TriggerItemInfo triggerItemInfo : triggerInfo.getAllTriggerItems()) {
            name = TriggerNamingHelper.getDeltaTableName(triggerItemInfo);
            String schema = triggerItemInfo.getSchemaName();
            // Delta and backup tables are dropped from each item's own schema, matching where the
            // item's table lives.
            JDBCUtil.dropDBObjectIfNecessary(conn, sqlGenerator.genQueryTableExistSQL(), name, sqlGenerator.genDropTableSQL(schema, name));

            // As in creation, the backup table is handled only when the item's backup flag is true
            // at the time of this call.
            if (Boolean.valueOf(triggerItemInfo.getBackupRecords())) {
                name = TriggerNamingHelper.getBackupTableName(triggerItemInfo);
 
                JDBCUtil.dropDBObjectIfNecessary(conn, sqlGenerator.genQueryTableExistSQL(), name,  sqlGenerator.genDropTableSQL(schema, name));
            }
        }

    }

}
