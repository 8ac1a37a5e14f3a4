/*
 * Creates and drops the SQL Server tables behind trigger-based change capture: one action sequence
 * table per trigger, plus a delta table for each trigger item and a backup table for items that
 * keep backups. Delta and backup tables are cloned from the source table's backup columns with
 * SELECT ... INTO ... WHERE 1=0, so they get the columns but no rows. Identity columns are then
 * turned into varchar(36), timestamp columns into datetime, and five system columns and their
 * indexes are added. Index names are looked up on the TriggerInfo or TriggerItemInfo first, and
 * only generated and recorded there when none is stored. SQL errors are logged and rethrown to the
 * caller.
 */
package com.fensalor.esb.config.trigger.mssql;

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

public class MSSqlDeltaTableManager extends DeltaTableManager{

	private final static Logger logger = Logger.getLogger(MSSqlDeltaTableManager.class.getName());
	/**
	 * Kept alongside the copy passed to the superclass, and used to build the existence checks and
	 * DROP statements in dropDeltaTablesIfNecessary.
	 */
	private ISQLGenerator sqlGenerator;
	public MSSqlDeltaTableManager(ISQLGenerator sqlGenerator) {
		super(sqlGenerator);
		this.sqlGenerator = sqlGenerator;
	}

	@Override
	protected void createDeltaTable(Connection conn, TriggerItemInfo itemInfo) throws SQLException {
		// Delta tables share the backup-table creation path and differ only in the name taken from
		// TriggerNamingHelper.
		createTable(conn, itemInfo, TriggerNamingHelper.getDeltaTableName(itemInfo));
	}

	@Override
	public void dropDeltaTablesIfNecessary(Connection conn,
			TriggerInfo triggerInfo) throws SQLException {
		// Drops the action sequence and post tables, then each item's delta table and, where
		// enabled, its backup table. Each drop is handed the table-exists query together with the
		// name, and every DROP uses the action sequence schema.
		String name = TriggerNamingHelper.getActionSequenceTableName(triggerInfo);
		String postname = TriggerNamingHelper.getActionPostTableName(triggerInfo);
		JDBCUtil.dropDBObjectIfNecessary(conn, sqlGenerator.genQueryTableExistSQL(), name,
				sqlGenerator.genDropTableSQL(triggerInfo.getActionSeqTableSchema(), name));
		JDBCUtil.dropDBObjectIfNecessary(conn, sqlGenerator.genQueryTableExistSQL(), postname,
				sqlGenerator.genDropTableSQL(triggerInfo.getActionSeqTableSchema(), postname));
		for(TriggerItemInfo itemInfo : triggerInfo.getAllTriggerItems()) {
			name = TriggerNamingHelper.getDeltaTableName(itemInfo);
			JDBCUtil.dropDBObjectIfNecessary(conn, sqlGenerator.genQueryTableExistSQL(), name,
					sqlGenerator.genDropTableSQL(triggerInfo.getActionSeqTableSchema(), name));
			// Boolean.valueOf is true only for "true" in any letter case, so null or any other
			// text skips the backup table drop.
			if(Boolean.valueOf(itemInfo.getBackupRecords())) {
				name = TriggerNamingHelper.getBackupTableName(itemInfo);
				JDBCUtil.dropDBObjectIfNecessary(conn, sqlGenerator.genQueryTableExistSQL(), name,
						sqlGenerator.genDropTableSQL(triggerInfo.getActionSeqTableSchema(), name));
			}
		}
	}
	

	/**
	 * SELECT ... INTO carries a source IDENTITY column into the new table. Dropping and re-adding
	 * the column removes that property, and the column moves to the end of the table. For the
	 * field ID on s.T this gives "ALTER TABLE s.T DROP COLUMN ID; ALTER TABLE s.T ADD ID
	 * varchar(36);". An empty list yields an empty string, which createTable does not execute.
	 */
	private String genSQL4disableAutoInc(String schema, String deltaTableName,List<String> autoIncFields) throws SQLException {
		StringBuilder sb = new StringBuilder();
		for(String autoIncField : autoIncFields){
			sb.append("ALTER TABLE ").append(schema).append(".").append(deltaTableName)
			  .append(" DROP COLUMN ").append(autoIncField).append("; ALTER TABLE ")
			  .append(schema).append(".").append(deltaTableName).append(" ADD ")
			  .append(autoIncField).append(" varchar(36);");
		}
		return sb.toString();
	}
	
	/**
	 * A SQL Server timestamp column is a rowversion whose values the server generates. Re-adding
	 * the column as datetime, in the same drop-and-add form as genSQL4disableAutoInc, gives the
	 * copy an ordinary column. An empty list returns an empty string.
	 */
	private String transMSSqlTimestampToDatetime(String schema, String deltaTableName,List<String> autoIncFields) throws SQLException {
		StringBuilder sb = new StringBuilder();
		for(String autoIncField : autoIncFields){
			sb.append("ALTER TABLE ").append(schema).append(".").append(deltaTableName)
			  .append(" DROP COLUMN ").append(autoIncField).append("; ALTER TABLE ")
			  .append(schema).append(".").append(deltaTableName).append(" ADD ")
			  .append(autoIncField).append(" datetime;");
		}
		return sb.toString();
	}

	
	/**
	 * JDBC column indexes run from 1 to getColumnCount inclusive. Only the identity flag reported
	 * by the driver decides whether a column is listed.
	 */
	private List<String> getAutoIncFields(ResultSetMetaData metaData,TriggerItemInfo itemInfo) throws SQLException {
		List<String> ret = new ArrayList<String>();
		int size = metaData.getColumnCount(); // ResultSet的列数
		for (int i = 1; i <= size; i++) {
			String columnName = metaData.getColumnName(i);
			if(metaData.isAutoIncrement(i)){
				ret.add(columnName);
			}
		}
		return ret;
	}
	
	private List<String> getTimestampFields(ResultSetMetaData metaData,TriggerItemInfo itemInfo) throws SQLException {
		List<String> ret = new ArrayList<String>();
		int size = metaData.getColumnCount(); // ResultSet的列数
		for (int i = 1; i <= size; i++) {
			String columnName = metaData.getColumnName(i);
			// Compares the driver's type name with "timestamp" without regard to letter case.
			if(metaData.getColumnTypeName(i).equalsIgnoreCase("timestamp")){
				ret.add(columnName);
			}
		}
		return ret;
	}
	
	
	/**
	 * WHERE 1=0 returns no rows but still gives the full column metadata. Only the table name
	 * passes through getKeyword; the schema is appended as given.
	 */
	private String genSQL4MetaData(String schema, String tableName) {
		StringBuilder sb = new StringBuilder("SELECT * FROM ");
		sb.append(schema).append(".").append(SQLKeywordUtil.getKeyword(DBType.MSSQL,tableName))
		  .append(" WHERE 1=0");
		return sb.toString();
	}

	/**
	 * Column names are quoted according to the source data source's DB type, while the target
	 * schema and table use MSSQL rules. With backup columns A and B, sequence schema dbo, target
	 * T_D and source s.T, this produces (quoting left out) "SELECT A,B INTO dbo.T_D FROM s.T WHERE
	 * 1=0".
	 */
	private String genCreateTableSQL(TriggerItemInfo itemInfo,
			String tableName) {
		StringBuilder builder = new StringBuilder("SELECT ");
		String seqTableScheme = itemInfo.getContainer().getActionSeqTableSchema();
		for(String colName : itemInfo.getBackupColumns()){
			colName = SQLKeywordUtil.getKeyword(itemInfo.getContainer().getDataSourceInfo().getDbType(), colName);
			builder.append(colName).append(",");
		}
		// Removes the comma after the last column.
		builder.deleteCharAt(builder.length()-1);
		builder.append(" INTO ").append(SQLKeywordUtil.getKeyword(DBType.MSSQL, seqTableScheme))
			   .append(".").append(SQLKeywordUtil.getKeyword(DBType.MSSQL, tableName)) 
			   .append(" FROM ");
		// Without a source schema the table name is resolved in the connection's default schema.
		if(!StringUtil.isNullOrEmpty(itemInfo.getSchemaName())){
			builder.append(itemInfo.getSchemaName()).append(".");
		}
		builder.append(SQLKeywordUtil.getKeyword(DBType.MSSQL, itemInfo.getTableName()));
		builder.append(" WHERE 1=0");
		return builder.toString();
	}

	@Override
	protected void createActionSequenceTable(Connection conn,TriggerInfo triggerInfo)
			throws SQLException {
		// FID is an identity primary key and FCREATEDTIME defaults to getdate(), so rows only need
		// the schema, table name, action and status. The table is created first; a second execute
		// then creates both indexes.
		String tableName = TriggerNamingHelper.getActionSequenceTableName(triggerInfo);
		StringBuilder builder = new StringBuilder("CREATE TABLE ");
		builder.append(triggerInfo.getActionSeqTableSchema()).append(".").append(tableName)
			   .append("(")
			   .append("FID").append(" bigint IDENTITY(1,1) PRIMARY KEY, ")
			   .append("FSCHEMA").append(" varchar(32), ")
			   .append("FTABLENAME").append(" varchar(32) not null, ")
			   .append("FCREATEDTIME").append(" datetime DEFAULT (getdate()), ")
			   .append("FACTION").append(" char(1) not null, ")
			   .append("FSTATUS").append(" char(1) not null, ")
			   .append("FHANDLEDTIME").append(" datetime ")
			   .append(")");
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			String sql = builder.toString();
			if (logger.isLoggable(Level2.DEBUG)) {
				logger.debug("Creating Action Sequence Table:" + sql);
			}
			stmt.execute(sql);
			builder = new StringBuilder();
			// A stored index name is reused. Otherwise a name is generated from the table name and
			// the suffix "1" ("2" for FSTATUS) and recorded on triggerInfo under the column name.
			String indexName = triggerInfo.getIndex("FCREATEDTIME");
			if(StringUtil.isNullOrEmpty(indexName)){
				indexName = TriggerNamingHelper.getIndexName(tableName, "1");
				triggerInfo.addIndex("FCREATEDTIME", indexName);
			}
			builder.append("CREATE  INDEX ").append(indexName)
			.append(" ON ").append(triggerInfo.getActionSeqTableSchema()).append(".")
			.append(tableName).append(" (").append("FCREATEDTIME").append(")");
			indexName = triggerInfo.getIndex("FSTATUS");
			if(StringUtil.isNullOrEmpty(indexName)){
				indexName = TriggerNamingHelper.getIndexName(tableName, "2");
				triggerInfo.addIndex("FSTATUS", indexName);
			}
			builder.append(";CREATE INDEX ").append(indexName)
			.append(" ON ").append(triggerInfo.getActionSeqTableSchema()).append(".")
			.append(tableName).append(" (").append("FSTATUS").append(")");
			sql = builder.toString();
			if (logger.isLoggable(Level2.DEBUG)) {
				logger.debug("Creating Index in Action Sequence Table:" + sql);
			}
			// Both CREATE INDEX statements go to the server as one ';'-separated batch.
			stmt.execute(sql);
		} catch (SQLException e) {
			// The statement is closed in finally whether or not the error is rethrown.
			logger.error("Failed to createActionSequenceTable", e);
			throw e;
		} finally {
			JDBCUtil.close(stmt);
		}
	}

	@Override
	protected void createBackupTable(Connection conn, TriggerItemInfo itemInfo)
			throws SQLException {
		createTable(conn, itemInfo, TriggerNamingHelper.getBackupTableName(itemInfo));
	}
	
	/**
	 * The order of steps matters. The copy must exist before its metadata can be read, and columns
	 * are replaced before the system columns and indexes are added. The ALTERs run on stmt2
	 * because executing stmt again would close rs, whose metadata is still read after the identity
	 * step.
	 */
	private void createTable(Connection conn,TriggerItemInfo itemInfo,String tableName) throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		Statement stmt2 = null;
		// Delta and backup tables are always created in the trigger's action sequence schema, not
		// the source table's schema.
		String seqTableSchema = itemInfo.getContainer().getActionSeqTableSchema();
		try {
			stmt = conn.createStatement();
			stmt2 = conn.createStatement();
			String sql = genCreateTableSQL(itemInfo, tableName);
			if (logger.isLoggable(Level2.DEBUG)) {
				logger.debug("Create Table: " + tableName + "::" + sql);
			}
			stmt.execute(sql);
			
			//1. disable auto increment.
			sql = genSQL4MetaData(seqTableSchema, tableName);
			// Reads the metadata of the new empty copy, not of the source table.
			rs = stmt.executeQuery(sql);
			ResultSetMetaData metaData = rs.getMetaData();
			sql = genSQL4disableAutoInc(seqTableSchema, tableName, getAutoIncFields(metaData,itemInfo));
			// Skipped when the copy has no identity columns and the script is empty.
			if(!StringUtil.isNullOrEmpty(sql)) {
				stmt2.execute(sql);
			}
			
			//2. transform timestamp to datetime.
			sql = transMSSqlTimestampToDatetime(seqTableSchema, tableName, getTimestampFields(metaData,itemInfo));
			if(!StringUtil.isNullOrEmpty(sql)) {
				stmt2.execute(sql);
			}
			
			// Physical names of the five system columns come from itemInfo.getSystemColumn, keyed
			// by the logical names shown.
			StringBuilder builder = new StringBuilder("ALTER TABLE ");
			builder.append(seqTableSchema).append(".").append(SQLKeywordUtil.getKeyword(DBType.MSSQL, tableName))
			.append(" ADD ").append(itemInfo.getSystemColumn("FENSALOR_ESB_FID")).append(" bigint,")
			.append(itemInfo.getSystemColumn("FENSALOR_ESB_FACTION")).append(" char(1) ,")
			.append(itemInfo.getSystemColumn("FENSALOR_ESB_FSTATUS")).append(" char(1) ,")
			.append(itemInfo.getSystemColumn("FENSALOR_ESB_FUPDATETIME")).append(" datetime ,")
			.append(itemInfo.getSystemColumn("FENSALOR_ESB_FHANDLEDTIME")).append(" datetime ");
			sql = builder.toString();
			if (logger.isLoggable(Level2.DEBUG)) {
				logger.debug("Alter Table: " + tableName + "::" + sql);
			}
			stmt2.execute(sql);
			
			builder = new StringBuilder();
			String newTableName = SQLKeywordUtil.getKeyword(DBType.MSSQL, tableName);
			// The lookup key joins the logical column name with the table name, for example
			// "FENSALOR_ESB_FID" plus "T_D". This keeps separate index entries for an item's delta
			// and backup tables.
			String indexName = itemInfo.getIndex("FENSALOR_ESB_FID" + tableName);
			if(StringUtil.isNullOrEmpty(indexName)) {
				indexName = TriggerNamingHelper.getIndexName(tableName, itemInfo.getSystemColumn("FENSALOR_ESB_FID"));
				itemInfo.addIndex("FENSALOR_ESB_FID" + tableName, indexName);
			}
			builder.append("CREATE  INDEX ").append(indexName)
			.append(" ON ").append(seqTableSchema).append(".")
			.append(newTableName).append("(").append(itemInfo.getSystemColumn("FENSALOR_ESB_FID")).append(")");
			indexName = itemInfo.getIndex("FENSALOR_ESB_FSTATUS" + tableName);
			if(StringUtil.isNullOrEmpty(indexName)) {
				indexName = TriggerNamingHelper.getIndexName(tableName, itemInfo.getSystemColumn("FENSALOR_ESB_FSTATUS"));
				itemInfo.addIndex("FENSALOR_ESB_FSTATUS" + tableName, indexName);
			}
			builder.append(";CREATE  INDEX ").append(indexName)
			.append(" ON ").append(seqTableSchema).append(".")
			.append(newTableName).append("(").append(itemInfo.getSystemColumn("FENSALOR_ESB_FSTATUS")).append(")");
			indexName = itemInfo.getIndex("FENSALOR_ESB_FACTION" + tableName);
			if(StringUtil.isNullOrEmpty(indexName)) {
				indexName = TriggerNamingHelper.getIndexName(tableName, itemInfo.getSystemColumn("FENSALOR_ESB_FACTION"));
				itemInfo.addIndex("FENSALOR_ESB_FACTION" + tableName, indexName);
			}
			builder.append(";CREATE  INDEX ").append(indexName)
			.append(" ON ").append(seqTableSchema).append(".")
			.append(newTableName).append("(").append(itemInfo.getSystemColumn("FENSALOR_ESB_FACTION")).append(")");
			indexName = itemInfo.getIndex("FENSALOR_ESB_FUPDATETIME" + tableName);
			if(StringUtil.isNullOrEmpty(indexName)) {
				indexName = TriggerNamingHelper.getIndexName(tableName, itemInfo.getSystemColumn("FENSALOR_ESB_FUPDATETIME"));
				itemInfo.addIndex("FENSALOR_ESB_FUPDATETIME" + tableName, indexName);
			}
			builder.append(";CREATE  INDEX ").append(indexName)
			.append(" ON ").append(seqTableSchema).append(".")
			.append(newTableName).append("(").append(itemInfo.getSystemColumn("FENSALOR_ESB_FUPDATETIME")).append(")");
			// Runs the four CREATE INDEX statements as one batch. FENSALOR_ESB_FHANDLEDTIME gets
			// no index.
			sql = builder.toString();
			if (logger.isLoggable(Level2.DEBUG)) {
				logger.debug("Create Index on Table: " + tableName + "::" + sql);
			}
			stmt2.execute(sql);
		} catch (SQLException e) {
			// Logs with the table name and rethrows. The finally block closes the result set and
			// both statements.
			logger.error("createTable"+tableName, e);
			throw e;
		} finally {
			JDBCUtil.close(rs, stmt, stmt2);
		}
	}

}
