/*
 * Creates and drops the KingBase ES tables that trigger-based change capture writes to. The tables
 * are an action sequence table (preceded by a database sequence and followed by two indexes), an
 * action post table, a delta table for every trigger item, and a backup table for items whose
 * backup flag is true. Each table is first looked up through the generator's table-exist query and
 * is created only when that query finds no row. Delta and backup tables copy the source table's
 * backup columns, then receive five system columns and four indexes. Index names are read from
 * TriggerInfo or TriggerItemInfo, or generated and stored there when absent, so later calls see
 * the same names.
 */
package com.fensalor.esb.config.trigger.kingbasees;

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
import java.util.Iterator;

public class KingBaseDeltaTableManager extends DeltaTableManager {

	private static final Logger logger = com.fensalor.logging.Logger
			.getLogger(KingBaseDeltaTableManager.class.getName());

	/**
	 * Also passed to the superclass; here it supplies the KingBase existence query and drop
	 * statements.
	 */
	private ISQLGenerator sqlGenerator;

	public KingBaseDeltaTableManager(ISQLGenerator sqlGenerator) {
		super(sqlGenerator);
		this.sqlGenerator = sqlGenerator;
	}

	@Override
	public void createDeltaTablesIfNecessary(Connection conn,
			TriggerInfo triggerInfo) throws SQLException {
		// Every object checked below, including the per-item delta and backup tables, is looked up
		// in this one schema rather than in the source table's schema.
		String seqTableSchema = triggerInfo.getActionSeqTableSchema();

		// The two parameters fill the table-exist query in order: table name first, then schema.
		if (!JDBCUtil.isExistRecords(conn, sqlGenerator.genQueryTableExistSQL(),
				new Object[] {
						TriggerNamingHelper.getActionSequenceTableName(triggerInfo),
                        seqTableSchema})) {
			// Runs only when no row matches, so an existing table is left exactly as it is.
			createActionSequenceTable(conn, triggerInfo);
		}

		if (!JDBCUtil.isExistRecords(conn, sqlGenerator.genQueryTableExistSQL(),
				new Object[] {
						TriggerNamingHelper.getActionPostTableName(triggerInfo),
                        seqTableSchema})) {
			createActionPostTable(conn, triggerInfo);
		}

			Iterator<TriggerItemInfo> items = triggerInfo.getAllTriggerItems()
					.iterator();
			while (items.hasNext()) {
				TriggerItemInfo itemInfo = items.next();

				// A backup table is considered only when the item's backup flag reads as true; the
				// delta table below is checked for every item.
				if (Boolean.valueOf(itemInfo.getBackupRecords())) {
					if (!JDBCUtil.isExistRecords(conn,
							sqlGenerator.genQueryTableExistSQL(),
							new Object[] {
									TriggerNamingHelper.getBackupTableName(itemInfo),
                                    seqTableSchema })) {
						createBackupTable(conn, itemInfo);
					}
				}

				if (!JDBCUtil.isExistRecords(conn,
						sqlGenerator.genQueryTableExistSQL(),
						new Object[] {
								TriggerNamingHelper.getDeltaTableName(itemInfo),
                                seqTableSchema })) {
					createDeltaTable(conn, itemInfo);
				}
			}
	}

	@Override
	protected void createActionSequenceTable(Connection conn,
			TriggerInfo triggerInfo) throws SQLException {
		// The sequence is ensured first, in the same schema as the table.
		createDBSequenceIfNecessary(conn, triggerInfo);

		String tableName = TriggerNamingHelper
				.getActionSequenceTableName(triggerInfo);
		String schema = triggerInfo.getActionSeqTableSchema();

		StringBuilder builder = new StringBuilder();
		// FCREATEDTIME defaults to getdate() at insert time. FHANDLEDTIME is the only timestamp
		// that may stay null.
		builder.append("CREATE TABLE ").append(schema).append(".")
				.append(tableName).append("(")
				.append("FID")
				.append(" numeric   PRIMARY KEY, ")
				.append("FSCHEMA")
				.append(" varchar(32), ")
				.append("FTABLENAME").append(" varchar(32) not null, ")
                .append("FCREATEDTIME").append(" TIMESTAMP DEFAULT (getdate()), ")
				.append("FACTION").append(" char(1) not null, ")
				.append("FSTATUS").append(" char(1) not null, ")
				.append("FHANDLEDTIME").append(" TIMESTAMP   null")
				.append(")");

		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			String sql = builder.toString();
			if (logger.isLoggable(Level2.DEBUG)) {
				logger.debug("Creating Action Sequence Table:" + sql);
			}
			// Executed on its own before the batch, because the index statements need the table to
			// exist.
			stmt.execute(sql);

			builder = new StringBuilder();
			// A stored index name is reused. Otherwise a name is built from the table name with
			// suffix "1" and recorded on triggerInfo, so later work sees the same name.
			String indexName = triggerInfo.getIndex("FCREATEDTIME");
			if (StringUtil.isNullOrEmpty(indexName)) {
				indexName = TriggerNamingHelper.getIndexName(tableName, "1");
				triggerInfo.addIndex("FCREATEDTIME", indexName);
			}

			builder.append("CREATE  INDEX ").append(indexName).append(" ON ")
					.append(schema).append(".").append(tableName).append(" (")
					.append("FCREATEDTIME").append(")");
			// Queued rather than run; both index statements are executed together at the end.
			stmt.addBatch(builder.toString());
			if (logger.isLoggable(Level2.DEBUG)) {
				logger.debug("Creating Index on Action Sequence Table:"
						+ builder.toString());
			}

			builder = new StringBuilder();
			indexName = triggerInfo.getIndex("FSTATUS");
			if (StringUtil.isNullOrEmpty(indexName)) {
				indexName = TriggerNamingHelper.getIndexName(tableName, "2");
				triggerInfo.addIndex("FSTATUS", indexName);
			}
			builder.append("CREATE INDEX ").append(indexName).append(" ON ")
					.append(schema).append(".").append(tableName).append(" (")
					.append("FSTATUS").append(")");
			stmt.addBatch(builder.toString());
			if (logger.isLoggable(Level2.DEBUG)) {
				logger.debug("Creating Index on Action Sequence Table:"
						+ builder.toString());
			}
			// If the batch fails, the table created above remains and the exception is logged and
			// rethrown.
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
		// Matches on both name and schema, so a sequence with this name in another schema does not
		// count.
		String querySql = "SELECT * FROM INFORMATION_SCHEMA.SEQUENCES WHERE SEQUENCE_NAME=? AND SEQUENCE_SCHEMA=?";
		String seqName = "SEQ_FENSALOR_ESB_FID";
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE SEQUENCE ")
				.append(triggerInfo.getActionSeqTableSchema()).append(".")
				.append(seqName).append(" START WITH 1");
		String createSql = builder.toString();
		try {
			// The sequence name and schema fill the query's two placeholders in that order;
			// createSql creates the sequence in the same schema, starting at 1.
			JDBCUtil.createDBObjectIfNecessary(conn, querySql, seqName,
					triggerInfo.getActionSeqTableSchema(), createSql);
		} catch (SQLException e) {
			logger.error("Failed to create Oracle DB Sequence: "
					+ seqName, e);
			throw e;
		}
	}

	@Override
	protected void createBackupTable(Connection conn, TriggerItemInfo itemInfo)
			throws SQLException {
			// Backup and delta tables go through the same builder and differ only in name, so they
			// share one layout.
			createTable(conn, itemInfo,
					TriggerNamingHelper.getBackupTableName(itemInfo));
	}

	@Override
	protected void createDeltaTable(Connection conn, TriggerItemInfo itemInfo)
			throws SQLException {
		createTable(conn, itemInfo,
				TriggerNamingHelper.getDeltaTableName(itemInfo));
	}

	@Override
	public void dropDeltaTablesIfNecessary(Connection conn,
			TriggerInfo triggerInfo) throws SQLException {
		// Drops run in this order: the sequence table, the post table, then each item's delta
		// table followed by its backup table. Every drop uses the action sequence schema.
		String name = TriggerNamingHelper.getActionSequenceTableName(triggerInfo);
		String seqTableSchema = triggerInfo.getActionSeqTableSchema();

		// Receives the existence query, the name and schema that fill it, and the DROP statement
		// built for that same schema and name.
		JDBCUtil.dropDBObjectIfNecessary(conn,
				sqlGenerator.genQueryTableExistSQL(), name, seqTableSchema,
				sqlGenerator.genDropTableSQL(seqTableSchema, name));

		String postname = TriggerNamingHelper.getActionPostTableName(triggerInfo);
		JDBCUtil.dropDBObjectIfNecessary(conn,
				sqlGenerator.genQueryTableExistSQL(), postname,seqTableSchema,
				sqlGenerator.genDropTableSQL(seqTableSchema, postname));

		Iterator<TriggerItemInfo> items = triggerInfo.getAllTriggerItems()
				.iterator();
		while (items.hasNext()) {
			TriggerItemInfo itemInfo = items.next();

			name = TriggerNamingHelper.getDeltaTableName(itemInfo);
			JDBCUtil.dropDBObjectIfNecessary(conn,
					sqlGenerator.genQueryTableExistSQL(), name,seqTableSchema,
					sqlGenerator.genDropTableSQL(seqTableSchema, name));

			// A backup table is dropped only while the item's flag is true.
			if (Boolean.valueOf(itemInfo.getBackupRecords())) {
				name = TriggerNamingHelper.getBackupTableName(itemInfo);
				JDBCUtil.dropDBObjectIfNecessary(conn,
						sqlGenerator.genQueryTableExistSQL(), name,seqTableSchema,
						sqlGenerator.genDropTableSQL(seqTableSchema, name));
			}
		}
	}

	// Copies only the column structure of the source table ("where 1=0" selects no rows).
	private String genCreateTableSQL(TriggerItemInfo itemInfo, String tableName) {
		// With schema ESB, table T_D, columns A and B, and source S.ORDERS this builds "create
		// table ESB.T_D as select A,B from S.ORDERS where 1=0".
		StringBuilder builder = new StringBuilder();
		builder.append("create table ")
				.append(itemInfo.getContainer().getActionSeqTableSchema())
				.append(".").append(tableName).append(" as select ");
		for (String colName : itemInfo.getBackupColumns()) {
			builder.append(colName).append(",");
		}
		// Removes the comma after the last column. With no backup columns, it removes the space
		// that ends " as select " instead.
		builder.deleteCharAt(builder.length() - 1);
		builder.append(" from ");
		// When the item has no schema, the source table name is written unqualified.
		if (!StringUtil.isNullOrEmpty(itemInfo.getSchemaName())) {
			builder.append(itemInfo.getSchemaName()).append(".");
		}
		builder.append(itemInfo.getTableName());
		builder.append(" where 1=0");
		return builder.toString();
	}

	private void createTable(Connection conn, TriggerItemInfo itemInfo,
			String tableName) throws SQLException {
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			String sql = genCreateTableSQL(itemInfo, tableName);

			if (logger.isLoggable(Level2.DEBUG)) {
				logger.debug("Create Delta Table: " + sql);
			}
			// The copied table is created at once, because each ALTER below needs it to exist.
			stmt.execute(sql);

			String actionSeqTableSchema = itemInfo.getContainer().getActionSeqTableSchema();

			// This prefix, "ALTER TABLE schema.table add ", is shared by the five statements
			// below; each statement adds one column.
			StringBuilder builder = new StringBuilder();
			builder.append("ALTER TABLE ").append(actionSeqTableSchema)
					.append(".").append(tableName).append(" add ");

			// The column name comes from the item's system-column mapping for the logical key, so
			// it can differ from the key itself.
			sql = builder.toString()
					+ itemInfo.getSystemColumn("FENSALOR_ESB_FID") + " numeric";
			if (logger.isLoggable(Level2.DEBUG)) {
				logger.debug("Alter Delta Table: " + sql);
			}
			// The ALTERs run one by one. If a later one fails, the table and the columns already
			// added remain.
			stmt.execute(sql);

			sql = builder.toString()
					+ itemInfo.getSystemColumn("FENSALOR_ESB_FACTION")
					+ " CHAR(1) NOT NULL";
			if (logger.isLoggable(Level2.DEBUG)) {
				logger.debug("Alter Delta Table: " + sql);
			}
			stmt.execute(sql);

			sql = builder.toString()
					+ itemInfo.getSystemColumn("FENSALOR_ESB_FSTATUS")
					+ " CHAR(1) NOT NULL";
			if (logger.isLoggable(Level2.DEBUG)) {
				logger.debug("Alter Delta Table: " + sql);
			}
			stmt.execute(sql);

			// The copied table holds no rows, so NOT NULL columns can be added without a default.
			sql = builder.toString()
					+ itemInfo.getSystemColumn("FENSALOR_ESB_FUPDATETIME")
					+ " TIMESTAMP not null";

			if (logger.isLoggable(Level2.DEBUG)) {
				logger.debug("Alter Delta Table: " + sql);
			}
			stmt.execute(sql);

			sql = builder.toString()
					+ itemInfo.getSystemColumn("FENSALOR_ESB_FHANDLEDTIME")
					+ " TIMESTAMP  ";

			if (logger.isLoggable(Level2.DEBUG)) {
				logger.debug("Alter Delta Table: " + sql);
			}
			stmt.execute(sql);

			builder = new StringBuilder();
			// The index key joins the logical column name and the table name. For example,
			// "FENSALOR_ESB_FID" plus "T_D" gives "FENSALOR_ESB_FIDT_D". This lets the delta and
			// backup tables of one item keep separate index names on the same itemInfo.
			String indexName = itemInfo.getIndex("FENSALOR_ESB_FID"
					+ tableName);
			if (StringUtil.isNullOrEmpty(indexName)) {
				// The generated name combines the table name with the actual system column name.
				indexName = TriggerNamingHelper.getIndexName(tableName,
						itemInfo.getSystemColumn("FENSALOR_ESB_FID"));
				itemInfo.addIndex("FENSALOR_ESB_FID" + tableName, indexName);
			}

			builder.append("CREATE  INDEX ").append(indexName).append(" ON ")
					.append(actionSeqTableSchema).append(".").append(tableName).append(" (")
					.append(itemInfo.getSystemColumn("FENSALOR_ESB_FID"))
					.append(")");
			// The four index statements are queued in the order FID, FSTATUS, FUPDATETIME,
			// FACTION, and all run in the single batch at the end.
			stmt.addBatch(builder.toString());

			builder = new StringBuilder();
			indexName = itemInfo.getIndex("FENSALOR_ESB_FSTATUS"
					+ tableName);
			if (StringUtil.isNullOrEmpty(indexName)) {
				indexName = TriggerNamingHelper.getIndexName(tableName,
						itemInfo.getSystemColumn("FENSALOR_ESB_FSTATUS"));
				itemInfo.addIndex("FENSALOR_ESB_FSTATUS" + tableName, indexName);
			}
			builder.append("CREATE  INDEX ").append(indexName).append(" ON ")
					.append(actionSeqTableSchema).append(".").append(tableName).append(" (")
					.append(itemInfo.getSystemColumn("FENSALOR_ESB_FSTATUS"))
					.append(")");
			stmt.addBatch(builder.toString());

			builder = new StringBuilder();
			indexName = itemInfo.getIndex("FENSALOR_ESB_FUPDATETIME"
					+ tableName);
			if (StringUtil.isNullOrEmpty(indexName)) {
				indexName = TriggerNamingHelper.getIndexName(tableName,
						itemInfo.getSystemColumn("FENSALOR_ESB_FUPDATETIME"));
				itemInfo.addIndex("FENSALOR_ESB_FUPDATETIME" + tableName,
						indexName);
			}
			builder.append("CREATE  INDEX ").append(indexName).append(" ON ")
					.append(actionSeqTableSchema).append(".").append(tableName).append(" (")
					.append(itemInfo.getSystemColumn("FENSALOR_ESB_FUPDATETIME"))
					.append(")");
			stmt.addBatch(builder.toString());

			builder = new StringBuilder();
			indexName = itemInfo.getIndex("FENSALOR_ESB_FACTION"
					+ tableName);
			if (StringUtil.isNullOrEmpty(indexName)) {
				indexName = TriggerNamingHelper.getIndexName(tableName,
						itemInfo.getSystemColumn("FENSALOR_ESB_FACTION"));
				itemInfo.addIndex("FENSALOR_ESB_FACTION" + tableName, indexName);
			}

			builder.append("CREATE  INDEX ").append(indexName).append(" ON ")
					.append(actionSeqTableSchema).append(".").append(tableName).append(" (")
					.append(itemInfo.getSystemColumn("FENSALOR_ESB_FACTION"))
					.append(")");
			stmt.addBatch(builder.toString());

			// Any failure up to here is logged with the table name appended to "createDeltaTable"
			// and rethrown. The statement is closed in the finally block.
			stmt.executeBatch();
		} catch (SQLException e) {
			logger.error("createDeltaTable" + tableName, e);
			throw e;
		} finally {
			JDBCUtil.close(stmt);
		}
	}
}
