/*
 * Manages the database objects for template three: it reads column types before generation,
 * creates a procedure and a trigger per action when they are missing, and drops them again.
 * prehandle runs a query that returns no rows, only to read result-set metadata, and stores a
 * declared type for each column on the TriggerItemInfo. createTriggersIfNecessary takes the items
 * returned by the ISQLGenerator and, for insert, update and delete in turn, creates the procedure
 * before the trigger whose SQL names it. dropTriggersIfNecessary walks the items in triggerInfo,
 * rebuilds the same lowercased names, and drops each procedure and then its trigger, but only
 * where an object with that name exists.
 */
package com.fensalor.esb.config.trigger.templatethree;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.trigger.TriggerNamingHelper;
import com.fensalor.esb.base.resource.trigger.model.TriggerInfo;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.trigger.ISQLGenerator;
import com.fensalor.esb.config.trigger.TriggerManager;
import com.fensalor.esb.config.trigger.helper.NamingHelper4Informix;
import com.fensalor.esb.config.trigger.helper.TriggerItemInfoHelper;
import com.fensalor.esb.config.trigger.informix.Constants4Informix;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

public class TemplatethreeTriggerManager extends TriggerManager {

	private ISQLGenerator sqlGenerator;
	private Connection conn;
	private TriggerInfo triggerInfo;

	private static final Logger logger = Logger
			.getLogger(TemplatethreeTriggerManager.class.getName());

	/**
	 * Keeps its own references to the arguments as well as passing them to TriggerManager; the
	 * create and drop methods use these fields.
	 */
	public TemplatethreeTriggerManager(TriggerInfo triggerInfo,
			Connection conn, ISQLGenerator sqlGenerator) {
		super(triggerInfo, conn, sqlGenerator);

		this.conn = conn;
		this.triggerInfo = triggerInfo;
		this.sqlGenerator = sqlGenerator;
	}

	/**
	 * Reads the column list returned by TriggerItemInfoHelper.genColumnsString through JDBC
	 * metadata and records a type string plus the raw precision and scale for each column.
	 */
	@Override
	protected void prehandle(TriggerItemInfo itemInfo) throws SQLException {
		StringBuilder sqlBuilder = new StringBuilder("SELECT ");
		sqlBuilder
				.append(TriggerItemInfoHelper.genColumnsString(itemInfo))
				.append(" FROM ");
		if (!StringUtil.isNullOrEmpty(itemInfo.getSchemaName())) {
			sqlBuilder.append(itemInfo.getSchemaName()).append(".");
		}
		// The condition 1=0 returns no rows, but the statement still describes every selected
		// column.
		sqlBuilder.append(itemInfo.getTableName()).append(" WHERE 1=0 ");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = getConnection().prepareStatement(sqlBuilder.toString());
			rs = stmt.executeQuery();
			ResultSetMetaData metaData = rs.getMetaData();

			int j = metaData.getColumnCount();

			for (int i = 1; i <= j; i++) {
				String colName = metaData.getColumnName(i);

				String type = metaData.getColumnTypeName(i);
				int precision = metaData.getPrecision(i);
				int scale = metaData.getScale(i);
				int size = metaData.getColumnDisplaySize(i);

				// String types get the display size as their length, so VARCHAR with display size
				// 40 becomes "VARCHAR(40)".
				if (isSpecificType(Constants4Informix._STRING_TYPES,type)) {
					type = type + "(" + size + ")";
				} else if (isSpecificType(
						Constants4Informix._NUMERIC_TYPES,type)) {
					// Precision 10 and scale 2 give "(10,2)". When scale exceeds precision, only
					// the precision is written.
					if (scale > precision) {
						type = type + "(" + precision + ")";
					} else {
						type = type + "(" + precision + "," + scale + ")";
					}
				}
				// convert serial to integer
				if (type.toLowerCase().equals("serial")) {
					type = "integer";
				}
				itemInfo.addColumnType(colName,
						new TriggerItemInfo.ColumnType(type, precision, scale));
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			// Closes the result set and statement whether the query succeeded or threw.
			JDBCUtil.close(rs, stmt);
		}
	}

	/**
	 * Items are produced by sqlGenerator.genTriggerCreateSQL, so the SQL on each item comes from
	 * that call, not from earlier state. A null or empty procedure or trigger SQL skips only that
	 * object.
	 */
	@Override
	public void createTriggersIfNecessary() throws SQLException, ESBException {
		List<TriggerItemInfo> itemList = sqlGenerator
				.genTriggerCreateSQL(this.triggerInfo);
		String sql = null;
		String procSql = null;
		for (TriggerItemInfo itemInfo : itemList) {
			// Insert Trigger
			sql = itemInfo.getSql4CreateInsertTrigger();
			procSql = itemInfo.getSql4CreateInsertProcedure();
			// The procedure is created before its trigger because the trigger SQL refers to the
			// procedure by name.
			if (!StringUtil.isNullOrEmpty(procSql)) {
				if (logger.isLoggable(Level2.DEBUG)) {
					logger.debug("Create Insert Procedure: " + procSql);
				}
				JDBCUtil.createDBObjectIfNecessary(conn, sqlGenerator
						.genQueryProcedureExistSQL(),
						NamingHelper4Informix.getInsertProcedureName(
								itemInfo).toLowerCase(), procSql);
			}
			if (!StringUtil.isNullOrEmpty(sql)) {
				if (logger.isLoggable(Level2.DEBUG)) {
					logger.debug("Create Insert Trigger: " + sql);
				}
				JDBCUtil.createDBObjectIfNecessary(conn, sqlGenerator
						.genQueryTriggerExistSQL(),
						TriggerNamingHelper.getInsertTriggerName(itemInfo)
								.toLowerCase(), sql);
			}
			// Update Trigger
			sql = itemInfo.getSql4CreateUpdateTrigger();
			procSql = itemInfo.getSql4CreateUpdateProcedure();
			if (!StringUtil.isNullOrEmpty(procSql)) {
				if (logger.isLoggable(Level2.DEBUG)) {
					logger.debug("Create Update Procedure: " + procSql);
				}
				JDBCUtil.createDBObjectIfNecessary(conn, sqlGenerator
						.genQueryProcedureExistSQL(), NamingHelper4Informix
						.getUpdateProcedureName(itemInfo).toLowerCase(),
						procSql);
			}
			if (!StringUtil.isNullOrEmpty(sql)) {
				if (logger.isLoggable(Level2.DEBUG)) {
					logger.debug("Create Update Trigger: " + sql);
				}
				// The update trigger's name comes from the item's own getter, while insert and
				// delete use TriggerNamingHelper.
				JDBCUtil.createDBObjectIfNecessary(conn, sqlGenerator
						.genQueryTriggerExistSQL(), itemInfo
						.getUpdateTrigerName().toLowerCase(), sql);
			}
			// Delete Trigger
			sql = itemInfo.getSql4CreateDeleteTrigger();
			procSql = itemInfo.getSql4CreateDeleteProcedure();
			if (!StringUtil.isNullOrEmpty(procSql)) {
				if (logger.isLoggable(Level2.DEBUG)) {
					logger.debug("Create Delete Procedure: " + procSql);
				}
				JDBCUtil.createDBObjectIfNecessary(conn, sqlGenerator
						.genQueryProcedureExistSQL(), NamingHelper4Informix
						.getDeleteProcedureName(itemInfo).toLowerCase(),
						procSql);
			}
			if (!StringUtil.isNullOrEmpty(sql)) {
				if (logger.isLoggable(Level2.DEBUG)) {
					logger.debug("Create Delete Trigger: " + sql);
				}
				JDBCUtil.createDBObjectIfNecessary(conn, sqlGenerator
						.genQueryTriggerExistSQL(),
						TriggerNamingHelper.getDeleteTriggerName(itemInfo)
								.toLowerCase(), sql);
			}
		}
	}

	/**
	 * Works from triggerInfo's items, not from a fresh generator run, and derives each name with
	 * the same lowercasing used at creation.
	 */
	@Override
	public void dropTriggersIfNecessary() throws SQLException {

		for (TriggerItemInfo itemInfo : this.triggerInfo.getAllTriggerItems()) {
			// Insert Trigger
			String name = TriggerNamingHelper.getInsertTriggerName(itemInfo)
					.toLowerCase();
			String procedureName = NamingHelper4Informix
					.getInsertProcedureName(itemInfo).toLowerCase();
			String dropTriggerSQL = sqlGenerator.genDropTriggerSQL(itemInfo
					.getSchemaName(), itemInfo.getTableName(), name);
			String dropProcedureSQL = this.sqlGenerator
					.genDropProcedureSQL(procedureName);
			// The procedure is dropped only when its name is non-empty. The trigger drop that
			// follows has no such check.
			if (!StringUtil.isNullOrEmpty(procedureName)) {
				JDBCUtil.dropDBObjectIfNecessary(this.conn, this.sqlGenerator
						.genQueryProcedureExistSQL(), procedureName,
						dropProcedureSQL);
			}
			JDBCUtil.dropDBObjectIfNecessary(this.conn, this.sqlGenerator
					.genQueryTriggerExistSQL(), name, dropTriggerSQL);

			// Update Trigger
			name = TriggerNamingHelper.getUpdateTriggerName(itemInfo)
					.toLowerCase();
			dropTriggerSQL = this.sqlGenerator.genDropTriggerSQL(itemInfo
					.getSchemaName(), itemInfo.getTableName(), name);
			procedureName = NamingHelper4Informix
					.getUpdateProcedureName(itemInfo).toLowerCase();
			dropProcedureSQL = this.sqlGenerator
					.genDropProcedureSQL(procedureName);
			if (!StringUtil.isNullOrEmpty(procedureName)) {
				JDBCUtil.dropDBObjectIfNecessary(this.conn, this.sqlGenerator
						.genQueryProcedureExistSQL(), procedureName,
						dropProcedureSQL);
			}
			JDBCUtil.dropDBObjectIfNecessary(this.conn, this.sqlGenerator
					.genQueryTriggerExistSQL(), name, dropTriggerSQL);

			// Delete Trigger
			name = TriggerNamingHelper.getDeleteTriggerName(itemInfo)
					.toLowerCase();
			dropTriggerSQL = this.sqlGenerator.genDropTriggerSQL(itemInfo
					.getSchemaName(), itemInfo.getTableName(), name);
			procedureName = NamingHelper4Informix
					.getDeleteProcedureName(itemInfo).toLowerCase();
			dropProcedureSQL = this.sqlGenerator
					.genDropProcedureSQL(procedureName);
			if (!StringUtil.isNullOrEmpty(procedureName)) {
				JDBCUtil.dropDBObjectIfNecessary(this.conn, this.sqlGenerator
						.genQueryProcedureExistSQL(), procedureName,
						dropProcedureSQL);
			}
			JDBCUtil.dropDBObjectIfNecessary(this.conn, this.sqlGenerator
					.genQueryTriggerExistSQL(), name, dropTriggerSQL);
		}
	}

	/**
	 * Uppercases type before comparing, so an entry in types matches only if it is written in
	 * upper case. Callers pass the bare metadata type name, before any length suffix is added.
	 */
	private boolean isSpecificType(String[] types, String type) {
		for (String cType : types) {
			if (cType.equals(type.toUpperCase())) {
				return true;
			}
		}
		return false;
	}
}
