/*
 * Creates the MySQL tables behind trigger-based change capture: a delta table, a backup table and
 * an action sequence table. The delta and backup creators both pass their own table name to
 * createTable. createTable copies the item's backup columns from the source table as an empty
 * structure, turns any auto-increment columns into plain varchar(36) columns, adds five system
 * columns and then batches four indexes. createActionSequenceTable builds a fixed-schema table
 * with two batched indexes. Any index name missing from the TriggerInfo or TriggerItemInfo is
 * generated and written back into that object, so it holds every index name used once the call
 * returns.
 */
package com.fensalor.esb.config.trigger.mysql;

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
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class MySqlDeltaTableManager extends DeltaTableManager {

    private static final Logger logger =
        Logger.getLogger(MySqlDeltaTableManager.class.getName());

    public MySqlDeltaTableManager(ISQLGenerator sqlGenerator){
        super(sqlGenerator);
    }

    @Override
    protected void createDeltaTable(Connection conn,
                                    TriggerItemInfo itemInfo)
                                    throws SQLException {
        createTable(conn, itemInfo,
            TriggerNamingHelper.getDeltaTableName(itemInfo));
    }

    /**
     * The 1=0 condition returns no rows, but the result set still carries full column metadata for
     * the named table.
     */
    private String genSQL4MetaData(String tableName){
        StringBuilder sb = new StringBuilder("SELECT * FROM ");
        sb.append(SQLKeywordUtil.getKeyword(DBType.MYSQL, tableName)).append(
            " WHERE 1=0");
        return sb.toString();
    }

    /**
     * JDBC column indexes start at 1, so the loop runs from 1 to getColumnCount inclusive. Names
     * are returned in column order, and the list is empty when no column is auto-increment.
     */
    private List<String> getAutoIncFields(ResultSetMetaData metaData)
                    throws SQLException {
        List<String> ret = new ArrayList<String>();
        int size = metaData.getColumnCount();
        for (int i = 1; i <= size; i++) {
            String columnName = metaData.getColumnName(i);
            if (metaData.isAutoIncrement(i)) {
                ret.add(columnName);
            }
        }
        return ret;
    }

    /**
     * Each auto-increment column becomes two statements: drop it, then add it back as varchar(36)
     * at the end of the table, which also removes its auto-increment property. For table T and
     * fields [ID] this gives "ALTER TABLE T DROP COLUMN ID; ALTER TABLE T ADD ID varchar(36);". An
     * empty list gives an empty string, which createTable checks before executing. Here the names
     * are used as given, without SQLKeywordUtil.
     */
    private String genSQL4disableAutoInc(String deltaTableName, List<String> autoIncFields) throws SQLException {
        StringBuilder sb = new StringBuilder();
        for (String autoIncField : autoIncFields) {
            sb.append("ALTER TABLE ").append(deltaTableName)
                .append(" DROP COLUMN ").append(autoIncField);
            sb.append("; ALTER TABLE ").append(deltaTableName).append(" ADD ")
                .append(autoIncField).append(" varchar(36);");
        }
        return sb.toString();
    }

    /**
     * For backup columns [A, B], source table S and target D, this builds "CREATE TABLE D AS
     * SELECT A,B FROM S WHERE 1=0" (each name passed through SQLKeywordUtil.getKeyword). The copy
     * takes the column structure only, with no rows.
     */
    private String genCreateTableSQL(TriggerItemInfo itemInfo, String tableName){
        StringBuilder builder = new StringBuilder("CREATE TABLE ")
        .append(SQLKeywordUtil.getKeyword(DBType.MYSQL, tableName))
        .append(" AS SELECT ");

        for (String colName : itemInfo.getBackupColumns()){
            builder.append(SQLKeywordUtil.getKeyword(DBType.MYSQL, colName))
                    .append(",");
        }
        // This removes the trailing comma of the column list. It relies on at least one backup
        // column; with none, it removes the space after SELECT instead.
        builder.deleteCharAt(builder.length() - 1);

        builder.append(" FROM ").append(
                SQLKeywordUtil.getKeyword(DBType.MYSQL, itemInfo.getTableName()));
        builder.append(" WHERE 1=0");

        return builder.toString();
    }

    /**
     * Builds the action sequence table. FID is an auto-increment bigint key, and FTABLENAME,
     * FCREATEDTIME, FACTION and FSTATUS must not be null. The two indexes are created only after
     * the table exists.
     */
    @Override
    protected void createActionSequenceTable(Connection conn,
                                             TriggerInfo triggerInfo)
                                             throws SQLException {
        String tableName = TriggerNamingHelper
                .getActionSequenceTableName(triggerInfo);
        StringBuilder builder = new StringBuilder("CREATE TABLE ")
                .append(tableName).append("(");
        builder.append("FID").append(
                " bigint primary key auto_increment, ");

        builder.append("FSCHEMA").append(
                " VARCHAR(32) , ");
        builder.append("FTABLENAME").append(
                " VARCHAR(32) not null, ");
        builder.append("FCREATEDTIME").append(
                " TIMESTAMP not null, ");
        builder.append("FACTION").append(
                " CHAR(1) not null, ");
        builder.append("FSTATUS").append(
                " CHAR(1) not null, ");
        builder.append("FHANDLEDTIME").append(" TIMESTAMP ");

        builder.append(")");

        Statement stmt = null;
        try {
            stmt = conn.createStatement();

            String sql = builder.toString();
            if (logger.isLoggable(Level2.DEBUG)){
                logger.debug("Creating Action Sequence Table:" + sql);
            }
            // The CREATE TABLE runs at once, not in the batch, because the index statements
            // batched below need the table to exist already.
            stmt.execute(sql);

            // index on fcreatedtime
            builder = new StringBuilder();
            String indexName = triggerInfo
                    .getIndex("FCREATEDTIME");
            // When no name is recorded for this index, one is generated from the table name with
            // suffix "1". A name longer than 11 characters first loses its first 11 characters:
            // for example, a 20-character name keeps its last 9. The result is stored back so
            // later lookups return the same name.
            if (StringUtil.isNullOrEmpty(indexName)) { // auto generate
                String tbName4Short = tableName;
                if(tableName.length() > 11){
                    tbName4Short = tableName.substring(11); // drop the first 11 characters
                }
                indexName = TriggerNamingHelper.getIndexName(tbName4Short,
                        "1");
                triggerInfo.addIndex("FCREATEDTIME", indexName);
            }

            builder.append("CREATE  INDEX ").append(indexName).append(" ON ");
            builder.append(tableName).append(" (").append(
                    "FCREATEDTIME").append(")");
            stmt.addBatch(builder.toString());

            // index on fstatus
            builder = new StringBuilder();
            indexName = triggerInfo
                    .getIndex("FSTATUS");
            // This uses the same shortening rule as the FCREATEDTIME index, with suffix "2", so
            // the two generated names differ even though they come from the same shortened table
            // name.
            if (StringUtil.isNullOrEmpty(indexName)) { // auto generate
                String tbName4Short = tableName;
                if(tableName.length() > 11){
                    tbName4Short = tableName.substring(11); // drop the first 11 characters
                }
                indexName = TriggerNamingHelper.getIndexName(
                        tbName4Short, "2");
                triggerInfo.addIndex("FSTATUS", indexName);
            }

            builder.append("CREATE  INDEX ").append(indexName).append(" ON ");
            builder.append(tableName).append(" (").append(
                    "FSTATUS").append(")");
            stmt.addBatch(builder.toString());

            // Both CREATE INDEX statements run here as a single batch.
            stmt.executeBatch();

        } catch (SQLException e) {
            // The error is logged and rethrown unchanged, and the finally block closes the
            // statement on both paths.
            logger.error("Failed to createActionSequenceTable", e);
            throw e;
        } finally {
            JDBCUtil.close(stmt);
        }
    }

    @Override
    protected void createBackupTable(Connection conn,
                                     TriggerItemInfo itemInfo)
                                        throws SQLException {
        createTable(conn, itemInfo, TriggerNamingHelper.getBackupTableName(itemInfo));
    }

    /**
     * The order matters. The metadata query needs the table created first, and the system columns
     * are added after the auto-increment replacement. The indexes come last because they refer to
     * the system columns.
     */
    private void createTable(Connection conn,TriggerItemInfo itemInfo,
        String tableName) throws SQLException {
        Statement stmt = null;
        ResultSet rs = null;
        // This keyword-processed name is used only in the CREATE INDEX statements. The
        // auto-increment replacement and the index name generation use the raw tableName.
        String newTableName = SQLKeywordUtil.getKeyword(DBType.MYSQL, tableName);
        try {
            stmt = conn.createStatement();
            String sql = genCreateTableSQL(itemInfo, tableName);
            if (logger.isLoggable(Level2.DEBUG)){
                logger.debug("Create Delta Table: " + sql);
            }
            stmt.execute(sql);
            //Disable the Auto Increment Column
            sql = genSQL4MetaData(tableName);
            // The metadata is read before the same Statement runs its next SQL; under JDBC,
            // running that next SQL closes this open result set.
            rs = stmt.executeQuery(sql);
            ResultSetMetaData metaData = rs.getMetaData();
            sql = genSQL4disableAutoInc(tableName, getAutoIncFields(metaData));
            if(!StringUtil.isNullOrEmpty(sql))
                stmt.execute(sql);
            /*
             * Add the system columns: fid bigint, faction CHAR(1) not null,
             * fstatus CHAR(1) not null, fupdatetime DATETIME not null,
             * fhandledtime DATETIME
             */
            StringBuilder builder = new StringBuilder(
                    "ALTER TABLE ")
                    .append(SQLKeywordUtil.getKeyword(DBType.MYSQL, tableName));
            // The actual column names come from itemInfo.getSystemColumn, keyed by the
            // FENSALOR_ESB_* constants. MySQL's ADD(...) adds all five columns in one ALTER.
            builder.append(" ADD(").append(
                    itemInfo
                            .getSystemColumn("FENSALOR_ESB_FID"))
                    .append(" bigint,");
            
            builder.append(
                    itemInfo.getSystemColumn("FENSALOR_ESB_FACTION"))
                    .append(" CHAR(1) NOT NULL,");

            builder.append(
                    itemInfo.getSystemColumn("FENSALOR_ESB_FSTATUS"))
                    .append(" CHAR(1) NOT NULL,");

            builder.append(
                    itemInfo
                            .getSystemColumn("FENSALOR_ESB_FUPDATETIME"))
                    .append(" DATETIME not null,");
            builder.append(
                    itemInfo
                            .getSystemColumn("FENSALOR_ESB_FHANDLEDTIME"))
                    .append(" DATETIME )");

            sql = builder.toString();
            if (logger.isLoggable(Level2.DEBUG))
                logger.debug("Alter Delta Table: " + sql);
            stmt.execute(sql);

            builder = new StringBuilder();
            // This lookup key is the plain FENSALOR_ESB_FID constant, while the other three keys
            // append tableName. So the delta and backup tables of one item keep separate recorded
            // names for those three indexes but share a single FID index name.
            String indexName = itemInfo.getIndex("FENSALOR_ESB_FID");
            if (StringUtil.isNullOrEmpty(indexName)) { // auto generate
                indexName = TriggerNamingHelper.getIndexName(tableName, itemInfo
                        .getSystemColumn("FENSALOR_ESB_FID"));
                itemInfo.addIndex("FENSALOR_ESB_FID", indexName);
            }

            builder.append("CREATE INDEX ")
                    .append(indexName).append(" ON ")
                    .append(newTableName).append(
                            " (");
            builder.append(itemInfo.getSystemColumn(
                    "FENSALOR_ESB_FID")).append(")");
            // The four CREATE INDEX statements are queued and then run together by executeBatch at
            // the end.
            stmt.addBatch(builder.toString());

            builder = new StringBuilder();
            indexName = itemInfo
                    .getIndex("FENSALOR_ESB_FSTATUS"+tableName);
            if (StringUtil.isNullOrEmpty(indexName)) { // auto generate
                indexName = TriggerNamingHelper.getIndexName(tableName, itemInfo
                        .getSystemColumn("FENSALOR_ESB_FSTATUS"));
                itemInfo.addIndex("FENSALOR_ESB_FSTATUS"+tableName,
                        indexName);
            }

            builder.append("CREATE INDEX ")
                    .append(indexName).append(" ON ")
                    .append(newTableName).append(
                            " (");
            builder.append(itemInfo.getSystemColumn(
                    "FENSALOR_ESB_FSTATUS")).append(")");
            stmt.addBatch(builder.toString());

            builder = new StringBuilder();
            indexName = itemInfo
                    .getIndex("FENSALOR_ESB_FACTION"+tableName);
            if (StringUtil.isNullOrEmpty(indexName)) { // auto generate
                indexName = TriggerNamingHelper.getIndexName(tableName, itemInfo
                        .getSystemColumn("FENSALOR_ESB_FACTION"));
                itemInfo.addIndex("FENSALOR_ESB_FACTION"+tableName,
                        indexName);
            }

            builder.append("CREATE INDEX ")
                    .append(indexName).append(" ON ")
                    .append(newTableName).append(
                            " (");
            builder.append(itemInfo.getSystemColumn(
                    "FENSALOR_ESB_FACTION")).append(")");
            stmt.addBatch(builder.toString());
            builder = new StringBuilder();
            indexName = itemInfo.getIndex("FENSALOR_ESB_FUPDATETIME"
                    + tableName);

            if (StringUtil.isNullOrEmpty(indexName)) { // auto generate
                indexName = TriggerNamingHelper.getIndexName(tableName, itemInfo
                        .getSystemColumn("FENSALOR_ESB_FUPDATETIME"));
                itemInfo.addIndex("FENSALOR_ESB_FUPDATETIME"
                        + tableName, indexName);
            }

            builder.append("CREATE INDEX ")
                    .append(indexName).append(" ON ")
                    .append(newTableName)
                    .append(" (");
            builder.append(itemInfo.getSystemColumn(
                    "FENSALOR_ESB_FUPDATETIME")).append(")");
            stmt.addBatch(builder.toString());
            stmt.executeBatch();
        } catch (SQLException e) {
            // The error is logged and rethrown. The finally block closes both the result set and
            // the statement, whether or not they were opened.
            logger.error("createDeltaTable", e);
            throw e;
        } finally {
            JDBCUtil.close(rs, stmt);
        }
    }
}
