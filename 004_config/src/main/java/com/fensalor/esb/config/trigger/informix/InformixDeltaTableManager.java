/*
 * Creates and drops the Informix tables that trigger-based change capture works with.
 * createDeltaTablesIfNecessary checks the catalog for each table by its lowercased name and builds
 * only the missing ones: the action sequence table, the action post table, and one delta table per
 * trigger item. Before the action sequence table it ensures that a database sequence and a DUAL
 * table with a row exist. A delta table copies the backed-up columns of its source table, read
 * from the metadata of a zero-row query, and then gains five system columns and four indexes.
 * Index names already recorded in TriggerInfo or TriggerItemInfo are reused; missing ones are
 * generated and stored back there.
 */
package com.fensalor.esb.config.trigger.informix;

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
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class InformixDeltaTableManager extends DeltaTableManager{
	/**
	 * Kept for the catalog-existence and DROP statements used by the create and drop entry points;
	 * the same instance is also handed to the parent.
	 */
	private ISQLGenerator sqlGenerator;
	private static final Logger logger = Logger.getLogger(InformixDeltaTableManager.class.getName());

	public InformixDeltaTableManager(ISQLGenerator sqlGenerator) {
		super(sqlGenerator);
		this.sqlGenerator = sqlGenerator;
	}

	/**
	 * The sequence and DUAL table are ensured first. The table is then created with a direct
	 * execute, and the two index statements are queued in a batch that runs only after CREATE
	 * TABLE has succeeded.
	 */
	@Override
	protected void createActionSequenceTable(Connection conn,TriggerInfo triggerInfo) throws SQLException {
        createDBSequenceIfNecessary(conn);
        createTableDualIfNecessary(conn);
		// Lowercased to match the lowercased name that createDeltaTablesIfNecessary looks up in
		// the catalog.
		String tableName = TriggerNamingHelper.getActionSequenceTableName(triggerInfo).toLowerCase();
		
		StringBuilder builder = new StringBuilder("CREATE TABLE ").append(triggerInfo.getActionSeqTableSchema()).append(".")
			.append(tableName).append("(");
		
        builder.append("FID" ).append(" INTEGER NOT NULL PRIMARY KEY, ");
        builder.append("FSCHEMA").append(" VARCHAR(32) , ");
        builder.append("FTABLENAME").append(" VARCHAR(32) NOT NULL, ");
		builder.append("FCREATEDTIME").append(" DATETIME YEAR TO SECOND NOT NULL, ");
		builder.append("FACTION").append(" VARCHAR(1) NOT NULL, ");
		builder.append("FSTATUS").append(" VARCHAR(1) NOT NULL, ");
		// FSCHEMA and FHANDLEDTIME are the only columns here that allow nulls.
		builder.append("FHANDLEDTIME").append(" DATETIME YEAR TO SECOND ");
		builder.append(")");
		
		Statement stmt = null;
		try{
			stmt = conn.createStatement();
			
			String sql = builder.toString();
			if(logger.isLoggable(Level2.DEBUG)){
				logger.debug("Creating Action Sequence Table:" +sql);
			}
			
			stmt.execute(sql);
			
			
			builder = new StringBuilder();
			// A name already recorded under the key FCREATEDTIME wins; otherwise one is generated
			// and stored back so the same name is found next time.
			String indexName = triggerInfo.getIndex("FCREATEDTIME");
			if(StringUtil.isNullOrEmpty(indexName)){
				String tbName4Short = tableName;
				// Names longer than 11 characters keep only what follows the first 11, e.g.
				// "abcdefghijk_seq" (15 characters) gives "_seq"; shorter names are used whole.
				if(tableName.length() > 11){
					tbName4Short = tableName.substring(11);
				}
				indexName = TriggerNamingHelper.getIndexName(tbName4Short,"1");
				triggerInfo.addIndex("FCREATEDTIME", indexName);
			}

			builder.append("CREATE  INDEX ").append(indexName)
				.append(" ON ").append(triggerInfo.getActionSeqTableSchema()).append(".")
				.append(tableName).append(" (").append("FCREATEDTIME").append(")");
			// Queued, not executed; runs with the FSTATUS index at executeBatch.
			stmt.addBatch(builder.toString());
			
			builder = new StringBuilder();
			indexName = triggerInfo.getIndex("FSTATUS");
			if(StringUtil.isNullOrEmpty(indexName)){
				String tbName4Short = tableName;
				if(tableName.length() > 11){
					tbName4Short = tableName.substring(11);
				}
				indexName = TriggerNamingHelper.getIndexName(tbName4Short,"2");
				triggerInfo.addIndex("FSTATUS", indexName);
			}

			builder.append("CREATE  INDEX ").append(indexName)
				.append(" ON ").append(triggerInfo.getActionSeqTableSchema()).append(".")
				.append(tableName).append(" (").append("FSTATUS").append(")");
			stmt.addBatch(builder.toString());
			
			// A failing statement is logged and rethrown by the catch below; the table created
			// above remains in place.
			stmt.executeBatch();
			
		}catch(SQLException e){
			logger.error("Failed to createActionSequenceTable", e);
			throw e;
		}finally{
			JDBCUtil.close(stmt);
		}
	}
	
	/**
	 * Reads the source table's column metadata, creates the delta table from the backed-up
	 * columns, adds the system columns with one ALTER TABLE, then creates four indexes in one
	 * batch.
	 */
	@Override
	protected void createDeltaTable(Connection conn,TriggerItemInfo itemInfo) throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;		
		
		String tableName = TriggerNamingHelper.getDeltaTableName(itemInfo).toLowerCase();
		try{
			stmt = conn.createStatement();
			// The query returns no rows; it is run only to obtain the source table's column
			// metadata.
			String sql = genSQL4MetaData(itemInfo.getSchemaName(),itemInfo.getTableName());
			rs = stmt.executeQuery(sql);
			
			ResultSetMetaData metaData = rs.getMetaData();
			sql = genCreateTableSQL(itemInfo, metaData);
			stmt.execute(sql);
			
			// The real names of the five system columns come from getSystemColumn under fixed
			// keys; the ESB_FID and ESB_FHANDLEDTIME columns allow nulls, the other three are NOT
			// NULL.
			StringBuilder builder = new StringBuilder("ALTER TABLE ").append(itemInfo.getSchemaName()).append(".")
				.append(tableName).append(" ADD(");
			
			builder.append(itemInfo.getSystemColumn("FENSALOR_ESB_FID")).append(" INTEGER,");
			builder.append(itemInfo.getSystemColumn("FENSALOR_ESB_FACTION")).append(" VARCHAR(1) NOT NULL,");
			builder.append(itemInfo.getSystemColumn("FENSALOR_ESB_FSTATUS")).append(" VARCHAR(1) NOT NULL,");
			builder.append(itemInfo.getSystemColumn("FENSALOR_ESB_FUPDATETIME")).append(" DATETIME YEAR TO SECOND NOT NULL,");
			builder.append(itemInfo.getSystemColumn("FENSALOR_ESB_FHANDLEDTIME")).append(" DATETIME YEAR TO SECOND )");
			
			sql = builder.toString();
			if(logger.isLoggable(Level2.DEBUG)){
				logger.debug("Alter Delta Table: " +sql);
			}
			stmt.execute(sql);
			
			builder = new StringBuilder();
			// Unlike the action sequence indexes, these names are built from the full delta table
			// name plus the system column name.
			String indexName = itemInfo.getIndex("FENSALOR_ESB_FID");
			if(StringUtil.isNullOrEmpty(indexName)){
				indexName = TriggerNamingHelper.getIndexName(tableName,itemInfo.getSystemColumn("FENSALOR_ESB_FID"));
				itemInfo.addIndex("FENSALOR_ESB_FID", indexName);
			}

			builder.append("CREATE  INDEX ").append(indexName)
				.append(" ON ").append(itemInfo.getSchemaName()).append(".").append(tableName);
			builder.append(" (").append(itemInfo.getSystemColumn("FENSALOR_ESB_FID")).append(")");
			stmt.addBatch(builder.toString());
			
			builder = new StringBuilder();
			indexName = itemInfo.getIndex("FENSALOR_ESB_FSTATUS");
			if(StringUtil.isNullOrEmpty(indexName)){
				indexName = TriggerNamingHelper.getIndexName(tableName,itemInfo.getSystemColumn("FENSALOR_ESB_FSTATUS"));
				itemInfo.addIndex("FENSALOR_ESB_FSTATUS", indexName);
			}

			builder.append("CREATE  INDEX ").append(indexName)
				.append(" ON ").append(itemInfo.getSchemaName()).append(".").append(tableName);
			builder.append(" (").append(itemInfo.getSystemColumn("FENSALOR_ESB_FSTATUS")).append(")");
			stmt.addBatch(builder.toString());
			
			builder = new StringBuilder();
			indexName = itemInfo.getIndex("FENSALOR_ESB_FUPDATETIME");
			if(StringUtil.isNullOrEmpty(indexName)){
				indexName = TriggerNamingHelper.getIndexName(tableName,itemInfo.getSystemColumn("FENSALOR_ESB_FUPDATETIME"));
				itemInfo.addIndex("FENSALOR_ESB_FUPDATETIME", indexName);
			}

			builder.append("CREATE  INDEX ").append(indexName)
				.append(" ON ").append(itemInfo.getSchemaName()).append(".").append(tableName);
			builder.append(" (").append(itemInfo.getSystemColumn("FENSALOR_ESB_FUPDATETIME")).append(")");
			stmt.addBatch(builder.toString());
			
			builder = new StringBuilder();
			indexName = itemInfo.getIndex("FENSALOR_ESB_FACTION");
			if(StringUtil.isNullOrEmpty(indexName)){
				indexName = TriggerNamingHelper.getIndexName(tableName,itemInfo.getSystemColumn("FENSALOR_ESB_FACTION"));
				itemInfo.addIndex("FENSALOR_ESB_FACTION", indexName);
			}

			builder.append("CREATE  INDEX ").append(indexName)
				.append(" ON ").append(itemInfo.getSchemaName()).append(".").append(tableName);
			builder.append(" (").append(itemInfo.getSystemColumn("FENSALOR_ESB_FACTION")).append(")");
			stmt.addBatch(builder.toString());
			
			// Runs the four queued index statements on ESB_FID, ESB_FSTATUS, ESB_FUPDATETIME and
			// ESB_FACTION together.
			stmt.executeBatch();
		}catch(SQLException e){
			logger.error("createDeltaTable",e);
			throw e;
			
		}finally{
			JDBCUtil.close(rs, stmt);
		}
	}
	
	/**
	 * Walks the metadata columns 1..count in order and emits one line per column whose name is
	 * contained in the item's backup column list. Other columns are skipped. Types outside the two
	 * groups are written bare, with only the NOT NULL clause added when the metadata reports
	 * columnNoNulls; a nullability of unknown gets no clause.
	 */
	private String genCreateTableSQL(TriggerItemInfo itemInfo ,ResultSetMetaData metaData) throws SQLException{
		StringBuilder builder = new StringBuilder("CREATE TABLE "+ itemInfo.getSchemaName() +"."+ TriggerNamingHelper.getDeltaTableName(itemInfo)+"(\n");
		
		try{
			int columnCount = metaData.getColumnCount();
			for(int i=1 ; i<=columnCount ;i++){
				String colName = metaData.getColumnName(i);
				if(itemInfo.getBackupColumns().contains(colName)){
					String type = metaData.getColumnTypeName(i);	
					int precision = metaData.getPrecision(i);	
					int scale = metaData.getScale(i);
					int nullAble = metaData.isNullable(i);	
					int size = metaData.getColumnDisplaySize(i);
					
					String nullStr = nullAble == ResultSetMetaData.columnNoNulls ? Constants4Informix.NOT_NULL : "";
					
					// String types take the display size as length, e.g. VARCHAR with display size
					// 40 gives VARCHAR(40).
					if(isSpecificType(Constants4Informix._STRING_TYPES,type)){
						type = type + "(" +size +")";
					}else if(isSpecificType(Constants4Informix._NUMERIC_TYPES,type)){
						// DECIMAL with precision 10 and scale 2 gives DECIMAL(10,2); when scale
						// exceeds precision, only the precision is written.
						if(scale > precision){
							type = type + "(" +precision +")";
						}else{
							type = type + "(" +precision +"," +scale +")";
						}
					}
					builder.append(colName + " " + type +" "+nullStr+ ",\n");
				}
			}
			// drop the trailing comma before the last line break
			builder.deleteCharAt(builder.length()-2);
			
			builder.append(")");
			
		}catch(SQLException e){
			logger.error("genCreateTableSQL",e);
			throw e;
		}
		if(logger.isLoggable(Level2.DEBUG)){
			logger.debug("Create Delta Table: " +builder.toString());
		}
		return builder.toString();
	}
	
	/**
	 * For schema "s" and table "t" this gives "SELECT * FROM s.t WHERE 1=0".
	 */
	private String genSQL4MetaData(String schema,String tableName){
		StringBuilder builder = new StringBuilder("SELECT * FROM ");
		builder.append(schema).append(".").append(tableName).append(" WHERE 1=0");
		return builder.toString();
	}	
	
	
	/**
	 * Uppercases the candidate type, so a type reported as "varchar" still matches the entry
	 * VARCHAR.
	 */
	private boolean isSpecificType(String[] types,String type){
		for(String cType : types){
			if(cType.equals(type.toUpperCase())){
				return true;
			}
		}
		return false;
	}
	
	
	
	/**
	 * Looks up the lowercased name "dual" in SYSTABLES and creates the table if absent, then
	 * inserts one 'X' row only when the table holds no rows; a table that already has rows is left
	 * unchanged.
	 */
	private void createTableDualIfNecessary(Connection conn) throws SQLException {
		String querySql = "SELECT * FROM SYSTABLES T WHERE T.TABNAME = ? ";
		String createSql = "CREATE TABLE DUAL (DUMMY VARCHAR(1))";
		String insertSql = "INSERT INTO DUAL VALUES ('X')";
		String selectCountSql = "SELECT COUNT(*) FROM DUAL";	
		Statement stmt = null;
		ResultSet rs = null;
		try{
			JDBCUtil.createDBObjectIfNecessary(conn,querySql,Constants4Informix.TABLE_DUAL.toLowerCase(),createSql);
			
			stmt = conn.createStatement();
			rs = stmt.executeQuery(selectCountSql);
			
			int count = 0;
			// COUNT(*) yields a single row, so the loop reads one value.
			while(rs.next()){
				count = rs.getInt(1);
			}
			if(count == 0){
				stmt.execute(insertSql);
			}
		}catch(SQLException e){
			logger.error("Failed to create table dual: " + e);
			throw e;
		}finally{
			JDBCUtil.close(rs,stmt);
		}
	}	
	
	/**
	 * Looks for the sequence by joining SYSSEQUENCES to SYSTABLES on TABID and matching the
	 * lowercased name; when absent, creates it starting at 1, stepping by 1, caching 10 values and
	 * not cycling.
	 */
	private void createDBSequenceIfNecessary(Connection conn) throws SQLException {
		String querySql = "SELECT T.TABNAME FROM SYSSEQUENCES S,SYSTABLES T WHERE  T.TABID = S.TABID AND T.TABNAME = ? ";
		String createSql = "create sequence " +Constants4Informix.INFORMIX_DB_SEQUENCE_NAME+ 
			" minvalue 1 nomaxvalue start with 1 increment by 1 cache 10 nocycle";
		try{
			JDBCUtil.createDBObjectIfNecessary(conn, querySql,Constants4Informix.INFORMIX_DB_SEQUENCE_NAME.toLowerCase(), createSql);
		}catch(SQLException e){
			logger.error("Failed to create INFORMIX DB Sequence: " + Constants4Informix.INFORMIX_DB_SEQUENCE_NAME, e);
			throw e;
		}
	}	 
	

	/**
	 * Each table is checked separately, so after a partial earlier run only the missing tables are
	 * created. The action post table is built by the inherited createActionPostTable.
	 */
	@Override
	public void createDeltaTablesIfNecessary(Connection conn,TriggerInfo triggerInfo) throws SQLException {
		if(!JDBCUtil.isExistRecords(conn, sqlGenerator.genQueryTableExistSQL(),
				 new Object[]{TriggerNamingHelper.getActionSequenceTableName(triggerInfo).toLowerCase()}) ){
			createActionSequenceTable(conn,triggerInfo);
		}			
		if(!JDBCUtil.isExistRecords(conn,sqlGenerator.genQueryTableExistSQL(),
				new Object[]{TriggerNamingHelper.getActionPostTableName(triggerInfo).toLowerCase()}) ){
			createActionPostTable(conn,triggerInfo);
		}			
		for(TriggerItemInfo itemInfo : triggerInfo.getAllTriggerItems()){
			
			if(!JDBCUtil.isExistRecords(conn,sqlGenerator.genQueryTableExistSQL(),
					new Object[]{TriggerNamingHelper.getDeltaTableName(itemInfo).toLowerCase()}) ){
				createDeltaTable(conn, itemInfo);
			}
		}
	}
	
	@Override
	protected void createBackupTable(Connection conn,TriggerItemInfo itemInfo) throws SQLException {
		//Informix do not need to create a backup table
	}
	
	/**
	 * Drops each table only if the catalog lookup by its lowercased name finds it. The action
	 * sequence and delta tables are dropped without a schema prefix, the post table with the
	 * action sequence schema, and each whole DROP statement is lowercased.
	 */
	@Override
	public void dropDeltaTablesIfNecessary(Connection conn,TriggerInfo triggerInfo) throws SQLException {
		String name = TriggerNamingHelper.getActionSequenceTableName(triggerInfo);
		JDBCUtil.dropDBObjectIfNecessary(conn, sqlGenerator.genQueryTableExistSQL(),name.toLowerCase(),sqlGenerator.genDropTableSQL(null,name).toLowerCase());
		String postname=TriggerNamingHelper.getActionPostTableName(triggerInfo);
		JDBCUtil.dropDBObjectIfNecessary(conn, sqlGenerator.genQueryTableExistSQL(), postname.toLowerCase(),sqlGenerator.genDropTableSQL(triggerInfo.getActionSeqTableSchema(),postname).toLowerCase());
		for(TriggerItemInfo itemInfo : triggerInfo.getAllTriggerItems()){
			name = TriggerNamingHelper.getDeltaTableName(itemInfo);
         	JDBCUtil.dropDBObjectIfNecessary(conn, sqlGenerator.genQueryTableExistSQL(),name.toLowerCase(),sqlGenerator.genDropTableSQL(null,name).toLowerCase());
		}
	}
	

}
