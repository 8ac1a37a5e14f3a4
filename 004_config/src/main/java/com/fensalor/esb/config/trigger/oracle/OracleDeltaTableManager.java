/*
 * Builds and removes the Oracle tables that back change-capture triggers. These are an action
 * sequence table, with a shared DB sequence and two indexes, and an action post table seeded with
 * one row per trigger item plus an ALL_TAB_POST row. Each trigger item also gets a delta table,
 * and a backup table when backup is enabled. createDeltaTablesIfNecessary drives creation,
 * checking ALL_TABLES first so existing tables are kept, and dropDeltaTablesIfNecessary removes
 * the same set of tables. Delta and backup tables are copied empty from the source table's backup
 * columns, then altered to add system columns, then indexed. Index names are cached on TriggerInfo
 * or TriggerItemInfo so a later creation reuses them.
 */
package com.fensalor.esb.config.trigger.oracle;

import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.trigger.TriggerNamingHelper;
import com.fensalor.esb.base.resource.trigger.model.TriggerInfo;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.db.sql.SQLKeywordUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.trigger.DeltaTableManager;
import com.fensalor.esb.config.trigger.ISQLGenerator;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class OracleDeltaTableManager extends DeltaTableManager {
    private static final Logger logger = Logger.getLogger(OracleDeltaTableManager.class.getName());

    /**
     * Held here as well as passed to the superclass, so this class can use the Oracle existence
     * queries and DDL it produces.
     */
    private ISQLGenerator sqlGenerator;

    public OracleDeltaTableManager(ISQLGenerator sqlGenerator) {
        super(sqlGenerator);
        this.sqlGenerator = sqlGenerator;
    }

    /**
     * Delta and backup tables share createTable and differ only in the table name passed.
     */
    protected void createDeltaTable(Connection conn,TriggerItemInfo itemInfo) throws SQLException {
        createTable(conn,itemInfo,TriggerNamingHelper.getDeltaTableName(itemInfo));
    }

    protected void createActionPostTable(Connection conn,TriggerInfo triggerInfo) throws SQLException {
        String seqTableSchema = triggerInfo.getActionSeqTableSchema();
        // check if the action post table exists; if yes, do nothing, otherwise create and fill it
        if(!JDBCUtil.isExistRecords(conn,
                sqlGenerator.genQueryTableExistSQL(),new Object[]{TriggerNamingHelper.getActionPostTableName(triggerInfo),seqTableSchema })) {
            String tableName = TriggerNamingHelper.getActionPostTableName(triggerInfo);

            // The post table name is used as given; it is not run through SQLKeywordUtil, unlike
            // delta and backup table names.
            StringBuilder builder = new StringBuilder("CREATE TABLE ").append(seqTableSchema).append(".")
                    .append(tableName).append("(")
                    .append("FSCHEMA").append(" varchar2(32),")
                    .append("FTABLENAME").append(" varchar2(50) NOT NULL,")
                    .append("POST").append(" INTEGER )");
            Statement stmt = null;
            try {
                stmt = conn.createStatement();
                String sql = builder.toString();
                if(logger.isLoggable(Level2.DEBUG))
                    logger.debug("Creating Action Post Table:" + sql);
                stmt.execute(sql);
                // The DDL statement is closed and a fresh one is opened for the seed inserts.
                JDBCUtil.close(stmt);
                stmt = conn.createStatement();
                for(TriggerItemInfo triggerItemInfo : triggerInfo.getAllTriggerItems()) {
                    // One row per trigger item with POST 0; the values are concatenated into
                    // literals, so a null schema name is written as the text null.
                    builder = new StringBuilder("insert into ").append(seqTableSchema).append(".").
                               append(tableName).append(" values('").append(triggerItemInfo.getSchemaName()).append("','")
                              .append(triggerItemInfo.getTableName()).append("',0)");
                    if(logger.isLoggable(Level2.DEBUG))
                        logger.debug("Creating Action Post Table:" + builder.toString());
                    stmt.execute(builder.toString());
                }
                // An extra ALL_TAB_POST row is added; Oracle treats the empty string as NULL, so
                // its FSCHEMA is NULL.
                builder = new StringBuilder("insert into ").append(seqTableSchema).append(".").
                               append(tableName).append(" values('','")
                              .append("ALL_TAB_POST").append("',0)");
                if(logger.isLoggable(Level2.DEBUG))
                    logger.debug("Creating Action Post Table:" + builder.toString());
                stmt.execute(builder.toString());
            }
            catch (SQLException e) {
                throw e;
            }
            finally {
                JDBCUtil.close(stmt);
            }
        }
    }

    /**
     * Drops the sequence table, then the post table, then each item's delta table and backup
     * table; each drop first checks that the table exists, so a missing one is skipped. The
     * SEQ_FENSALOR_ESB_FID sequence is not dropped here.
     */
    public void dropDeltaTablesIfNecessary(Connection conn,TriggerInfo triggerInfo) throws SQLException {
        String name = TriggerNamingHelper.getActionSequenceTableName(triggerInfo);
        String seqTableSchema = triggerInfo.getActionSeqTableSchema();
        JDBCUtil.dropDBObjectIfNecessary(conn, sqlGenerator.genQueryTableExistSQL(),name,seqTableSchema,
                sqlGenerator.genDropTableSQL(seqTableSchema,name));
        String postname = TriggerNamingHelper.getActionPostTableName(triggerInfo);
        JDBCUtil.dropDBObjectIfNecessary(conn, sqlGenerator.genQueryTableExistSQL(),postname,seqTableSchema,
                sqlGenerator.genDropTableSQL(seqTableSchema,postname));
        for(TriggerItemInfo itemInfo : triggerInfo.getAllTriggerItems()) {
            name = TriggerNamingHelper.getDeltaTableName(itemInfo);
            JDBCUtil.dropDBObjectIfNecessary(conn,sqlGenerator.genQueryTableExistSQL(),
                    name, triggerInfo.getActionSeqTableSchema(),sqlGenerator.genDropTableSQL(
                            triggerInfo.getActionSeqTableSchema(),name));
            // Boolean.valueOf(String) is true only for "true" in any case; null or any other text
            // skips the backup table.
            if(Boolean.valueOf(itemInfo.getBackupRecords())) {
                name = TriggerNamingHelper.getBackupTableName(itemInfo);
                JDBCUtil.dropDBObjectIfNecessary(conn, sqlGenerator.genQueryTableExistSQL(),
                        name,triggerInfo.getActionSeqTableSchema(),sqlGenerator.genDropTableSQL(
                                triggerInfo.getActionSeqTableSchema(),name));
            }
        }
    }

    /**
     * Builds CREATE TABLE ... AS SELECT from the item's backup columns. For names that getKeyword
     * returns unchanged, backup columns ID and NAME, source S.ORDERS and target X.D give "CREATE
     * TABLE X.D AS SELECT ID,NAME FROM S.ORDERS WHERE 1=0".
     */
    private String genCreateTableSQL(TriggerItemInfo itemInfo,String tableName,String schema) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append(schema).append(".").append(SQLKeywordUtil.getKeyword(DBType.ORACLE,
                tableName)).append(" AS SELECT ");
        /**
         * here,just create incomplete table,finally alter to complete table.
         */
        for(String colName : itemInfo.getBackupColumns()) {
            builder.append(SQLKeywordUtil.getKeyword(DBType.ORACLE,colName)).append(",");
        }
        // Removes the trailing comma; with no backup columns, it removes the space after SELECT
        // instead.
        builder.deleteCharAt(builder.length() - 1);
        builder.append(" FROM ");
        if(!StringUtil.isNullOrEmpty(itemInfo.getSchemaName()))
            builder.append(itemInfo.getSchemaName()).append(".");

        builder.append(SQLKeywordUtil.getKeyword(DBType.ORACLE,itemInfo.getTableName()));
        // The false condition copies the column definitions but no rows, which leaves the table
        // empty.
        builder.append(" WHERE 1=0");
        return builder.toString();
    }

    /**
     * Existence is checked with the action sequence schema as owner, and each missing table is
     * created on its own. The backup table is handled before the delta table for each item.
     */
    public void createDeltaTablesIfNecessary(Connection conn,TriggerInfo triggerInfo) throws SQLException {
        String seqTableSchema = triggerInfo.getActionSeqTableSchema();
        if(!JDBCUtil.isExistRecords(conn,
                sqlGenerator.genQueryTableExistSQL(),new Object[]{TriggerNamingHelper.getActionSequenceTableName(triggerInfo),seqTableSchema})) {
            createActionSequenceTable(conn,triggerInfo);
        }
        if(!JDBCUtil.isExistRecords(conn,
                sqlGenerator.genQueryTableExistSQL(),new Object[]{TriggerNamingHelper.getActionPostTableName(triggerInfo),seqTableSchema})) {
            createActionPostTable(conn,triggerInfo);
        }
        for(TriggerItemInfo itemInfo : triggerInfo.getAllTriggerItems()) {
            if(Boolean.valueOf(itemInfo.getBackupRecords())) {
                if(!JDBCUtil.isExistRecords(conn,
                        sqlGenerator.genQueryTableExistSQL(),new Object[]{TriggerNamingHelper.getBackupTableName(itemInfo),seqTableSchema})) {
                    createBackupTable(conn,itemInfo);
                }
            }
            if(!JDBCUtil.isExistRecords(conn,
                    sqlGenerator.genQueryTableExistSQL(),new Object[]{TriggerNamingHelper.getDeltaTableName(itemInfo),seqTableSchema})) {
                createDeltaTable(conn,itemInfo);
            }
        }
    }

    /**
     * The DB sequence is ensured before the table is created.
     */
    protected void createActionSequenceTable(Connection conn,TriggerInfo triggerInfo) throws SQLException {
        createDBSequenceIfNecessary(conn,triggerInfo);
        String seqTableSchema = triggerInfo.getActionSeqTableSchema();
        String tableName = TriggerNamingHelper.getActionSequenceTableName(triggerInfo);
        StringBuilder builder = new StringBuilder("CREATE TABLE ")
                .append(seqTableSchema).append(".")
                .append(tableName).append("(")
                .append("FID").append(" NUMBER not null primary key, ")
                .append("FSCHEMA").append(" VARCHAR2(32) , ")
                .append("FTABLENAME").append(" VARCHAR2(32) not null, ")
                .append("FCREATEDTIME").append(" TIMESTAMP not null, ")
                .append("FACTION").append(" CHAR(1) not null, ")
                .append("FSTATUS").append(" CHAR(1) not null, ")
                .append("FHANDLEDTIME").append(" TIMESTAMP ")
                .append(")");

        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            String sql = builder.toString();
            if(logger.isLoggable(Level2.DEBUG))
                logger.debug("Creating Action Sequence Table:" + sql);
            stmt.execute(sql);

            builder = new StringBuilder();
            // A cached index name is reused; otherwise one is made and stored under the column
            // key. Names over 11 characters keep only the part from index 11 on, so a 16-character
            // name ABCDEFGHIJKLMNOP shortens to LMNOP before the suffix is applied.
            String indexName = triggerInfo.getIndex("FCREATEDTIME");
            if(StringUtil.isNullOrEmpty(indexName)) {
                String tbName4Short = tableName;
                if(tableName.length() > 11) {
                    tbName4Short = tableName.substring(11);
                }
                indexName = TriggerNamingHelper.getIndexName(tbName4Short,"1");
                triggerInfo.addIndex("FCREATEDTIME",indexName);
            }
            builder.append("CREATE  INDEX ").append(indexName).append(" ON ")
                    .append(seqTableSchema).append(".").append(tableName).append(" (").append("FCREATEDTIME").append(")");
            // Both index statements are batched and run together after the table already exists.
            stmt.addBatch(builder.toString());

            builder = new StringBuilder();
            indexName = triggerInfo.getIndex("FSTATUS");
            if(StringUtil.isNullOrEmpty(indexName)) {
                String tbName4Short = tableName;
                if(tableName.length() > 11) {
                    tbName4Short = tableName.substring(11);
                }
                indexName = TriggerNamingHelper.getIndexName(tbName4Short,"2");
                triggerInfo.addIndex("FSTATUS",indexName);
            }
            builder.append("CREATE  INDEX ").append(indexName).append(" ON ")
                    .append(seqTableSchema).append(".").append(tableName).append(" (").append("FSTATUS").append(")");
            stmt.addBatch(builder.toString());

            stmt.executeBatch();
        }
        catch (SQLException e) {
            // Logged and rethrown, so the caller still sees the failure.
            logger.error("Failed to createActionSequenceTable",e);
            throw e;
        }
        finally {
            JDBCUtil.close(stmt);
        }
    }

    private void createDBSequenceIfNecessary(Connection conn,TriggerInfo triggerInfo) throws SQLException {
        String seqTableSchema = triggerInfo.getActionSeqTableSchema();
        String querySql = sqlGenerator.genQuerySequenceExistSQL();
        String createSql = sqlGenerator.genCreateSequenceSQL(seqTableSchema);
        try {
            // Creates SEQ_FENSALOR_ESB_FID in the action sequence schema only when ALL_SEQUENCES
            // lacks it, so it is shared by every trigger in that schema.
            JDBCUtil.createDBObjectIfNecessary(conn,querySql, "SEQ_FENSALOR_ESB_FID",seqTableSchema,createSql);
        }
        catch (SQLException sqle) {
            logger.error("Failed to create Oracle DB Sequence: SEQ_FENSALOR_ESB_FID",sqle);
            throw sqle;
        }
    }

    protected void createBackupTable(Connection conn,TriggerItemInfo itemInfo) throws SQLException {
        createTable(conn,itemInfo,TriggerNamingHelper.getBackupTableName(itemInfo));
    }

    private void createTable(Connection conn,TriggerItemInfo itemInfo,String tableName) throws SQLException {
        Statement stmt = null;
        // Tables go into the container's action sequence schema, falling back to the item's own
        // schema when that is null or empty.
        String actionSeqTableSchema = StringUtil.isNullOrEmpty(itemInfo.getContainer().getActionSeqTableSchema()) ? itemInfo.getSchemaName() : itemInfo.getContainer().getActionSeqTableSchema();
        try {
            stmt = conn.createStatement();
            String sql = genCreateTableSQL(itemInfo,tableName,actionSeqTableSchema);
            if(logger.isLoggable(Level2.DEBUG))
                logger.debug("Create Delta Table: " + sql);
            stmt.execute(sql);
            // The same keyword-processed name used in CREATE is used for the ALTER and all index
            // statements.
            String newTableName = SQLKeywordUtil.getKeyword(DBType.ORACLE,tableName);
            // FID is nullable while the other system columns are NOT NULL. Adding NOT NULL columns
            // without a default succeeds here because the table was just created with no rows.
            StringBuilder builder = new StringBuilder("ALTER TABLE ").append(actionSeqTableSchema).append(".").append(newTableName)
                    .append(" ADD(")
                    .append(itemInfo.getSystemColumn("FENSALOR_ESB_FID")).append(" NUMBER,")
                    .append(itemInfo.getSystemColumn("FENSALOR_ESB_FACTION")).append(" CHAR(1) NOT NULL,")
                    .append(itemInfo.getSystemColumn("FENSALOR_ESB_FSTATUS")).append(" CHAR(1) NOT NULL,")
                    .append(itemInfo.getSystemColumn("FENSALOR_ESB_FUPDATETIME")).append(" TIMESTAMP not null,")
                    .append(itemInfo.getSystemColumn("FENSALOR_ESB_FHANDLEDTIME")).append(" TIMESTAMP )");
            sql = builder.toString();
            if(logger.isLoggable(Level2.DEBUG))
                logger.debug("Alter Delta Table: " + sql);
            stmt.execute(sql);

            builder = new StringBuilder();
            // The cache key joins the column key with the table name, so an item's delta and
            // backup tables keep separate index names.
            String indexName = itemInfo.getIndex("FENSALOR_ESB_FID" + tableName);
            if(StringUtil.isNullOrEmpty(indexName)) {
                indexName = TriggerNamingHelper.getIndexName(tableName,itemInfo.getSystemColumn("FENSALOR_ESB_FID"));
                itemInfo.addIndex("FENSALOR_ESB_FID" + tableName,indexName);
            }
            builder.append("CREATE  INDEX ").append(indexName).append(" ON ")
                    .append(actionSeqTableSchema).append(".").append(newTableName).append(" (").append(itemInfo.getSystemColumn("FENSALOR_ESB_FID")).append(")");
            stmt.addBatch(builder.toString());

            builder = new StringBuilder();
            indexName = itemInfo.getIndex("FENSALOR_ESB_FSTATUS" + tableName);
            if(StringUtil.isNullOrEmpty(indexName)) {
                indexName = TriggerNamingHelper.getIndexName(tableName,itemInfo.getSystemColumn("FENSALOR_ESB_FSTATUS"));
                itemInfo.addIndex("FENSALOR_ESB_FSTATUS" + tableName,indexName);
            }
            builder.append("CREATE  INDEX ").append(indexName).append(" ON ")
                            .append(actionSeqTableSchema).append(".").append(newTableName).append(" (").append(itemInfo.getSystemColumn("FENSALOR_ESB_FSTATUS")).append(")");
            stmt.addBatch(builder.toString());

            builder = new StringBuilder();
            indexName = itemInfo.getIndex("FENSALOR_ESB_FUPDATETIME" + tableName);
            if(StringUtil.isNullOrEmpty(indexName)) {
                indexName = TriggerNamingHelper.getIndexName(tableName,itemInfo.getSystemColumn("FENSALOR_ESB_FUPDATETIME"));
                itemInfo.addIndex("FENSALOR_ESB_FUPDATETIME" + tableName,indexName);
            }
            builder.append("CREATE  INDEX ").append(indexName).append(" ON ")
                            .append(actionSeqTableSchema).append(".").append(newTableName).append(" (").append(itemInfo.getSystemColumn("FENSALOR_ESB_FUPDATETIME")).append(")");
            stmt.addBatch(builder.toString());

            builder = new StringBuilder();
            indexName = itemInfo.getIndex("FENSALOR_ESB_FACTION" + tableName);
            if(StringUtil.isNullOrEmpty(indexName)) {
                indexName = TriggerNamingHelper.getIndexName(tableName,itemInfo.getSystemColumn("FENSALOR_ESB_FACTION"));
                itemInfo.addIndex("FENSALOR_ESB_FACTION" + tableName,indexName);
            }
            builder.append("CREATE  INDEX ").append(indexName).append(" ON ")
                            .append(actionSeqTableSchema).append(".").append(newTableName).append(" (").append(itemInfo.getSystemColumn("FENSALOR_ESB_FACTION")).append(")");
            stmt.addBatch(builder.toString());

            // All four index statements run in one batch.
            stmt.executeBatch();
        }
        catch (SQLException e) {
            logger.error("createDeltaTable" + tableName,e);
            throw e;
        }
        finally {
            JDBCUtil.close(stmt);
        }
    }
}
