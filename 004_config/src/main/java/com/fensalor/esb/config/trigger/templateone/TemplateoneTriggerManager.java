/*
 * Manages database triggers and their companion procedures for the tables in a TriggerInfo. An
 * ISQLGenerator produces the dialect SQL and JDBCUtil runs it against one Connection. prehandle
 * loads each item's column types through the generator's metadata query. It also caches the
 * generator in a field that the create, drop, stop and start methods later read, so prehandle must
 * run before them. Create and drop handle the insert, update and delete objects of each item in
 * turn, each procedure before its trigger. Stop and start first ask the generator whether the
 * dialect has such a statement, and otherwise fall back to dropping or creating the triggers.
 */
package com.fensalor.esb.config.trigger.templateone;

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
import java.sql.SQLException;
import java.util.List;

public class TemplateoneTriggerManager extends TriggerManager {
	/**
	 * Set only in prehandle, from the superclass's generator. It is null until then, and every
	 * public method below dereferences it.
	 */
	private ISQLGenerator sqlGenerator;
	private Connection conn;
	private TriggerInfo triggerInfo;
	private static final Logger logger = Logger.getLogger(TemplateoneTriggerManager.class.getName());
	
	/**
	 * Keeps its own references to the connection and trigger info, which the methods below use
	 * directly instead of going through the superclass.
	 */
	public TemplateoneTriggerManager(TriggerInfo triggerInfo, Connection conn, ISQLGenerator sqlGenerator) {
		super(triggerInfo, conn, sqlGenerator);
		this.conn = conn;
		this.triggerInfo = triggerInfo;
	}
	
	@Override
	protected void prehandle(TriggerItemInfo itemInfo) throws SQLException {
		this.sqlGenerator = super.getSqlGenerator();

		// The metadata query is used only if the generator supplies a non-empty one. A null
		// generator or an empty query falls through to the superclass's handling. The query is
		// generated again on the next line rather than reused.
		if (sqlGenerator != null && sqlGenerator.genTablefieldtypeSQL().length() > 0) {
			String sql = sqlGenerator.genTablefieldtypeSQL();
			PreparedStatement stmt = null;
			ResultSet rs = null;

			try {

				stmt = this.getConnection().prepareStatement(sql);

				// Parameter 1 is always the table name. Parameter 2 is the schema and is bound
				// only when the item has one, so the generator's query needs two placeholders for
				// schema-qualified tables and one otherwise.
				if (!StringUtil.isNullOrEmpty(itemInfo.getSchemaName())) {
					stmt.setString(1, itemInfo.getTableName());
					stmt.setString(2, itemInfo.getSchemaName());
				} else {
					stmt.setString(1, itemInfo.getTableName());
				}

				rs = stmt.executeQuery();

				// Each row becomes one column entry keyed by the fieldName column, with typeName,
				// length and scale read by those labels. getInt yields 0 when length or scale is
				// SQL NULL.
				while (rs.next()) {
					String colName= rs.getString("fieldName");
					String type = rs.getString("typeName");
					int length = rs.getInt("length");
					int scale = rs.getInt("scale");

					itemInfo.addColumnType(colName, new TriggerItemInfo.ColumnType(type, length, scale));
				}
			} catch (SQLException e) {
				throw e;
			} finally {
				// Closes the result set and statement whether the query succeeded or threw.
				JDBCUtil.close(rs, stmt);
			}
		} else {
			super.prehandle(itemInfo);
		}
	}

	@Override
	public void createTriggersIfNecessary() throws SQLException, ESBException {
		// The generator builds the item list and fills each item's create statements. An empty or
		// null statement means that object is skipped below.
		List<TriggerItemInfo> itemList = sqlGenerator.genTriggerCreateSQL(triggerInfo);
		for (TriggerItemInfo itemInfo : itemList) {
			String sql = itemInfo.getSql4CreateInsertTrigger();
			String procSql=itemInfo.getSql4CreateInsertProcedure();
			//创建insert trigger
			if(!StringUtil.isNullOrEmpty(procSql)) {
				if (logger.isLoggable(Level2.DEBUG)) {
					logger.debug("Create Insert Procedure: " + procSql);
				}
				// Procedure existence is checked by name only, with no schema, while the triggers
				// below are checked against the action-sequence table schema.
				JDBCUtil.createDBObjectIfNecessary(conn, sqlGenerator.genQueryProcedureExistSQL(),NamingHelper4Informix.getInsertProcedureName(itemInfo), procSql);
			}
			if(!StringUtil.isNullOrEmpty(sql)) {
				if (logger.isLoggable(Level2.DEBUG)) {
					logger.debug("Create Insert Trigger: " + sql);
				}
				JDBCUtil.createDBObjectIfNecessary(conn, sqlGenerator.genQueryTriggerExistSQL(),TriggerNamingHelper.getInsertTriggerName(itemInfo),
						triggerInfo.getActionSeqTableSchema(), sql);
			}

			//创建Update trigger
			sql = itemInfo.getSql4CreateUpdateTrigger();
			procSql=itemInfo.getSql4CreateUpdateProcedure();
			if(!StringUtil.isNullOrEmpty(procSql)) {
			if (logger.isLoggable(Level2.DEBUG)) {
				logger.debug("Create Update Procedure: " + procSql);
			}
			JDBCUtil.createDBObjectIfNecessary(conn, sqlGenerator.genQueryProcedureExistSQL(),
					NamingHelper4Informix.getUpdateProcedureName(itemInfo), procSql);
		}
			if(!StringUtil.isNullOrEmpty(sql)) {
				if (logger.isLoggable(Level2.DEBUG)) {
					logger.debug("Create Update Trigger: " + sql);
				}
				// The update trigger is named from the item's own stored name, whereas insert and
				// delete use TriggerNamingHelper.
				JDBCUtil.createDBObjectIfNecessary(conn, sqlGenerator.genQueryTriggerExistSQL(),
						itemInfo.getUpdateTrigerName(), triggerInfo.getActionSeqTableSchema(), sql);
			}


			//创建Delete Trigger
			sql = itemInfo.getSql4CreateDeleteTrigger();
			procSql=itemInfo.getSql4CreateDeleteProcedure();
			if(!StringUtil.isNullOrEmpty(procSql)) {
			if (logger.isLoggable(Level2.DEBUG)) {
				logger.debug("Create Delete Procedure: " + procSql);
			}
			JDBCUtil.createDBObjectIfNecessary(conn, sqlGenerator.genQueryProcedureExistSQL(),NamingHelper4Informix.getDeleteProcedureName(itemInfo), procSql);
		}
			if(!StringUtil.isNullOrEmpty(sql)) {
				if (logger.isLoggable(Level2.DEBUG)){
					logger.debug("Create Delete Trigger: " + sql);
				}
				JDBCUtil.createDBObjectIfNecessary(conn, sqlGenerator.genQueryTriggerExistSQL(), TriggerNamingHelper.getDeleteTriggerName(itemInfo),
						triggerInfo.getActionSeqTableSchema(), sql);
			}
		}
	}

	@Override
	public void dropTriggersIfNecessary() throws SQLException {
		// Iterates every item of the trigger info rather than a generator-built list, and for each
		// kind removes the procedure before the trigger.
		for (TriggerItemInfo itemInfo : triggerInfo.getAllTriggerItems()) {
			String name = TriggerNamingHelper.getInsertTriggerName(itemInfo);
			String procedureName=NamingHelper4Informix.getInsertProcedureName(itemInfo);
			String dropTriggerSQL = sqlGenerator.genDropTriggerSQL(triggerInfo.getActionSeqTableSchema(),
					itemInfo.getTableName(),
					name);
			// The procedure drop statement is generated before the emptiness check, so the
			// generator receives the name even when it is empty. The trigger drop below runs
			// regardless of that check.
			String dropProcedureSQL=sqlGenerator.genDropProcedureSQL(procedureName);
			if(!StringUtil.isNullOrEmpty(procedureName)) {
				JDBCUtil.dropDBObjectIfNecessary(conn, sqlGenerator.genQueryProcedureExistSQL(), procedureName, dropProcedureSQL);
			}
			JDBCUtil.dropDBObjectIfNecessary(conn, sqlGenerator.genQueryTriggerExistSQL(),
					name,
					triggerInfo.getActionSeqTableSchema(),
					dropTriggerSQL);

			name = TriggerNamingHelper.getUpdateTriggerName(itemInfo);
			dropTriggerSQL = sqlGenerator.genDropTriggerSQL(triggerInfo.getActionSeqTableSchema(),
					itemInfo.getTableName(), name);
			procedureName = NamingHelper4Informix.getUpdateProcedureName(itemInfo);
			dropProcedureSQL = sqlGenerator.genDropProcedureSQL(procedureName);
			if (!StringUtil.isNullOrEmpty(procedureName)) {
				JDBCUtil.dropDBObjectIfNecessary(conn, sqlGenerator.genQueryProcedureExistSQL(), procedureName, dropProcedureSQL);
			}
			JDBCUtil.dropDBObjectIfNecessary(conn, sqlGenerator.genQueryTriggerExistSQL(),
					name, triggerInfo.getActionSeqTableSchema(),
					dropTriggerSQL);

			name = TriggerNamingHelper.getDeleteTriggerName(itemInfo);
			dropTriggerSQL = sqlGenerator.genDropTriggerSQL(triggerInfo.getActionSeqTableSchema(),
					itemInfo.getTableName(), name);
			 procedureName=NamingHelper4Informix.getDeleteProcedureName(itemInfo);
			 dropProcedureSQL=sqlGenerator.genDropProcedureSQL(procedureName);
					if(!StringUtil.isNullOrEmpty(procedureName)) {
						JDBCUtil.dropDBObjectIfNecessary(conn, sqlGenerator.genQueryProcedureExistSQL(), procedureName, dropProcedureSQL);
					}
					JDBCUtil.dropDBObjectIfNecessary(conn, sqlGenerator.genQueryTriggerExistSQL(),
							name,
							triggerInfo.getActionSeqTableSchema(),
							dropTriggerSQL);

		}
	}

	@Override
	public void stopTriggersIfNecessary() throws SQLException {
		// Calling the generator with empty schema, table and name probes whether the dialect has a
		// stop statement at all. An empty result means stopping is done by dropping the triggers
		// instead.
		String stopTriggerSQL = sqlGenerator.genStopTriggerSQL("", "", "");
		if (!StringUtil.isNullOrEmpty(stopTriggerSQL)) {
			for (TriggerItemInfo itemInfo : triggerInfo.getAllTriggerItems()) {
				String tableName = itemInfo.getTableName();
				String name = TriggerNamingHelper.getInsertTriggerName(itemInfo);
				String queryTriggerExistSQL = sqlGenerator.genQueryTriggerExistSQL();
				stopTriggerSQL = sqlGenerator.genStopTriggerSQL(triggerInfo.getActionSeqTableSchema(),
						tableName,
						name);

				// Whether to act is decided by the item's stored insert trigger name, but the
				// object addressed is the TriggerNamingHelper name. The stop statement goes
				// through the same existence-checked helper used for drops.
				if (!StringUtil.isNullOrEmpty(itemInfo.getInsertTrigerName())) {
					JDBCUtil.dropDBObjectIfNecessary(conn, queryTriggerExistSQL,
							name,
							triggerInfo.getActionSeqTableSchema(),
							stopTriggerSQL);
					}

				name = TriggerNamingHelper.getUpdateTriggerName(itemInfo);
				stopTriggerSQL = sqlGenerator.genStopTriggerSQL(triggerInfo.getActionSeqTableSchema(),
						tableName, name);
				if (!StringUtil.isNullOrEmpty(itemInfo.getUpdateTrigerName())) {
					JDBCUtil.dropDBObjectIfNecessary(conn, queryTriggerExistSQL, name,
							triggerInfo.getActionSeqTableSchema(),
							stopTriggerSQL);
				}

				name = TriggerNamingHelper.getDeleteTriggerName(itemInfo);
				stopTriggerSQL = sqlGenerator.genStopTriggerSQL(triggerInfo.getActionSeqTableSchema(),
						tableName, name);
				if (!StringUtil.isNullOrEmpty(itemInfo.getDeleteTrigerName())) {
					JDBCUtil.dropDBObjectIfNecessary(conn, queryTriggerExistSQL,
							name,
							triggerInfo.getActionSeqTableSchema(), stopTriggerSQL);
				}
			}
		} else {
			this.dropTriggersIfNecessary();
		}
	}

	@Override
	public void startTriggersIfNecessary() throws SQLException {
		// Same probe as in stopTriggersIfNecessary. An empty start statement means starting is
		// done by recreating the triggers and procedures.
		String startTriggerSQL = sqlGenerator.genStartTriggerSQL("", "", "");

		if (!StringUtil.isNullOrEmpty(startTriggerSQL)) {
			for (TriggerItemInfo itemInfo : triggerInfo.getAllTriggerItems()) {
				String tableName = itemInfo.getTableName();
				String name = TriggerNamingHelper.getInsertTriggerName(itemInfo);
				String queryTriggerExistSQL = sqlGenerator.genQueryTriggerExistSQL();
				startTriggerSQL = sqlGenerator.genStartTriggerSQL(triggerInfo.getActionSeqTableSchema(),
						tableName,
						name);

				// As with stopping, the stored trigger name gates the call, and the start
				// statement runs through the existence-checked drop helper.
				if (!StringUtil.isNullOrEmpty(itemInfo.getInsertTrigerName())) {
					JDBCUtil.dropDBObjectIfNecessary(conn, queryTriggerExistSQL,
							name,
							triggerInfo.getActionSeqTableSchema(),
							startTriggerSQL);
				}

				name = TriggerNamingHelper.getUpdateTriggerName(itemInfo);
				startTriggerSQL = sqlGenerator.genStartTriggerSQL(triggerInfo.getActionSeqTableSchema(),
						tableName,
						name);
				if (!StringUtil.isNullOrEmpty(itemInfo.getUpdateTrigerName())) {
					JDBCUtil.dropDBObjectIfNecessary(conn,queryTriggerExistSQL,name,
							triggerInfo.getActionSeqTableSchema(),startTriggerSQL);
				}

				name = TriggerNamingHelper.getDeleteTriggerName(itemInfo);
				startTriggerSQL = sqlGenerator.genStartTriggerSQL(triggerInfo.getActionSeqTableSchema(),
						tableName,
						name);
				if (!StringUtil.isNullOrEmpty(itemInfo.getDeleteTrigerName())) {
					JDBCUtil.dropDBObjectIfNecessary(conn,
							queryTriggerExistSQL,
							name,
							triggerInfo.getActionSeqTableSchema(),
							startTriggerSQL);
				}
			}
		} else {
			// An ESBException from creation is rethrown as an SQLException that carries only its
			// message, so callers see a single checked exception type.
			try {
				this.createTriggersIfNecessary();
			} catch (ESBException e) {
				throw new SQLException(e.getMessage());
			}
		}
	}
}
