/*
 * Records column types for each table in a TriggerInfo, then creates, drops, stops or starts the
 * Informix triggers and procedures for each table's insert, update and delete events.
 * createTriggersIfNecessary first runs prehandle on every item, so that the type text is stored on
 * each TriggerItemInfo before the generator builds the create SQL. Every statement goes through a
 * JDBCUtil helper together with an existence query from the generator and a lower-cased object
 * name. The connection and the generator are kept here as fields and are also handed to the
 * superclass.
 */
package com.fensalor.esb.config.trigger.informix;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.trigger.TriggerNamingHelper;
import com.fensalor.esb.base.resource.trigger.model.TriggerInfo;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.trigger.ISQLGenerator;
import com.fensalor.esb.config.trigger.TriggerManager;
import com.fensalor.esb.config.trigger.helper.NamingHelper4Informix;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

public class InformixTriggerManager extends TriggerManager
{
    private static final Logger logger = Logger.getLogger(InformixTriggerManager.class.getName());
    /**
     * Supplies the items that every public method iterates; prehandle adds column types to these
     * same item objects.
     */
    private TriggerInfo triggerInfo;
    /**
     * Held as the Informix subtype so the Informix-only statement generators can be called; the
     * constructor's cast throws ClassCastException for any other ISQLGenerator.
     */
    private InformixSQLGenerator sqlGenerator;
    /**
     * The connection used for every create, drop, stop and start call; prehandle instead queries
     * through the superclass's getConnection().
     */
    private Connection conn;

    public InformixTriggerManager(TriggerInfo triggerInfo, Connection conn, ISQLGenerator sqlGenerator)
    {
        super(triggerInfo, conn, sqlGenerator);
        
        this.triggerInfo = triggerInfo;
        this.conn = conn;
        // The cast happens once here, so a mismatched generator fails at construction rather than
        // during the first trigger operation.
        this.sqlGenerator = (InformixSQLGenerator)sqlGenerator;
    }

    /**
     * Reads column metadata without fetching data: with no schema and table orders, the query is
     * "SELECT * FROM orders WHERE 1=0 ", which returns no rows but a full ResultSetMetaData.
     */
    protected void prehandle(TriggerItemInfo itemInfo) throws SQLException
    {
        StringBuilder sqlBuilder = new StringBuilder("SELECT * FROM ");

        // A null or empty schema leaves the table name unqualified, so it is resolved against the
        // connection's default.
        if (!StringUtil.isNullOrEmpty(itemInfo.getSchemaName())) {
            sqlBuilder.append(itemInfo.getSchemaName()).append(".");
        }
        
        sqlBuilder.append(itemInfo.getTableName()).append(" WHERE 1=0 ");
        
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            stmt = getConnection().prepareStatement(sqlBuilder.toString());
            rs = stmt.executeQuery();

            ResultSetMetaData metaData = rs.getMetaData();
            // JDBC column indexes are 1-based, so the loop runs from 1 to this count inclusive.
            int j = metaData.getColumnCount();

            for (int i = 1; i <= j; i++){
                String colName = metaData.getColumnName(i);
                String type = metaData.getColumnTypeName(i);
                int precision = metaData.getPrecision(i);
                int scale = metaData.getScale(i);
                // Display size is read for every column, but only character types use it.
                int size = metaData.getColumnDisplaySize(i);

                // Character types get their display size appended, for example a type reported as
                // varchar with display size 50 becomes varchar(50); isSpecificType compares the
                // upper-cased name against the constant list.
                if(isSpecificType(Constants4Informix._STRING_TYPES, type)) {
                    // character data types
                    type = type + "(" + size + ")";
                } else if(isSpecificType(Constants4Informix._NUMERIC_TYPES, type)) {
                    // numeric data types
                    if(scale > precision) {
                        // A scale larger than the precision is not put into the type text; for
                        // example precision 5 and scale 8 gives decimal(5).
                        type = type + "(" + precision + ")";
                    } else {
                        // The normal case: precision 10 and scale 2 gives decimal(10,2).
                        type = type + "(" + precision + "," + scale + ")";
                    }
                }

                // Compared case-insensitively against the final type text; a match is recorded as
                // integer, while the reported precision and scale are still kept in the
                // ColumnType.
                if (type.toLowerCase().equals("serial")){
                    type = "integer";
                }

                // Stores the column's type text together with the raw precision and scale on the
                // item, where the SQL generator reads them later.
                itemInfo.addColumnType(colName, new TriggerItemInfo.ColumnType(type, precision, scale));
            }
        } catch (SQLException e) {
            // Rethrows unchanged; the catch exists only alongside the finally block, which closes
            // the result set and statement on both success and failure.
            throw e;
        } finally {
            JDBCUtil.close(rs, stmt);
        }
    }

    public void createTriggersIfNecessary() throws SQLException, ESBException
    {
        // Must finish before genTriggerCreateSQL runs, because the generated procedure and trigger
        // SQL depend on the column types stored here.
        for (TriggerItemInfo itemInfo: triggerInfo.getAllTriggerItems() ) {
            prehandle(itemInfo);
        }

        // Each returned item carries up to three pairs of procedure and trigger SQL strings; a
        // null or empty string means that object is skipped.
        List<TriggerItemInfo> itemList = sqlGenerator.genTriggerCreateSQL(triggerInfo);

        for (TriggerItemInfo itemInfo: itemList) {
            //insert
            String sql = itemInfo.getSql4CreateInsertTrigger();
            // For each event, the procedure is created before its trigger.
            String procSql = itemInfo.getSql4CreateInsertProcedure();

            if (! StringUtil.isNullOrEmpty(procSql)) {
                if (logger.isLoggable(Level2.DEBUG)) {
                    logger.debug("Create Insert Procedure: " + procSql);
                }

                // Besides the SQL, the helper receives the procedure-existence query and the
                // lower-cased procedure name.
                JDBCUtil.createDBObjectIfNecessary(conn,
                        sqlGenerator.genQueryProcedureExistSQL(),
                        NamingHelper4Informix.getInsertProcedureName(itemInfo).toLowerCase(),
                        procSql);
            }

            if (! StringUtil.isNullOrEmpty(sql)) {
                if (logger.isLoggable(Level2.DEBUG)) {
                    logger.debug("Create Insert Trigger: " + sql);
                }

                // The insert trigger name comes from TriggerNamingHelper and is lower-cased before
                // it is passed to the existence check.
                JDBCUtil.createDBObjectIfNecessary(conn,
                        sqlGenerator.genQueryTriggerExistSQL(),
                        TriggerNamingHelper.getInsertTriggerName(itemInfo).toLowerCase(),
                        sql);
            }

            //update
            sql = itemInfo.getSql4CreateUpdateTrigger();
            procSql = itemInfo.getSql4CreateUpdateProcedure();
            
            if (! StringUtil.isNullOrEmpty(procSql)) {
                if (logger.isLoggable(Level2.DEBUG)) {
                    logger.debug("Create Update Procedure: " + procSql);
                }

                JDBCUtil.createDBObjectIfNecessary(conn,
                        sqlGenerator.genQueryProcedureExistSQL(),
                        NamingHelper4Informix.getUpdateProcedureName(itemInfo).toLowerCase(),
                        procSql);
            }

            if (! StringUtil.isNullOrEmpty(sql)) {
                if (logger.isLoggable(Level2.DEBUG)) {
                    logger.debug("Create Update Trigger: " + sql);
                }

                // The update trigger's existence check uses the name stored on the item, not one
                // derived by TriggerNamingHelper as for insert and delete.
                JDBCUtil.createDBObjectIfNecessary(conn,
                        sqlGenerator.genQueryTriggerExistSQL(),
                        itemInfo.getUpdateTrigerName().toLowerCase(),
                        sql);
            }

            //delete
            sql = itemInfo.getSql4CreateDeleteTrigger();
            procSql = itemInfo.getSql4CreateDeleteProcedure();

            if (! StringUtil.isNullOrEmpty(procSql)) {
                if (logger.isLoggable(Level2.DEBUG)) {
                    logger.debug("Create Delete Procedure: " + procSql);
                }

                JDBCUtil.createDBObjectIfNecessary(conn,
                        sqlGenerator.genQueryProcedureExistSQL(),
                        NamingHelper4Informix.getDeleteProcedureName(itemInfo).toLowerCase(),
                        procSql);
            }

            if (! StringUtil.isNullOrEmpty(sql)) {
                if (logger.isLoggable(Level2.DEBUG)) {
                    logger.debug("Create Delete Trigger: " + sql);
                }

                // Same pattern as insert: helper-derived delete trigger name, lower-cased, checked
                // with the trigger-existence query.
                JDBCUtil.createDBObjectIfNecessary(conn,
                        sqlGenerator.genQueryTriggerExistSQL(),
                        TriggerNamingHelper.getDeleteTriggerName(itemInfo).toLowerCase(),
                        sql);
            }
        }
    }
    
    /**
     * For each item and event, drops the procedure first and then the trigger, building the drop
     * SQL from the item's schema, table and lower-cased names.
     */
    public void dropTriggersIfNecessary() throws SQLException {
        for(TriggerItemInfo itemInfo: triggerInfo.getAllTriggerItems()) {
            // drop insert trigger
            String name = TriggerNamingHelper.getInsertTriggerName(itemInfo).toLowerCase();
            String procedureName = NamingHelper4Informix.getInsertProcedureName(itemInfo).toLowerCase();
            // Drop SQL for the trigger needs the owning schema and table as well as the trigger
            // name.
            String dropTriggerSQL = sqlGenerator.genDropTriggerSQL(itemInfo.getSchemaName(), itemInfo.getTableName(), name);
            String dropProcedureSQL = sqlGenerator.genDropProcedureSQL(procedureName);
            
            // Skips the procedure only when its derived name is null or empty; the trigger drop
            // that follows has no such guard.
            if(!StringUtil.isNullOrEmpty(procedureName)) {
                JDBCUtil.dropDBObjectIfNecessary(conn,
                        sqlGenerator.genQueryProcedureExistSQL(),
                        procedureName,
                        dropProcedureSQL);
            }
            
            JDBCUtil.dropDBObjectIfNecessary(conn,
                    sqlGenerator.genQueryTriggerExistSQL(),
                    name,
                    dropTriggerSQL);
            
            // drop update trigger
            name = TriggerNamingHelper.getUpdateTriggerName(itemInfo).toLowerCase();
            // Name and drop SQL are recomputed for the update event, reusing the same locals.
            dropTriggerSQL = sqlGenerator.genDropTriggerSQL(itemInfo.getSchemaName(), itemInfo.getTableName(), name);

            procedureName = NamingHelper4Informix.getUpdateProcedureName(itemInfo).toLowerCase();
            dropProcedureSQL = sqlGenerator.genDropProcedureSQL(procedureName);
            
            if(!StringUtil.isNullOrEmpty(procedureName)) {
                JDBCUtil.dropDBObjectIfNecessary(conn,
                        sqlGenerator.genQueryProcedureExistSQL(),
                        procedureName,
                        dropProcedureSQL);
            }

            JDBCUtil.dropDBObjectIfNecessary(conn,
                    sqlGenerator.genQueryTriggerExistSQL(),
                    name,
                    dropTriggerSQL);
            
            // drop delete trigger
            name = TriggerNamingHelper.getDeleteTriggerName(itemInfo).toLowerCase();
            // Same sequence for the delete event: trigger name, drop SQL, then procedure name and
            // drop SQL.
            dropTriggerSQL = sqlGenerator.genDropTriggerSQL(itemInfo.getSchemaName(), itemInfo.getTableName(), name);
            
            procedureName = NamingHelper4Informix.getDeleteProcedureName(itemInfo).toLowerCase();
            dropProcedureSQL = sqlGenerator.genDropProcedureSQL(procedureName);
            
            if(!StringUtil.isNullOrEmpty(procedureName)) {
                JDBCUtil.dropDBObjectIfNecessary(conn,
                        sqlGenerator.genQueryProcedureExistSQL(),
                        procedureName,
                        dropProcedureSQL);
            }
            
            JDBCUtil.dropDBObjectIfNecessary(conn,
                    sqlGenerator.genQueryTriggerExistSQL(),
                    name,
                    dropTriggerSQL);
        } // end of for	
    }
    
    /**
     * Runs the generator's stop statement for each event's trigger through
     * dropDBObjectIfNecessary, with the trigger-existence query and the lower-cased helper-derived
     * name.
     */
    public void stopTriggersIfNecessary() throws SQLException {
        for(TriggerItemInfo itemInfo: triggerInfo.getAllTriggerItems()) {
            String schemaName = itemInfo.getSchemaName();
            String tableName = itemInfo.getTableName();
            
            // stop insert trigger
            String name = TriggerNamingHelper.getInsertTriggerName(itemInfo).toLowerCase();
            String stopTriggerSQL = sqlGenerator.genStopTriggerSQL(schemaName, tableName, name);
            
            // The guard tests the trigger name stored on the item, while the statement and
            // existence check use the name from TriggerNamingHelper.
            if(!StringUtil.isNullOrEmpty(itemInfo.getInsertTrigerName())) {
                JDBCUtil.dropDBObjectIfNecessary(conn,
                        sqlGenerator.genQueryTriggerExistSQL(),
                        name,
                        stopTriggerSQL);
            }

            // stop update trigger
            name = TriggerNamingHelper.getUpdateTriggerName(itemInfo).toLowerCase();
            // Stop SQL is scoped by schema and table, like the drop SQL.
            stopTriggerSQL = sqlGenerator.genStopTriggerSQL(schemaName, tableName, name);
            
            if(!StringUtil.isNullOrEmpty(itemInfo.getUpdateTrigerName())) {
                JDBCUtil.dropDBObjectIfNecessary(conn,
                        sqlGenerator.genQueryTriggerExistSQL(),
                        name, 
                        stopTriggerSQL);
            }

            // stop delete trigger
            name = TriggerNamingHelper.getDeleteTriggerName(itemInfo).toLowerCase();
            stopTriggerSQL = sqlGenerator.genStopTriggerSQL(schemaName, tableName, name);
            
            // A delete trigger is stopped only when the item has a non-empty stored delete trigger
            // name.
            if(!StringUtil.isNullOrEmpty(itemInfo.getDeleteTrigerName())) {
                JDBCUtil.dropDBObjectIfNecessary(conn,
                        sqlGenerator.genQueryTriggerExistSQL(),
                        name, 
                        stopTriggerSQL);
            }
        }
    }
    
    /**
     * Mirrors stopTriggersIfNecessary but with the generator's start statement, going through the
     * same helper and the same guards for each event.
     */
    public void startTriggersIfNecessary() throws SQLException {
        for(TriggerItemInfo itemInfo: triggerInfo.getAllTriggerItems()) {
            String schemaName = itemInfo.getSchemaName();
            String tableName = itemInfo.getTableName();
            
            // start insert trigger
            String name = TriggerNamingHelper.getInsertTriggerName(itemInfo).toLowerCase();
            String startTriggerSQL = sqlGenerator.genStartTriggerSQL(schemaName, tableName, name);

            // The guard tests the stored insert trigger name; the statement targets the
            // helper-derived lower-case name.
            if(!StringUtil.isNullOrEmpty(itemInfo.getInsertTrigerName())) {
                JDBCUtil.dropDBObjectIfNecessary(conn,
                        sqlGenerator.genQueryTriggerExistSQL(),
                        name,
                        startTriggerSQL);
            }

            // start update trigger
            name = TriggerNamingHelper.getUpdateTriggerName(itemInfo).toLowerCase();
            startTriggerSQL = sqlGenerator.genStartTriggerSQL(schemaName, tableName, name);
            
            if(!StringUtil.isNullOrEmpty(itemInfo.getUpdateTrigerName())) {
                JDBCUtil.dropDBObjectIfNecessary(conn,
                        sqlGenerator.genQueryTriggerExistSQL(),
                        name, 
                        startTriggerSQL);
            }

            // start delete trigger
            name = TriggerNamingHelper.getDeleteTriggerName(itemInfo).toLowerCase();
            startTriggerSQL = sqlGenerator.genStartTriggerSQL(schemaName, tableName, name);
            
            // A delete trigger is started only when the item stores a non-empty delete trigger
            // name.
            if(!StringUtil.isNullOrEmpty(itemInfo.getDeleteTrigerName())) {
                JDBCUtil.dropDBObjectIfNecessary(conn,
                        sqlGenerator.genQueryTriggerExistSQL(),
                        name, 
                        startTriggerSQL);
            }
        }
    }

    /**
     * Returns true when the upper-cased type exactly equals some entry, so list entries must be
     * upper-case to match; for example varchar matches VARCHAR, and an empty array returns false.
     */
    private boolean isSpecificType(String[] types, String type)
    {
        for(String cType: types)  {
            if(cType.equals(type.toUpperCase())) {
                return true;
            }
        }

        return false;
    }
}
