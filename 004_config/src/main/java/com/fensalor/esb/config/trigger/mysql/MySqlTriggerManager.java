/*
 * Reads a MySQL table's column metadata into its trigger items, then creates or drops each item's
 * insert, update and delete triggers over a JDBC connection. createTriggersIfNecessary takes the
 * item list with its statements from the SQL generator and runs each non-empty one. Stopping and
 * starting simply drop or create the triggers.
 */
package com.fensalor.esb.config.trigger.mysql;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.trigger.TriggerNamingHelper;
import com.fensalor.esb.base.resource.trigger.model.TriggerInfo;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.trigger.ISQLGenerator;
import com.fensalor.esb.config.trigger.TriggerManager;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * desc: MySql的触发器管理实现类
 *
 */
public class MySqlTriggerManager extends TriggerManager {

    private static final Logger logger = Logger.getLogger(MySqlTriggerManager.class.getName());
    private TriggerInfo triggerInfo;
    private ISQLGenerator sqlGenerator;
    private Connection conn;

    /**
     * The same triggerInfo, connection and generator are handed to the superclass and also kept
     * here for this class's own methods.
     */
    public MySqlTriggerManager(TriggerInfo triggerInfo, Connection conn, ISQLGenerator sqlGenerator) {
	super(triggerInfo, conn,sqlGenerator);
	this.triggerInfo = triggerInfo;
	this.conn = conn;
	this.sqlGenerator = sqlGenerator;
    }
    
    /**
     * Fills the item's column types from information_schema.COLUMNS for its table and schema; the
     * generator matches its type sets and comparison categories against these DATA_TYPE names.
     * This method takes its connection from getConnection() rather than the conn field.
     */
    @Override
    protected void prehandle(TriggerItemInfo itemInfo) throws SQLException{
	String sql = "SELECT COLUMN_NAME fieldName, DATA_TYPE typeName,NUMERIC_PRECISION length,NUMERIC_SCALE scale FROM information_schema.COLUMNS WHERE TABLE_NAME = ? AND TABLE_SCHEMA = ?;";
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
	    stmt = getConnection().prepareStatement(sql);
	    stmt.setString(1, itemInfo.getTableName());
	    stmt.setString(2, itemInfo.getSchemaName());
	    rs = stmt.executeQuery();
	    while(rs.next()){
		String colName = rs.getString("fieldName");
		String type = rs.getString("typeName");
		// NUMERIC_PRECISION and NUMERIC_SCALE are NULL for non-numeric columns, and getInt returns
		// 0 for SQL NULL, so such columns get length 0 and scale 0.
		int length = rs.getInt("length");
		int scale = rs.getInt("scale");
		itemInfo.addColumnType(colName,new TriggerItemInfo.ColumnType(type,length,scale));
	    }
	} catch (SQLException e) {
	    throw e;
	} finally {
		// The result set and statement are closed whether the query succeeds or throws.
		JDBCUtil.close(rs, stmt);
	}
    }

    /**
     * 创建触发器（如果需要）
     * 
     * @throws SQLException
     * @throws ESBException 
     */
    @Override
    public void createTriggersIfNecessary() throws SQLException, ESBException {
	// The generator returns the items with their create statements already set; when an item's
	// statement for an operation is null or empty, no trigger of that kind is created.
	List<TriggerItemInfo> itemList = sqlGenerator.genTriggerCreateSQL(triggerInfo);
	for (TriggerItemInfo itemInfo : itemList) {
	    String sql = itemInfo.getSql4CreateInsertTrigger();
	    String schema = itemInfo.getSchemaName();
	    if (!StringUtil.isNullOrEmpty(sql)) {
		if (logger.isLoggable(Level2.DEBUG)) {
		    logger.debug("Create Insert Trigger: " + sql);
		}
		// createDBObjectIfNecessary receives the generator's existence query, the trigger name and
		// the schema along with the create statement.
		JDBCUtil.createDBObjectIfNecessary(conn, sqlGenerator.genQueryTriggerExistSQL(), itemInfo.getInsertTrigerName(),schema, sql);
	    }

	    sql = itemInfo.getSql4CreateUpdateTrigger();
	    if (!StringUtil.isNullOrEmpty(sql)) {
		if (logger.isLoggable(Level2.DEBUG)) {
		    logger.debug("Create Update Trigger: " + sql);
		}
		JDBCUtil.createDBObjectIfNecessary(conn, sqlGenerator.genQueryTriggerExistSQL(), itemInfo.getUpdateTrigerName(), schema,sql);
	    }

	    sql = itemInfo.getSql4CreateDeleteTrigger();
	    if (!StringUtil.isNullOrEmpty(sql)) {
		if (logger.isLoggable(Level2.DEBUG)) {
		    logger.debug("Create Delete Trigger: " + sql);
		}
		JDBCUtil.createDBObjectIfNecessary(conn, sqlGenerator.genQueryTriggerExistSQL(), itemInfo.getDeleteTrigerName(), schema,sql);
	    }
	}
    }

    /**
     * 删除触发器（如果需要）
     */
    @Override
    public void dropTriggersIfNecessary() throws SQLException {
	// Trigger names come from TriggerNamingHelper, and the existence query is built once per item
	// and reused for all three drops.
	for (TriggerItemInfo itemInfo : triggerInfo.getAllTriggerItems()) {
	    String name = TriggerNamingHelper.getInsertTriggerName(itemInfo);
	    String queryTriggerExistSQL = sqlGenerator.genQueryTriggerExistSQL();
	    String dropTriggerSQL = sqlGenerator.genDropTriggerSQL(itemInfo.getSchemaName(), itemInfo.getTableName(), name);
	    String schema= itemInfo.getSchemaName();
	    JDBCUtil.dropDBObjectIfNecessary(conn, queryTriggerExistSQL, name, schema, dropTriggerSQL);

	    name = TriggerNamingHelper.getUpdateTriggerName(itemInfo);
	    dropTriggerSQL = sqlGenerator.genDropTriggerSQL(itemInfo.getSchemaName(), itemInfo.getTableName(), name);
	    JDBCUtil.dropDBObjectIfNecessary(conn, queryTriggerExistSQL, name, schema, dropTriggerSQL);

	    name = TriggerNamingHelper.getDeleteTriggerName(itemInfo);
	    dropTriggerSQL = sqlGenerator.genDropTriggerSQL(itemInfo.getSchemaName(), itemInfo.getTableName(), name);
	    JDBCUtil.dropDBObjectIfNecessary(conn, queryTriggerExistSQL, name, schema,dropTriggerSQL);
	}
    }

    /**
     * 停止触发器
     * 
     * @throws SQLException
     */
    @Override
    public void stopTriggersIfNecessary() throws SQLException {
	// Stopping removes the triggers outright, so a later start has to recreate them from the
	// generated SQL.
	dropTriggersIfNecessary(); 
    }

    /**
     * 开启触发器
     * 
     * @throws SQLException 
     */
    @Override
    public void startTriggersIfNecessary() throws SQLException {
	// An ESBException raised while creating is logged and swallowed, so start returns normally; an
	// SQLException still propagates to the caller.
	try {
	    createTriggersIfNecessary();
	} catch (ESBException e) {
	    logger.error(e.getMessage(), e);
	}
    }

}
