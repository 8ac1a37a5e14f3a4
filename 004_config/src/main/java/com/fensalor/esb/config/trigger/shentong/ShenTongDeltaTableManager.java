/*
 * Builds the bookkeeping objects for trigger-based change capture on a ShenTong database: a shared
 * sequence, an action sequence table and an action post table per TriggerInfo, and for each
 * trigger item a delta table plus, when its backupRecords flag is true, a backup table. All of
 * them live in the TriggerInfo's action sequence schema and are created only when the generator's
 * table-existence query finds no record. Delta and backup tables share one shape: an empty copy of
 * the item's backup columns plus five system columns and four indexes. Index names chosen here are
 * written back into the model objects, so later runs reuse them.
 */
package com.fensalor.esb.config.trigger.shentong;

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

public class ShenTongDeltaTableManager extends DeltaTableManager {
	private static final Logger logger = Logger.getLogger(ShenTongDeltaTableManager.class.getName());
	/**
	 * Kept alongside the superclass copy; it supplies the table-existence query and the drop
	 * statements used throughout this class.
	 */
	private ISQLGenerator sqlGenerator;

	public ShenTongDeltaTableManager(ISQLGenerator sqlGenerator) {
		super(sqlGenerator);
		this.sqlGenerator = sqlGenerator;
	}

	@Override
	public void createDeltaTablesIfNecessary(Connection conn, TriggerInfo triggerInfo) throws SQLException {
		// check if action sequence table exist or not
		String seqTableSchema = triggerInfo.getActionSeqTableSchema();
		// Existence queries are bound with the table name first and the schema second. The
		// sequence and post tables belong to the whole TriggerInfo, so they are checked once,
		// before the per-item loop.
		if (!JDBCUtil.isExistRecords(conn, this.sqlGenerator.genQueryTableExistSQL(), new Object[] {
				TriggerNamingHelper.getActionSequenceTableName(triggerInfo), seqTableSchema }))
			createActionSequenceTable(conn, triggerInfo);

		// check if action POST table exist or not
		if (!JDBCUtil.isExistRecords(conn, this.sqlGenerator
				.genQueryTableExistSQL(), new Object[] {
				TriggerNamingHelper.getActionPostTableName(triggerInfo),
				seqTableSchema }))
			createActionPostTable(conn, triggerInfo);

		// The backup table is checked only when the item's backupRecords flag reads true; the
		// delta table is checked for every item.
		for (TriggerItemInfo itemInfo : triggerInfo.getAllTriggerItems()) {
			// check if backup table exist or not
			if (Boolean.valueOf(itemInfo.getBackupRecords()).booleanValue()
					&& !JDBCUtil.isExistRecords(conn, this.sqlGenerator
							.genQueryTableExistSQL(), new Object[] {
							TriggerNamingHelper.getBackupTableName(itemInfo),
							seqTableSchema })) {
				createBackupTable(conn, itemInfo);
			}

			// check if delta table exist or not
			if (!JDBCUtil.isExistRecords(conn, this.sqlGenerator
					.genQueryTableExistSQL(), new Object[] {
					TriggerNamingHelper.getDeltaTableName(itemInfo),
					seqTableSchema })) {
				createDeltaTable(conn, itemInfo);
			}
		}
	}

	@Override
	protected void createActionSequenceTable(Connection conn,
			TriggerInfo triggerInfo) throws SQLException {
		// The sequence name SEQ_FENSALOR_ESB_FID is fixed, so one sequence per schema is shared by
		// every TriggerInfo using that schema.
		createDBSequenceIfNecessary(conn, triggerInfo);

		String tableName = TriggerNamingHelper.getActionSequenceTableName(triggerInfo);

		// calc schema name
		String schema = triggerInfo.getActionSeqTableSchema();
		// For schema ESB and table name SEQ, this yields CREATE TABLE ESB.SEQ(FID numeric PRIMARY
		// KEY, FSCHEMA varchar(32), ..., FHANDLEDTIME TIMESTAMP null). FCREATEDTIME defaults to
		// getdate(), so an insert need not supply it.
		StringBuilder builder = new StringBuilder("CREATE TABLE ").append(schema).append(".").append(tableName).append("(").append(
				"FID").append(" numeric   PRIMARY KEY, ").append("FSCHEMA")
				.append(" varchar(32), ").append("FTABLENAME").append(
						" varchar(32) not null, ").append("FCREATEDTIME")
				.append(" TIMESTAMP DEFAULT (getdate()), ").append("FACTION")
				.append(" char(1) not null, ")
				.append("FSTATUS").append(" char(1) not null, ")
				.append("FHANDLEDTIME").append(" TIMESTAMP   null").append(
						")");

		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			String sql = builder.toString();
			if (logger.isLoggable(Level2.DEBUG))
				logger.debug("Creating Action Sequence Table:" + sql);
			// The table statement runs on its own before the index batch, because both CREATE
			// INDEX statements refer to this table.
			stmt.execute(sql);

			// create index for action sequence table
			builder = new StringBuilder();
			// An index name already recorded on the TriggerInfo under the column key is reused.
			// Otherwise one is derived from the table name with suffix 1 (suffix 2 for FSTATUS
			// below) and stored back, so a later recreation uses the same name.
			String indexName = triggerInfo.getIndex("FCREATEDTIME");
			if (StringUtil.isNullOrEmpty(indexName)) {
				indexName = TriggerNamingHelper.getIndexName(tableName, "1");
				triggerInfo.addIndex("FCREATEDTIME", indexName);
			}

			builder.append("CREATE  INDEX ").append(indexName).append(" ON ")
					.append(schema).append(".").append(tableName).append(
							" (").append("FCREATEDTIME").append(")");

			stmt.addBatch(builder.toString());
			if (logger.isLoggable(Level2.DEBUG))
				logger.debug("Creating Index on Action Sequence Table:"
						+ builder.toString());

			builder = new StringBuilder();
			indexName = triggerInfo.getIndex("FSTATUS");
			if (StringUtil.isNullOrEmpty(indexName)) {
				indexName = TriggerNamingHelper.getIndexName(tableName, "2");
				triggerInfo.addIndex("FSTATUS", indexName);
			}

			builder.append("CREATE INDEX ").append(indexName).append(" ON ").append(schema).append(".").append(tableName).append(
							" (").append("FSTATUS").append(")");

			stmt.addBatch(builder.toString());
			if (logger.isLoggable(Level2.DEBUG))
				logger.debug("Creating Index on Action Sequence Table:"
						+ builder.toString());

			// Both index statements run in one batch on the same Statement; any SQLException is
			// logged and rethrown, and the finally block closes the statement in every case.
			stmt.executeBatch();
		} catch (SQLException e) {
			logger.error("Failed to createActionSequenceTable", e);
			throw e;
		} finally {
			JDBCUtil.close(stmt);
		}
	}

	private void createDBSequenceIfNecessary(Connection conn,
			TriggerInfo triggerInfo) throws SQLException {
		// The lookup reads the sequence privilege view; the sequence name and then the schema are
		// passed, in the order of the SEQ_NAME and SEQ_SCHEM placeholders. The sequence starts at
		// 1.
		String querySql = "SELECT * FROM INFO_SCHEM.V_SYS_SEQUENCE_PRIVILEGES WHERE SEQ_NAME=? AND SEQ_SCHEM=?";
		String createSql = new StringBuilder().append("CREATE SEQUENCE ").append(
				triggerInfo.getActionSeqTableSchema()).append(".").append(
				"SEQ_FENSALOR_ESB_FID").append(" START WITH 1").toString();

		try {
			JDBCUtil.createDBObjectIfNecessary(conn, querySql,
					"SEQ_FENSALOR_ESB_FID", triggerInfo
							.getActionSeqTableSchema(), createSql);
		} catch (SQLException e) {
			logger.error("Failed to create Oracle DB Sequence: SEQ_FENSALOR_ESB_FID", e);
			throw e;
		}
	}

	@Override
	protected void createBackupTable(Connection conn, TriggerItemInfo itemInfo)
			throws SQLException {
		// Backup and delta tables are both built by createTable, so they have the same columns and
		// indexes and differ only in name.
		createTable(conn, itemInfo, TriggerNamingHelper
				.getBackupTableName(itemInfo));
	}

	@Override
	protected void createDeltaTable(Connection conn, TriggerItemInfo itemInfo)
			throws SQLException {
		createTable(conn, itemInfo, TriggerNamingHelper
				.getDeltaTableName(itemInfo));
	}

	@Override
	public void dropDeltaTablesIfNecessary(Connection conn,
			TriggerInfo triggerInfo) throws SQLException {
		// The two per-TriggerInfo tables go first, then each item's tables. The sequence
		// SEQ_FENSALOR_ESB_FID is not dropped, so it stays available to other TriggerInfos sharing
		// the schema.
		String name = TriggerNamingHelper.getActionSequenceTableName(triggerInfo);
		String seqTableSchema = triggerInfo.getActionSeqTableSchema();

		// drop seq table
		JDBCUtil.dropDBObjectIfNecessary(conn, sqlGenerator
				.genQueryTableExistSQL(), name, seqTableSchema, sqlGenerator
				.genDropTableSQL(seqTableSchema, name));

		// drop action post table
		String postname = TriggerNamingHelper.getActionPostTableName(triggerInfo);
		JDBCUtil.dropDBObjectIfNecessary(conn, sqlGenerator
				.genQueryTableExistSQL(), postname, seqTableSchema,
				sqlGenerator.genDropTableSQL(seqTableSchema, postname));

		// 清除所有DeltaTable
		for (TriggerItemInfo itemInfo : triggerInfo.getAllTriggerItems()) {
			// drop Delta Table
			name = TriggerNamingHelper.getDeltaTableName(itemInfo);
			JDBCUtil.dropDBObjectIfNecessary(conn, sqlGenerator
					.genQueryTableExistSQL(), name, seqTableSchema,
					sqlGenerator.genDropTableSQL(seqTableSchema, name));

			// drop backup table
			if (Boolean.valueOf(itemInfo.getBackupRecords()).booleanValue()) {
				name = TriggerNamingHelper.getBackupTableName(itemInfo);
				JDBCUtil.dropDBObjectIfNecessary(conn, sqlGenerator
						.genQueryTableExistSQL(), name, seqTableSchema,
						sqlGenerator.genDropTableSQL(seqTableSchema, name));
			}
		}
	}

	private String genCreateTableSQL(TriggerItemInfo itemInfo, String tableName) {
		// Example: seq schema Q, table name D_T, backup columns [ID, NAME] and source S.T give:
		// create table Q.D_T as select ID,NAME from S.T where 1=0.
		StringBuilder builder = new StringBuilder("create table ").append(
				itemInfo.getContainer().getActionSeqTableSchema()).append(".").append(
				tableName).append(" as select ");

		for (String colName : itemInfo.getBackupColumns()) {
			builder.append(colName).append(",");
		}
		// deleteCharAt strips the comma after the last column, so the item must list at least one
		// backup column for the select list to be valid.
		builder.deleteCharAt(builder.length() - 1);
		builder.append(" from ");

		// Without a schema name the source table is written unqualified and resolves in the
		// connection's current schema.
		if (!StringUtil.isNullOrEmpty(itemInfo.getSchemaName()))
			builder.append(itemInfo.getSchemaName()).append(".");

		builder.append(itemInfo.getTableName());
		// The condition 1=0 matches no row, so the new table takes the columns of the source but
		// none of its data.
		builder.append(" where 1=0");
		return builder.toString();
	}

	private void createTable(Connection conn, TriggerItemInfo itemInfo,
			String tableName) throws SQLException {
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			String sql = genCreateTableSQL(itemInfo, tableName);
			if (logger.isLoggable(Level2.DEBUG))
				logger.debug("Create Delta Table: " + sql);
			// The copy runs at once because the ALTER and the index statements below need the
			// table to exist.
			stmt.execute(sql);

			// 为表添加系统列
			String actionSeqTableSchema = itemInfo.getContainer()
					.getActionSeqTableSchema();
			// Column names come from getSystemColumn under fixed logical keys. The table has no
			// rows yet, so the NOT NULL columns can be added without defaults.
			StringBuilder builder = new StringBuilder("ALTER TABLE ").append(
					actionSeqTableSchema).append(".").append(tableName).append(
					" ADD(").append(
					itemInfo
							.getSystemColumn("FENSALOR_ESB_FID"))
					.append(" numeric,").append(
							itemInfo
									.getSystemColumn("FENSALOR_ESB_FACTION"))
					.append(" CHAR(1) NOT NULL,").append(
							itemInfo
									.getSystemColumn("FENSALOR_ESB_FSTATUS"))
					.append(" CHAR(1) NOT NULL,").append(
							itemInfo
									.getSystemColumn("FENSALOR_ESB_FUPDATETIME"))
					.append(" TIMESTAMP not null,").append(
							itemInfo
									.getSystemColumn("FENSALOR_ESB_FHANDLEDTIME"))
					.append(" TIMESTAMP )");
			sql = builder.toString();
			if (logger.isLoggable(Level2.DEBUG))
				logger.debug("Alter Delta Table: " + sql);
			stmt.execute(sql);

			// create indexes for the table
			builder = new StringBuilder();
			// Index keys join the logical column name with the table name: FENSALOR_ESB_FID plus
			// D_T gives FENSALOR_ESB_FIDD_T. This keeps an item's delta and backup table indexes
			// apart in the same item's map.
			String indexName = itemInfo.getIndex("FENSALOR_ESB_FID"
					+ tableName);
			if (StringUtil.isNullOrEmpty(indexName)) {
				indexName = TriggerNamingHelper.getIndexName(tableName, itemInfo
						.getSystemColumn("FENSALOR_ESB_FID"));
				itemInfo.addIndex("FENSALOR_ESB_FID" + tableName,
						indexName);
			}

			builder.append("CREATE  INDEX ").append(indexName).append(" ON ")
					.append(actionSeqTableSchema).append(".").append(tableName).append(
							" (").append(
							itemInfo
									.getSystemColumn("FENSALOR_ESB_FID")).append(
							")");
			stmt.addBatch(builder.toString());

			builder = new StringBuilder();
			indexName = itemInfo.getIndex("FENSALOR_ESB_FSTATUS"
					+ tableName);
			if (StringUtil.isNullOrEmpty(indexName)) {
				indexName = TriggerNamingHelper.getIndexName(tableName, itemInfo
						.getSystemColumn("FENSALOR_ESB_FSTATUS"));
				itemInfo.addIndex(
						"FENSALOR_ESB_FSTATUS" + tableName,
						indexName);
			}

			builder.append("CREATE  INDEX ").append(indexName).append(" ON ")
					.append(actionSeqTableSchema).append(".").append(tableName).append(
							" (").append(
							itemInfo
									.getSystemColumn("FENSALOR_ESB_FSTATUS")).append(
							")");
			stmt.addBatch(builder.toString());

			builder = new StringBuilder();
			indexName = itemInfo
					.getIndex("FENSALOR_ESB_FUPDATETIME"
							+ tableName);
			if (StringUtil.isNullOrEmpty(indexName)) {
				indexName = TriggerNamingHelper
						.getIndexName(
								tableName,
								itemInfo
										.getSystemColumn("FENSALOR_ESB_FUPDATETIME"));
				itemInfo.addIndex(
						"FENSALOR_ESB_FUPDATETIME"
								+ tableName, indexName);
			}

			builder.append("CREATE  INDEX ").append(indexName).append(" ON ")
					.append(actionSeqTableSchema).append(".").append(tableName).append(
							" (").append(
							itemInfo
									.getSystemColumn("FENSALOR_ESB_FUPDATETIME")).append(
							")");

			stmt.addBatch(builder.toString());

			builder = new StringBuilder();
			indexName = itemInfo.getIndex("FENSALOR_ESB_FACTION"
					+ tableName);
			if (StringUtil.isNullOrEmpty(indexName)) {
				indexName = TriggerNamingHelper.getIndexName(tableName, itemInfo
						.getSystemColumn("FENSALOR_ESB_FACTION"));
				itemInfo.addIndex(
						"FENSALOR_ESB_FACTION" + tableName,
						indexName);
			}

			builder.append("CREATE  INDEX ").append(indexName).append(" ON ")
					.append(actionSeqTableSchema).append(".").append(tableName).append(
							" (").append(
							itemInfo
									.getSystemColumn("FENSALOR_ESB_FACTION")).append(
							")");

			stmt.addBatch(builder.toString());

			// The four index statements (id, status, update time, action) run in one batch; the
			// handled-time column gets no index. Failures are logged with the table name and
			// rethrown, and the statement is closed in every case.
			stmt.executeBatch();
		} catch (SQLException e) {
			logger.error("createDeltaTable" + tableName, e);
			throw e;
		} finally {
			JDBCUtil.close(stmt);
		}
	}
}
