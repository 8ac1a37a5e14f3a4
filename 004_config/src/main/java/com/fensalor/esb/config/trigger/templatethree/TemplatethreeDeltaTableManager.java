/*
 * Creates and drops the change-capture tables that a trigger configuration needs, using SQL
 * templates from the ISQLGenerator passed to the constructor. createDeltaTablesIfNecessary looks
 * up each table by its lower-cased name and creates only the missing ones: the action sequence
 * table, the action post table and one delta table per trigger item. dropDeltaTablesIfNecessary
 * removes the same tables in the same order. Delta and backup tables share createTable, which
 * copies the backup columns' definitions from the base table's metadata, runs the extra template
 * statements and then batches four indexes. Generated index names are stored back on the
 * TriggerInfo or TriggerItemInfo, so later runs reuse the same names.
 */
package com.fensalor.esb.config.trigger.templatethree;

import com.fensalor.esb.base.resource.trigger.TriggerNamingHelper;
import com.fensalor.esb.base.resource.trigger.model.TriggerInfo;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.trigger.DeltaTableManager;
import com.fensalor.esb.config.trigger.ISQLGenerator;
import com.fensalor.esb.config.trigger.informix.Constants4Informix;
import com.fensalor.esb.config.trigger.templateone.TemplateoneTriggerGenerator;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class TemplatethreeDeltaTableManager extends DeltaTableManager  {
	private static final Logger logger = Logger
			.getLogger(TemplatethreeDeltaTableManager.class.getName());
	/**
	 * The same generator that is handed to the superclass, kept here to reach template SQL such as
	 * the table-exists query and the extra statements run after a table is created.
	 */
	private ISQLGenerator sqlGenerator;
	
	public TemplatethreeDeltaTableManager(ISQLGenerator sqlGenerator) {
		super(sqlGenerator);
		this.sqlGenerator = sqlGenerator;
	}
	
	@Override
	protected void createDeltaTable(Connection conn, TriggerItemInfo itemInfo)
	throws SQLException {
		createTable(conn, itemInfo, TriggerNamingHelper.getDeltaTableName(itemInfo));
	}
	
	/**
	 * Builds the CREATE TABLE statement for the delta table. The column
	 * definitions are read from the base table's metadata and only the
	 * columns listed in the backup columns are included.
	 *
	 * @param itemInfo the trigger item describing the base table
	 * @return the CREATE TABLE statement
	 * @throws SQLException if the base table's metadata cannot be read
	 */
	private String genCreateInformixTableSQL(TriggerItemInfo itemInfo,String tableName,Statement stmt)
	throws SQLException {
		// Querying with WHERE 1=0 returns no rows but still gives the base table's column
		// metadata, which is all that is read from this result.
		StringBuilder builder = new StringBuilder("SELECT * FROM ");
		builder.append(itemInfo.getSchemaName()).append(".").append(itemInfo.getTableName())
		.append(" WHERE 1=0");
		ResultSetMetaData metaData = stmt.executeQuery(builder.toString()).getMetaData();
		builder=new StringBuilder("CREATE TABLE "+itemInfo.getSchemaName()+"."+
		                     tableName+"(\n");
		try {
			int columnCount = metaData.getColumnCount();
			// JDBC numbers columns from 1, so the loop runs from 1 to columnCount inclusive.
			for(int i=1;i<=columnCount;i++){
			  String colName = metaData.getColumnName(i);
			  // Only columns named in the item's backup columns are copied into the new table; all
			  // other base columns are left out.
			  if(itemInfo.getBackupColumns().contains(colName)){
				  String type = metaData.getColumnTypeName(i);
				  int precision = metaData.getPrecision(i);
				  int scale = metaData.getScale(i);
				  int nullAble = metaData.isNullable(i);
				  int size = metaData.getColumnDisplaySize(i);
				  // Only columnNoNulls adds NOT NULL; nullable columns and columns whose
				  // nullability is unknown get no constraint text.
				  String nullStr = (nullAble==ResultSetMetaData.columnNoNulls)?"NOT NULL":""; 
				  // String types take the display size as their length, so an entry of
				  // _STRING_TYPES with display size 20 becomes TYPE(20); numeric types take
				  // precision and scale; every other type keeps its bare name.
				  if(isSpecificType(Constants4Informix._STRING_TYPES, type))
					  type = type+"("+size+")";
				  else if(isSpecificType(Constants4Informix._NUMERIC_TYPES, type)){
					  // When scale exceeds precision, only the precision is written: precision 10
					  // with scale 12 gives (10), while precision 10 with scale 2 gives (10,2).
					  if(scale>precision)
						  type = type+"("+precision+")";  
					  else
					    type = type+"("+precision+","+scale+")";  
				  }
				  builder.append(colName+" "+type+" "+nullStr+",\n");
			  }	  
			}
			// Every column line ends in a comma followed by a newline, so length-2 is the last
			// comma; removing it leaves only the newline before the closing parenthesis.
			builder.deleteCharAt(builder.length()-2);
			builder.append(")");
		} catch (SQLException e) {
			logger.error("genCreateTableSQL", e);
			throw e;
		}  
		if(logger.isLoggable(Level2.DEBUG))
			logger.debug("Create Delta Table: " + builder.toString());
		return builder.toString();
	}
	@Override
	protected void createActionSequenceTable(Connection conn,TriggerInfo triggerInfo)
	throws SQLException {
		// Runs before the table DDL, so the sequence check and creation are done before any action
		// sequence table statement executes.
		createDBSequenceIfNecessary(conn);
		// Lower-cased to match the name form that the existence checks in
		// createDeltaTablesIfNecessary and dropDeltaTablesIfNecessary use.
		String tableName = TriggerNamingHelper.getActionSequenceTableName(triggerInfo).toLowerCase();
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			// replace inserts the schema and table names as literal text, so a '$' or '\' in
			// them is kept as is.
			String sql = sqlGenerator.genCreateActionsequencetableSQL()
			.replace("#schema",triggerInfo.getActionSeqTableSchema())
			               .replace("#tableName", tableName);
			if (logger.isLoggable(Level2.DEBUG))
				logger.debug("Creating Action Sequence Table:" + sql);
			// The table is created by its own execute call before the index batch, because the
			// batched CREATE INDEX statements need the table to exist.
			stmt.execute(sql);
			// create index
			StringBuilder builder = new StringBuilder();
			String indexName = triggerInfo.getIndex("FCREATEDTIME");
			// An index name already stored on the TriggerInfo is reused; otherwise one is derived
			// and saved under the column key, so later calls produce the same name.
			if(StringUtil.isNullOrEmpty(indexName)){
			  String tbName4Short = tableName;
			  // For names longer than 11 characters, only the text after the first 11 is used; a
			  // 15-character name, for example, gives its last 4 characters.
			  if(tableName.length()>11)
			    tbName4Short = tableName.substring(11);
			  indexName = TriggerNamingHelper.getIndexName(tbName4Short, "1");
			  triggerInfo.addIndex("FCREATEDTIME", indexName);
			}
			builder.append("CREATE  INDEX ").append(indexName)
			.append(" ON ").append(triggerInfo.getActionSeqTableSchema())
			.append(".").append(tableName).append(" (")
			.append("FCREATEDTIME").append(")");
			stmt.addBatch(builder.toString());
			builder = new StringBuilder();
			indexName = triggerInfo.getIndex("FSTATUS");
			if(StringUtil.isNullOrEmpty(indexName)){
			  String tbName4Short = tableName;
			  if(tableName.length()>11)
			    tbName4Short = tableName.substring(11);
			  indexName = TriggerNamingHelper.getIndexName(tbName4Short, "2");
		      triggerInfo.addIndex("FSTATUS", indexName);
			}
			builder.append("CREATE  INDEX ").append(indexName)
			.append(" ON ").append(triggerInfo.getActionSeqTableSchema())
			.append(".").append(tableName).append(" (")
			.append("FSTATUS").append(")");
			stmt.addBatch(builder.toString());
			// Both index statements run together in a single batch.
			stmt.executeBatch();
		} catch (SQLException e) {
			logger.error("Failed to createActionSequenceTable", e);
			throw e;
		} finally {
			// Closes the statement whether the DDL succeeded or threw.
			JDBCUtil.close(stmt);
		}
	 }
	
	private void createDBSequenceIfNecessary(Connection conn)
	    throws SQLException {
		String querySql = sqlGenerator.genQuerySequenceExistSQL();
		String createSql = sqlGenerator.genCreateSequenceSQL("");
		// Nothing happens when the template has no existence query or has an empty create
		// statement, so templates without sequence SQL skip this step.
		if(querySql != null && createSql != null && createSql.length() > 0) {
			try {
				JDBCUtil.createDBObjectIfNecessary(conn, querySql, "SEQ_FENSALOR_ESB_FID".toLowerCase(), createSql);
			} catch (SQLException e) {
				logger.error("Failed to create Oracle DB Sequence: SEQ_FENSALOR_ESB_FID",e);
				throw e;
			}
		}
	}
	
	@Override
	protected void createBackupTable(Connection conn, TriggerItemInfo itemInfo)
	throws SQLException {
		createTable(conn, itemInfo, TriggerNamingHelper.getBackupTableName(itemInfo));
	}
	
	/**
	 * 创建增量表和备份表的共用方法
	 * @param conn 
	 * @param itemInfo
	 * @param tableNames 要创建的表名
	 * @throws SQLException
	 */
	private void createTable(Connection conn, TriggerItemInfo itemInfo,String tableNames)
	throws SQLException {
		Statement stmt = null;
		// Lower-casing keeps the name in the form the existence checks look up, and the
		// lower-cased name also becomes part of every index key below.
		String tableName = tableNames.toLowerCase();
		try {
			stmt = conn.createStatement();
			String sql = "";
			// One Statement first reads the base table's metadata and then executes the DDL, the
			// additional statements and the index batch.
			sql = genCreateInformixTableSQL(itemInfo,tableName,stmt);
			if(logger.isLoggable(Level2.DEBUG)){
			  logger.debug("Create Delta Table: " + sql);
			}
			stmt.execute(sql);
			
			// run the configured additional statements for the new table
			 if((sqlGenerator.genCreatebackuptableaddSQL()!=null)&&(sqlGenerator.genCreatebackuptableaddSQL().length()>0)){
				 String[] addsqls = sqlGenerator.genCreatebackuptableaddSQL().split(";");
				 for (String addsql : addsqls) {
					 sql = TemplateoneTriggerGenerator.replaceSchema(addsql, itemInfo.getSchemaName());
					 sql = sql.replace("#tableName", tableName);
					 if((sql!=null)&&sql.length()>0){
							stmt.execute(sql);
							if(logger.isLoggable(Level2.DEBUG)){
								  logger.debug("Alter Table: "+ tableName +"::"+sql);
							} 
					 }
				 }
			 }
			// create index
			StringBuilder builder = new StringBuilder();
			// Each index key joins the system column key with the table name, so the delta table
			// and the backup table of one item keep separate index names.
			String indexName = itemInfo.getIndex("FENSALOR_ESB_FID"+tableName);
			
			if(StringUtil.isNullOrEmpty(indexName)){
				indexName = TriggerNamingHelper.getIndexName(tableName,
				    itemInfo.getSystemColumn("FENSALOR_ESB_FID"));
				itemInfo.addIndex("FENSALOR_ESB_FID"+tableName, indexName);
			}
			builder.append("CREATE  INDEX ").append(indexName)
			.append(" ON ").append(itemInfo.getSchemaName())
			.append(".").append(tableName).append(" (")
			.append(itemInfo.getSystemColumn("FENSALOR_ESB_FID")).append(")");
			// All four index statements are collected in one batch that runs only after the table
			// and its additional statements exist.
			stmt.addBatch(builder.toString());
			//--建立FSTATUS的索引
			builder = new StringBuilder();
			indexName = itemInfo.getIndex("FENSALOR_ESB_FSTATUS"+tableName);
			if(StringUtil.isNullOrEmpty(indexName)){
				indexName = TriggerNamingHelper.getIndexName(tableName,
						itemInfo.getSystemColumn("FENSALOR_ESB_FSTATUS"));
				itemInfo.addIndex("FENSALOR_ESB_FSTATUS"+tableName, indexName);
			} 
			builder.append("CREATE  INDEX ").append(indexName)
			.append(" ON ").append(itemInfo.getSchemaName())
			.append(".").append(tableName).append(" (")
			.append(itemInfo.getSystemColumn("FENSALOR_ESB_FSTATUS")).append(")");
			stmt.addBatch(builder.toString());
			//--建立FUPDATETIME的索引
			builder = new StringBuilder();
			indexName = itemInfo.getIndex("FENSALOR_ESB_FUPDATETIME"+tableName);
			if(StringUtil.isNullOrEmpty(indexName)){
				indexName = TriggerNamingHelper.getIndexName(tableName,
						itemInfo.getSystemColumn("FENSALOR_ESB_FUPDATETIME"));
				itemInfo.addIndex("FENSALOR_ESB_FUPDATETIME"+tableName, indexName);
			}
			builder.append("CREATE  INDEX ").append(indexName)
			.append(" ON ").append(itemInfo.getSchemaName())
			.append(".").append(tableName).append(" (")
			.append(itemInfo.getSystemColumn("FENSALOR_ESB_FUPDATETIME")).append(")");
			stmt.addBatch(builder.toString());
			//--建立FACTION的索引
			builder = new StringBuilder();
			indexName = itemInfo.getIndex("FENSALOR_ESB_FACTION"+tableName);
			if(StringUtil.isNullOrEmpty(indexName)){
				indexName = TriggerNamingHelper.getIndexName(tableName,
						itemInfo.getSystemColumn("FENSALOR_ESB_FACTION"));
				itemInfo.addIndex("FENSALOR_ESB_FACTION"+tableName, indexName);
			}
			builder.append("CREATE  INDEX ").append(indexName)
			.append(" ON ").append(itemInfo.getSchemaName())
			.append(".").append(tableName).append(" (")
			.append(itemInfo.getSystemColumn("FENSALOR_ESB_FACTION")).append(")");
			stmt.addBatch(builder.toString());
			stmt.executeBatch();
		} catch (SQLException e) {
			logger.error("createDeltaTable"+ tableName, e);
			throw e;
		} finally {
			JDBCUtil.close(stmt);
		}
	}
	@Override
	public void createDeltaTablesIfNecessary(Connection conn,TriggerInfo triggerInfo)
			throws SQLException {
		// Each check passes the lower-cased name as the single parameter of the table-exists
		// query. Tables are created in this order: action sequence table, action post table, then
		// one delta table per trigger item.
		if (!JDBCUtil.isExistRecords(conn, sqlGenerator.genQueryTableExistSQL(),
				new Object[]{TriggerNamingHelper.getActionSequenceTableName(triggerInfo).toLowerCase()})) {
			  createActionSequenceTable(conn,triggerInfo);
		}
		if (!JDBCUtil.isExistRecords(conn, sqlGenerator.genQueryTableExistSQL(),
				new Object[]{TriggerNamingHelper.getActionPostTableName(triggerInfo).toLowerCase()})) {
			createActionPostTable(conn, triggerInfo);
		}
		// Only delta tables are created for each item; backup tables are not created by this
		// method.
		for (TriggerItemInfo itemInfo : triggerInfo.getAllTriggerItems()) {
			if (!JDBCUtil.isExistRecords(conn, sqlGenerator.genQueryTableExistSQL(),
					new Object[]{TriggerNamingHelper.getDeltaTableName(itemInfo).toLowerCase()})) {
			  createDeltaTable(conn, itemInfo);
			}
		}

	}

	@Override
	public void dropDeltaTablesIfNecessary(Connection conn,TriggerInfo triggerInfo)
	throws SQLException {
		//drop action sequence table
		String name = TriggerNamingHelper.getActionSequenceTableName(triggerInfo).toLowerCase();
		// The action sequence and delta tables are dropped with a statement that has no schema and
		// is lower-cased. The post table's statement uses the action sequence schema and keeps the
		// name's case, but its existence check uses the lower-cased name.
		JDBCUtil.dropDBObjectIfNecessary(conn, sqlGenerator
				.genQueryTableExistSQL(), name, sqlGenerator
				.genDropTableSQL(null, name).toLowerCase());
		
		//drop action post table
		String postname = TriggerNamingHelper.getActionPostTableName(triggerInfo);
		JDBCUtil.dropDBObjectIfNecessary(conn, sqlGenerator
				.genQueryTableExistSQL(), postname.toLowerCase(), sqlGenerator
				.genDropTableSQL(triggerInfo.getActionSeqTableSchema(), postname));
		
		//drop delta tables
		for (TriggerItemInfo itemInfo : triggerInfo.getAllTriggerItems()) {
			name = TriggerNamingHelper.getDeltaTableName(itemInfo).toLowerCase();
			JDBCUtil.dropDBObjectIfNecessary(conn, sqlGenerator
					.genQueryTableExistSQL(), name, sqlGenerator
					.genDropTableSQL(null, name).toLowerCase());
		}
	}
	
	/**
	 * Returns true when the upper-cased type exactly equals one entry of types; for example, an
	 * entry VARCHAR matches a type of varchar. The entries themselves are not case-folded.
	 */
	private boolean isSpecificType(String[] types,String type){
		for(String cType:types){
			if(cType.equals(type.toUpperCase()))
				return true;
		}
		return false;
	} 
}
