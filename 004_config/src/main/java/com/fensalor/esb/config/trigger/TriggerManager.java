/*
 * Drives the database trigger lifecycle for one TriggerInfo over a JDBC connection supplied by the
 * caller. The constructor first reads the column types of each item's table into that item.
 * createTriggersIfNecessary then asks the ISQLGenerator for per-item create statements and runs
 * each non-empty one through JDBCUtil together with an existence query. The drop, stop and start
 * methods each walk every item and run generator-built statements for the insert, update and
 * delete trigger names that TriggerNamingHelper derives. All methods share the connection and the
 * generator, and this class neither opens nor closes either of them.
 */
package com.fensalor.esb.config.trigger;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.trigger.TriggerNamingHelper;
import com.fensalor.esb.base.resource.trigger.model.TriggerInfo;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.db.sql.SQLKeywordUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * 表示触发器业务处理
 */
public class TriggerManager {
	private final static Logger logger = Logger.getLogger(TriggerManager.class
			.getName());

	/** 触发器对象实例 */
	private TriggerInfo triggerInfo;
	/**
	 * Supplies every database-specific statement used here: trigger creation, the existence check,
	 * and the drop, stop and start statements.
	 */
	private ISQLGenerator sqlGenerator;

	/** 数据库操作连接 */
	private Connection conn;

	/**
	 * 构造TriggerManager对象实例，并预先读取各触发器项对应表的列类型。
	 * 
	 * @param triggerInfo
	 *            触发器对象实例
	 * @param conn
	 *            数据库操作连接
	 * @param sqlGenerator
	 *            触发器语句对象
	 */
	public TriggerManager(TriggerInfo triggerInfo, Connection conn,
			ISQLGenerator sqlGenerator) {
		// This is checked only when assertions are enabled; conn and sqlGenerator are stored
		// without any check.
		assert triggerInfo != null;
		this.triggerInfo = triggerInfo;
		this.conn = conn;
		this.sqlGenerator = sqlGenerator;

		// 读取各表的列类型
		for (TriggerItemInfo itemInfo : triggerInfo.getAllTriggerItems()) {
			try {
				// A failure on one item is logged and the loop moves on, so that item gets no new
				// column types from this pass and construction still succeeds.
				prehandle(itemInfo);
			} catch (SQLException e) {
				logger.error("", e);
			}
		}
	}

	/**
	 * This accessor can be overridden; prehandle reads the connection through it, while the other
	 * methods use the conn field directly.
	 */
	protected Connection getConnection() {
		return conn;
	}

	/**
	 * Fills itemInfo's column types from the result-set metadata of a query that can match no
	 * rows. For schema HR the query is "SELECT * FROM HR." followed by the table name as returned
	 * by SQLKeywordUtil, then " WHERE 1=0 ". The schema and its dot are left out when the schema
	 * is null or empty.
	 */
	protected void prehandle(TriggerItemInfo itemInfo) throws SQLException {
		StringBuilder sqlBuilder = new StringBuilder("SELECT * FROM ");
		if (!StringUtil.isNullOrEmpty(itemInfo.getSchemaName())) {
			sqlBuilder.append(itemInfo.getSchemaName()).append(".");
		}
		// The keyword helper is always called with the Oracle type, whatever database the
		// connection points at.
		sqlBuilder.append(
				SQLKeywordUtil.getKeyword(DBType.ORACLE,
						itemInfo.getTableName())).append(" WHERE 1=0 ");

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = getConnection().prepareStatement(sqlBuilder.toString());
			rs = stmt.executeQuery();

			ResultSetMetaData metaData = rs.getMetaData();
			int columnCount = metaData.getColumnCount();
			// JDBC metadata columns are 1-based, so the loop runs from 1 to columnCount inclusive.
			for (int i = 1; i <= columnCount; i++) {
				String colName = metaData.getColumnName(i);
				String type = metaData.getColumnTypeName(i);
				int precision = metaData.getPrecision(i);
				int scale = metaData.getScale(i);
				int length = metaData.getColumnDisplaySize(i);

				// 精度为0时以显示长度代替
				if (precision == 0) {
					// For example, precision 0 with display size 20 stores precision 20; the scale
					// is kept exactly as the driver reports it.
					precision = length;
				}

				// Entries are keyed by the column name exactly as the driver reports it.
				itemInfo.addColumnType(colName, new TriggerItemInfo.ColumnType(type, precision,
						scale));
			}
		} catch (SQLException e) {
			// The exception is rethrown so that the constructor's per-item handler sees it, and
			// the finally block still runs.
			throw e;
		} finally {
			// Closes the result set and the statement on both success and failure; the connection
			// stays open.
			JDBCUtil.close(rs, stmt);
		}
	}

	/**
	 * 创建业务触发器（如果不存在的话）
	 * 
	 */
	public void createTriggersIfNecessary() throws SQLException, ESBException {
		// Only the items in the list the generator returns are processed, not triggerInfo's items
		// directly. Each item supplies its own create SQL and trigger names.
		List<TriggerItemInfo> itemList = sqlGenerator
				.genTriggerCreateSQL(triggerInfo);

		for (TriggerItemInfo itemInfo : itemList) {
			String sql;

			// 创建Insert Trigger
			sql = itemInfo.getSql4CreateInsertTrigger();
			// A null or empty statement means this trigger kind is skipped for the item.
			if (!StringUtil.isNullOrEmpty(sql)) {
				if (logger.isLoggable(Level2.DEBUG)) {
					logger.debug("Create Insert Trigger: " + sql);
				}

				// Passes the existence query and the item's insert trigger name so that JDBCUtil
				// can decide whether to create the trigger. Any exception it throws leaves the
				// remaining triggers of this call unprocessed.
				JDBCUtil.createDBObjectIfNecessary(conn,
						sqlGenerator.genQueryTriggerExistSQL(),
						itemInfo.getInsertTrigerName(), sql);
			}

			// 创建Update Trigger
			sql = itemInfo.getSql4CreateUpdateTrigger();
			if (!StringUtil.isNullOrEmpty(sql)) {
				if (logger.isLoggable(Level2.DEBUG)) {
					logger.debug("Create Update Trigger: " + sql);
				}

				JDBCUtil.createDBObjectIfNecessary(conn,
						sqlGenerator.genQueryTriggerExistSQL(),
						itemInfo.getUpdateTrigerName(), sql);
			}

			// 创建Delete Trigger
			sql = itemInfo.getSql4CreateDeleteTrigger();
			if (!StringUtil.isNullOrEmpty(sql)) {
				if (logger.isLoggable(Level2.DEBUG)) {
					logger.debug("Create Delete Trigger: " + sql);
				}

				JDBCUtil.createDBObjectIfNecessary(conn,
						sqlGenerator.genQueryTriggerExistSQL(),
						itemInfo.getDeleteTrigerName(), sql);
			}
		}
	}

	/**
	 * 删除集成平台触发器（如果存在的话）
	 * 
	 */
	public void dropTriggersIfNecessary() throws SQLException {
		String queryTriggerExistSQL;
		String dropTriggerSQL;

		// Unlike stop and start, this method checks no item name: all three helper-derived names
		// are passed for every item.
		for (TriggerItemInfo itemInfo : triggerInfo.getAllTriggerItems()) {
			// 删除Insert Trigger
			String name = TriggerNamingHelper.getInsertTriggerName(itemInfo);
			// The existence query is built once per item and reused for the update and delete
			// triggers.
			queryTriggerExistSQL = sqlGenerator.genQueryTriggerExistSQL();
			dropTriggerSQL = sqlGenerator.genDropTriggerSQL(
					itemInfo.getSchemaName(), itemInfo.getTableName(), name);
			JDBCUtil.dropDBObjectIfNecessary(conn, queryTriggerExistSQL, name,
					dropTriggerSQL);

			// 删除Update Trigger
			name = TriggerNamingHelper.getUpdateTriggerName(itemInfo);
			dropTriggerSQL = sqlGenerator.genDropTriggerSQL(
					itemInfo.getSchemaName(), itemInfo.getTableName(), name);
			JDBCUtil.dropDBObjectIfNecessary(conn, queryTriggerExistSQL, name,
					dropTriggerSQL);

			// 删除Delete Trigger
			name = TriggerNamingHelper.getDeleteTriggerName(itemInfo);
			dropTriggerSQL = sqlGenerator.genDropTriggerSQL(
					itemInfo.getSchemaName(), itemInfo.getTableName(), name);
			JDBCUtil.dropDBObjectIfNecessary(conn, queryTriggerExistSQL, name,
					dropTriggerSQL);
		}
	}

	/**
	 * 暂停触发器
	 * 
	 */
	public void stopTriggersIfNecessary() throws SQLException {
		String queryTriggerExistSQL;
		String stopTriggerSQL;

		for (TriggerItemInfo itemInfo : triggerInfo.getAllTriggerItems()) {
			String schemaName = itemInfo.getSchemaName();
			String tableName = itemInfo.getTableName();

			// 暂停Insert Trigger
			String name = TriggerNamingHelper.getInsertTriggerName(itemInfo);
			queryTriggerExistSQL = sqlGenerator.genQueryTriggerExistSQL();
			stopTriggerSQL = sqlGenerator.genStopTriggerSQL(schemaName,
					tableName, name);
			// The statement is built for the helper-derived name, but it runs only when the item's
			// own insert trigger name is non-empty.
			if (!StringUtil.isNullOrEmpty(itemInfo.getInsertTrigerName())) {
				// Runs the stop statement through the same existence-keyed JDBCUtil helper that
				// the drop method uses, keyed by the helper-derived name.
				JDBCUtil.dropDBObjectIfNecessary(conn, queryTriggerExistSQL,
						name, stopTriggerSQL);
			}

			// 暂停Update Trigger
			name = TriggerNamingHelper.getUpdateTriggerName(itemInfo);
			stopTriggerSQL = sqlGenerator.genStopTriggerSQL(schemaName,
					tableName, name);
			if (!StringUtil.isNullOrEmpty(itemInfo.getUpdateTrigerName())) {
				JDBCUtil.dropDBObjectIfNecessary(conn, queryTriggerExistSQL,
						name, stopTriggerSQL);
			}

			// 暂停Delete Trigger
			name = TriggerNamingHelper.getDeleteTriggerName(itemInfo);
			stopTriggerSQL = sqlGenerator.genStopTriggerSQL(schemaName,
					tableName, name);
			if (!StringUtil.isNullOrEmpty(itemInfo.getDeleteTrigerName())) {
				JDBCUtil.dropDBObjectIfNecessary(conn, queryTriggerExistSQL,
						name, stopTriggerSQL);
			}

		}
	}

	/**
	 * 启动触发器
	 * 
	 */
	public void startTriggersIfNecessary() throws SQLException {
		String queryTriggerExistSQL;
		String startTriggerSQL;

		for (TriggerItemInfo itemInfo : triggerInfo.getAllTriggerItems()) {
			String schemaName = itemInfo.getSchemaName();
			String tableName = itemInfo.getTableName();

			// 启动Insert Trigger
			String name = TriggerNamingHelper.getInsertTriggerName(itemInfo);
			queryTriggerExistSQL = sqlGenerator.genQueryTriggerExistSQL();
			startTriggerSQL = sqlGenerator.genStartTriggerSQL(schemaName,
					tableName, name);
			// The same gate as in stopTriggersIfNecessary applies: the item's own trigger name
			// must be non-empty before the start statement runs for the helper-derived name.
			if (!StringUtil.isNullOrEmpty(itemInfo.getInsertTrigerName())) {
				JDBCUtil.dropDBObjectIfNecessary(conn, queryTriggerExistSQL,
						name, startTriggerSQL);
			}

			// 启动Update Trigger
			name = TriggerNamingHelper.getUpdateTriggerName(itemInfo);
			startTriggerSQL = sqlGenerator.genStartTriggerSQL(schemaName,
					tableName, name);
			if (!StringUtil.isNullOrEmpty(itemInfo.getUpdateTrigerName())) {
				JDBCUtil.dropDBObjectIfNecessary(conn, queryTriggerExistSQL,
						name, startTriggerSQL);
			}

			// 启动Delete Trigger
			name = TriggerNamingHelper.getDeleteTriggerName(itemInfo);
			startTriggerSQL = sqlGenerator.genStartTriggerSQL(schemaName,
					tableName, name);
			if (!StringUtil.isNullOrEmpty(itemInfo.getDeleteTrigerName())) {
				JDBCUtil.dropDBObjectIfNecessary(conn, queryTriggerExistSQL,
						name, startTriggerSQL);
			}

		}
	}

	public ISQLGenerator getSqlGenerator() {
		return sqlGenerator;
	}

}
