/*
 * Creates, drops, disables and enables the insert, update and delete database triggers described
 * by one TriggerInfo, over the connection given at construction. Creation takes its statements
 * from the ISQLGenerator's per-item create SQL. Drop, stop and start instead build one statement
 * per trigger kind from names derived by TriggerNamingHelper. Every step goes through JDBCUtil
 * with the generator's trigger-existence query, and each lookup uses the action sequence table
 * schema rather than the watched table's schema.
 */
package com.fensalor.esb.config.trigger.oracle;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.trigger.TriggerNamingHelper;
import com.fensalor.esb.base.resource.trigger.model.TriggerInfo;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.trigger.ISQLGenerator;
import com.fensalor.esb.config.trigger.TriggerConfigManager;
import com.fensalor.esb.config.trigger.TriggerManager;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class OracleTriggerManager extends TriggerManager {
	private static final Logger logger = Logger
			.getLogger(TriggerConfigManager.class.getName());
	/**
	 * These references are kept here as well as handed to TriggerManager; all four operations read
	 * them, so they must be set before any operation runs.
	 */
	private TriggerInfo triggerInfo;
	private ISQLGenerator sqlGenerator;
	private Connection conn;

	public OracleTriggerManager(TriggerInfo triggerInfo, Connection conn,
			ISQLGenerator sqlGenerator) {
		super(triggerInfo, conn, sqlGenerator);
		this.triggerInfo = triggerInfo;
		this.conn = conn;
		this.sqlGenerator = sqlGenerator;
	}

	/**
	 * 根据配置信息，在数据库中创建相关数据库触发器
	 * 
	 * @throws SQLException
	 * @throws ESBException
	 */
	@Override
	public void createTriggersIfNecessary() throws SQLException, ESBException {
		// Each returned item carries up to three create statements; a null or empty statement
		// means that trigger kind is not wanted for the item, and it is skipped.
		List<TriggerItemInfo> itemList = sqlGenerator.genTriggerCreateSQL(triggerInfo);
		for (TriggerItemInfo itemInfo : itemList) {
			String sql = itemInfo.getSql4CreateInsertTrigger();
			if (!StringUtil.isNullOrEmpty(sql)) {
				if (logger.isLoggable(Level2.DEBUG))
					logger.debug("Create Insert Trigger: " + sql);

				// The trigger name, the action sequence schema and the create SQL go to JDBCUtil
				// together with the generator's existence query; the update and delete branches
				// below repeat the same call shape.
				JDBCUtil.createDBObjectIfNecessary(conn, sqlGenerator
						.genQueryTriggerExistSQL(), itemInfo
						.getInsertTrigerName(), this.triggerInfo
						.getActionSeqTableSchema(), sql);
			}

			sql = itemInfo.getSql4CreateUpdateTrigger();
			if (!StringUtil.isNullOrEmpty(sql)) {
				if (logger.isLoggable(Level2.DEBUG))
					logger.debug("Create Update Trigger: " + sql);

				JDBCUtil.createDBObjectIfNecessary(conn, sqlGenerator
						.genQueryTriggerExistSQL(), itemInfo
						.getUpdateTrigerName(), this.triggerInfo
						.getActionSeqTableSchema(), sql);
			}

			sql = itemInfo.getSql4CreateDeleteTrigger();
			if (!StringUtil.isNullOrEmpty(sql)) {
				if (logger.isLoggable(Level2.DEBUG))
					logger.debug("Create Delete Trigger: " + sql);

				JDBCUtil.createDBObjectIfNecessary(conn, sqlGenerator
						.genQueryTriggerExistSQL(), itemInfo
						.getDeleteTrigerName(), this.triggerInfo
						.getActionSeqTableSchema(), sql);

			}
		}
	}

	/**
	 * 如果对应的数据库TRIGGER存在，则删除
	 * 
	 * @throws SQLException
	 */
	@Override
	public void dropTriggersIfNecessary() throws SQLException {
		// Unlike creation, this loop ignores the item's stored trigger names: all three names are
		// rebuilt by TriggerNamingHelper and a drop is attempted for each kind, whether or not
		// that kind was configured.
		for (TriggerItemInfo itemInfo : this.triggerInfo.getAllTriggerItems()) {
			// insert trigger
			String name = TriggerNamingHelper.getInsertTriggerName(itemInfo);
			// The existence query does not depend on the item, so one copy per item serves the
			// insert, update and delete triggers alike.
			String queryTriggerExistSQL = this.sqlGenerator
					.genQueryTriggerExistSQL();
			String dropTriggerSQL = this.sqlGenerator.genDropTriggerSQL(
					this.triggerInfo.getActionSeqTableSchema(), itemInfo
							.getTableName(), name);

			JDBCUtil.dropDBObjectIfNecessary(this.conn, queryTriggerExistSQL,
					name, this.triggerInfo.getActionSeqTableSchema(),
					dropTriggerSQL);

			// update trigger
			name = TriggerNamingHelper.getUpdateTriggerName(itemInfo);
			dropTriggerSQL = this.sqlGenerator.genDropTriggerSQL(
					this.triggerInfo.getActionSeqTableSchema(), itemInfo
							.getTableName(), name);

			JDBCUtil.dropDBObjectIfNecessary(this.conn, queryTriggerExistSQL,
					name, this.triggerInfo.getActionSeqTableSchema(),
					dropTriggerSQL);

			// delete trigger
			name = TriggerNamingHelper.getDeleteTriggerName(itemInfo);
			dropTriggerSQL = this.sqlGenerator.genDropTriggerSQL(
					this.triggerInfo.getActionSeqTableSchema(), itemInfo
							.getTableName(), name);

			JDBCUtil.dropDBObjectIfNecessary(this.conn, queryTriggerExistSQL,
					name, this.triggerInfo.getActionSeqTableSchema(),
					dropTriggerSQL);

		}

	}

	/**
	 * 根据配置信息停用指定的数据库Trigger
	 * 
	 * @throws SQLException
	 */
	@Override
	public void stopTriggersIfNecessary() throws SQLException {
		// Disables triggers by passing the generator's stop statement as the SQL argument of
		// JDBCUtil.dropDBObjectIfNecessary, with the same existence query, name and schema that
		// dropping uses.
		for (TriggerItemInfo itemInfo : this.triggerInfo.getAllTriggerItems()) {
			String tableName = itemInfo.getTableName();
			// insert trigger
			String name = TriggerNamingHelper.getInsertTriggerName(itemInfo);
			String queryTriggerExistSQL = this.sqlGenerator
					.genQueryTriggerExistSQL();
			String stopTriggerSQL = this.sqlGenerator.genStopTriggerSQL(
					this.triggerInfo.getActionSeqTableSchema(), tableName, name);

			// The guard tests the item's stored insert trigger name, but the statement is built
			// from the TriggerNamingHelper name; an item with no stored name is skipped for that
			// kind, and the update and delete kinds follow the same rule.
			if (!StringUtil.isNullOrEmpty(itemInfo.getInsertTrigerName()))
				JDBCUtil.dropDBObjectIfNecessary(this.conn, queryTriggerExistSQL,
						name, this.triggerInfo.getActionSeqTableSchema(),
						stopTriggerSQL);

			// update trigger
			name = TriggerNamingHelper.getUpdateTriggerName(itemInfo);
			stopTriggerSQL = this.sqlGenerator.genStopTriggerSQL(this.triggerInfo
					.getActionSeqTableSchema(), tableName, name);

			if (!StringUtil.isNullOrEmpty(itemInfo.getUpdateTrigerName()))
				JDBCUtil.dropDBObjectIfNecessary(this.conn, queryTriggerExistSQL,
						name, this.triggerInfo.getActionSeqTableSchema(),
						stopTriggerSQL);

			// delete trigger
			name = TriggerNamingHelper.getDeleteTriggerName(itemInfo);
			stopTriggerSQL = this.sqlGenerator.genStopTriggerSQL(this.triggerInfo
					.getActionSeqTableSchema(), tableName, name);

			if (!StringUtil.isNullOrEmpty(itemInfo.getDeleteTrigerName()))
				JDBCUtil.dropDBObjectIfNecessary(this.conn, queryTriggerExistSQL,
						name, this.triggerInfo.getActionSeqTableSchema(),
						stopTriggerSQL);

		}

	}

	/**
	 * 根据配置信息启用指定的数据库Trigger
	 * 
	 * @throws SQLException
	 */
	@Override
	public void startTriggersIfNecessary() throws SQLException {
		// Mirrors stopTriggersIfNecessary with the generator's start statement in place of the
		// stop statement; each of the three kinds runs only when the item stores a name for it.
		for (TriggerItemInfo itemInfo : this.triggerInfo.getAllTriggerItems()) {
			String tableName = itemInfo.getTableName();
			// insert trigger
			String name = TriggerNamingHelper.getInsertTriggerName(itemInfo);
			String queryTriggerExistSQL = this.sqlGenerator
					.genQueryTriggerExistSQL();
			String startTriggerSQL = this.sqlGenerator.genStartTriggerSQL(
					this.triggerInfo.getActionSeqTableSchema(), tableName, name);

			if (!StringUtil.isNullOrEmpty(itemInfo.getInsertTrigerName()))
				JDBCUtil.dropDBObjectIfNecessary(this.conn, queryTriggerExistSQL,
						name, this.triggerInfo.getActionSeqTableSchema(),
						startTriggerSQL);

			// update trigger
			name = TriggerNamingHelper.getUpdateTriggerName(itemInfo);
			startTriggerSQL = this.sqlGenerator.genStartTriggerSQL(this.triggerInfo
					.getActionSeqTableSchema(), tableName, name);

			if (!StringUtil.isNullOrEmpty(itemInfo.getUpdateTrigerName()))
				JDBCUtil.dropDBObjectIfNecessary(this.conn, queryTriggerExistSQL,
						name, this.triggerInfo.getActionSeqTableSchema(),
						startTriggerSQL);

			// delete trigger
			name = TriggerNamingHelper.getDeleteTriggerName(itemInfo);
			startTriggerSQL = this.sqlGenerator.genStartTriggerSQL(this.triggerInfo
					.getActionSeqTableSchema(), tableName, name);

			if (!StringUtil.isNullOrEmpty(itemInfo.getDeleteTrigerName()))
				JDBCUtil.dropDBObjectIfNecessary(this.conn, queryTriggerExistSQL,
						name, this.triggerInfo.getActionSeqTableSchema(),
						startTriggerSQL);

		}

	}

}
