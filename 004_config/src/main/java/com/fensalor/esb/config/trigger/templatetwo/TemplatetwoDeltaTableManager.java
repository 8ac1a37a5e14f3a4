/*
 * Creates the database objects a trigger setup needs, using template-driven SQL: a delta table and
 * a backup table for each trigger item, and an action sequence table for each trigger. Delta and
 * backup creation both go through createTable. It copies the source table's backup columns with an
 * empty SELECT ... INTO, runs any extra template statements, then batches four indexes. Each index
 * name is first looked up on the item or trigger info; when absent it is generated and stored
 * back, so later calls reuse the same names. Failed SQL is logged and rethrown after the
 * statements are closed.
 */
package com.fensalor.esb.config.trigger.templatetwo;

import com.fensalor.esb.base.resource.trigger.TriggerNamingHelper;
import com.fensalor.esb.base.resource.trigger.model.TriggerInfo;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.trigger.DeltaTableManager;
import com.fensalor.esb.config.trigger.ISQLGenerator;
import com.fensalor.esb.config.trigger.templateone.TemplateoneTriggerGenerator;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Wrapper;

/**
 * 数据库操作的实现类
 * 
 */
public class TemplatetwoDeltaTableManager extends DeltaTableManager {
	private static final Logger logger = Logger.getLogger(TemplatetwoDeltaTableManager.class.getName());

	
	/**
	 * Kept alongside the superclass copy because this class reads the action sequence template and
	 * the create-table add-on SQL from it directly.
	 */
	private ISQLGenerator sqlGenerator;
	public TemplatetwoDeltaTableManager(ISQLGenerator sqlGenerator) {
		super(sqlGenerator);
		this.sqlGenerator = sqlGenerator;
	}
	@Override
	protected void createDeltaTable(Connection conn, TriggerItemInfo itemInfo)
		throws SQLException {
		// Delta and backup tables share one creation path and differ only in the name
		// TriggerNamingHelper derives for the item.
		createTable(conn, itemInfo, TriggerNamingHelper.getDeltaTableName(itemInfo));
	}
	
	/**
	 * Builds a statement that copies the column layout of the item's source table with no rows,
	 * since WHERE 1=0 matches nothing. For backup columns ID and NAME, schema S, source T and
	 * target D it yields SELECT ID,NAME INTO S.D FROM S.T WHERE 1=0.
	 */
	private String genCreateTableSQL(TriggerItemInfo itemInfo, String tableName){
		StringBuilder builder = new StringBuilder("SELECT ");
		for(String colName : itemInfo.getBackupColumns()){
			builder.append(colName).append(",");
		}
		// Drops the comma after the last column; this expects at least one backup column, since
		// otherwise it removes the space after SELECT.
		builder.deleteCharAt(builder.length()-1);
		builder.append( " INTO ");
		if(!StringUtil.isNullOrEmpty(itemInfo.getSchemaName()))
		   builder.append(itemInfo.getSchemaName()).append(".");
		builder.append(tableName) .append(" FROM ");
		// Like the INTO target, the source table is schema-qualified only when a schema is set.
		if(!StringUtil.isNullOrEmpty(itemInfo.getSchemaName()))
		   builder.append(itemInfo.getSchemaName()).append(".");
		builder.append(itemInfo.getTableName());
		builder.append(" WHERE 1=0");

		return builder.toString();
	}
	
	@Override
	protected void createActionSequenceTable(Connection conn, TriggerInfo triggerInfo) throws SQLException {
		String tableName = TriggerNamingHelper.getActionSequenceTableName(triggerInfo); 
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			// The template comes from the generator's per-database configuration and carries
			// #schema and #tableName slots.
			String sql = sqlGenerator.genCreateActionsequencetableSQL();
			// replace copies the values literally, so a '$' or '\' in a schema or table name is
			// kept as is.
			sql = sql.replace("#schema", triggerInfo.getActionSeqTableSchema()).
					  replace("#tableName", tableName);
			
			if (logger.isLoggable(Level2.DEBUG)) {
				logger.debug("Creating Action Sequence Table:" + sql);
			}
			
			// The table is created at once, outside the batch, because the index statements
			// batched next refer to it.
			stmt.execute(sql);
			
			StringBuilder builder = new StringBuilder();
			// An index name already recorded on the trigger is reused; otherwise one is derived
			// from the table name with suffix 1 and stored back, so repeat calls produce the same
			// name.
			String indexName = triggerInfo.getIndex("FCREATEDTIME");
			if(StringUtil.isNullOrEmpty(indexName)){
				indexName = TriggerNamingHelper.getIndexName(
						tableName, "1"); 
					triggerInfo.addIndex("FCREATEDTIME", indexName);
			}
			builder.append("CREATE  INDEX ")
			       .append(indexName)
				   .append(" ON ").append(triggerInfo.getActionSeqTableSchema()).append(".").append(tableName)
				   .append(" (").append("FCREATEDTIME").append(")");
			stmt.addBatch(builder.toString());
			
			builder = new StringBuilder();
			indexName = triggerInfo.getIndex("FSTATUS");
			// Same lookup for the status index, with suffix 2.
			if(StringUtil.isNullOrEmpty(indexName)){
				indexName = TriggerNamingHelper.getIndexName(
						tableName, "2"); 
					triggerInfo.addIndex("FSTATUS", indexName);
			}
			builder.append("CREATE INDEX ")
			       .append(indexName)
				   .append(" ON ").append(triggerInfo.getActionSeqTableSchema()).append(".").append(tableName)
				   .append(" (").append("FSTATUS").append(")");
		
			stmt.addBatch(builder.toString());
			
			if (logger.isLoggable(Level2.DEBUG)) {
				logger.debug("Creating Index on Action Sequence Table:" + sql);
			}
			
			// Both index statements are sent together; a failure surfaces as SQLException, which
			// is logged and rethrown below.
			stmt.executeBatch();
		} catch (SQLException e) {
			logger.error("Failed to createActionSequenceTable", e);
			throw e;
		}
		finally{
			JDBCUtil.close(stmt);
		}
		
	}
	
	@Override
	protected void createBackupTable(Connection conn, TriggerItemInfo itemInfo)
			throws SQLException {
		createTable(conn, itemInfo, TriggerNamingHelper.getBackupTableName(itemInfo));
	}
	
	/**
	 * Creates tableName from the item's backup columns, then applies the template's extra
	 * statements. It then indexes four system columns, whose real column names come from
	 * itemInfo.getSystemColumn.
	 */
	private void createTable(Connection conn, TriggerItemInfo itemInfo, String tableName) throws SQLException {
		
		Statement stmt = null;
		ResultSet rs = null;
		Statement stmt2 = null;
		try {
			stmt = conn.createStatement();
			stmt2 = conn.createStatement();
			
			String sql = genCreateTableSQL(itemInfo, tableName);
			if (logger.isLoggable(Level2.DEBUG)) {
				logger.debug("Create Table: " + tableName + "::" + sql);
			}
			
			stmt.execute(sql);
			//建表后，逐条执行模板中配置的附加SQL（以分号分隔）
			if(sqlGenerator.genCreatebackuptableaddSQL()!=null&&sqlGenerator.genCreatebackuptableaddSQL().length()>0){
			  String[] addsql=sqlGenerator.genCreatebackuptableaddSQL().split(";");
              for(String sqls:addsql){
            	  sql = TemplateoneTriggerGenerator.replaceSchema(sqls, itemInfo.getSchemaName());
            	  sql = sql.replace("#tableName", tableName);
            	  // Skips empty pieces, such as the one between two adjacent semicolons.
            	  if(sql!=null&&sql.length()>0){
            	    stmt.execute(sql);
            	    if (logger.isLoggable(Level2.DEBUG)) {
		  				logger.debug("Alter Table: " + tableName + "::" + sql);
		  			}
            	  }
              }
			}
			
			StringBuilder builder = new StringBuilder();
			// Index names are keyed by system column plus table name, so the delta and backup
			// tables of one item each get and keep their own index names.
			String indexName = itemInfo.getIndex("FENSALOR_ESB_FID"+tableName);
			if(StringUtil.isNullOrEmpty(indexName)){
				indexName = TriggerNamingHelper.getIndexName(
						tableName, itemInfo.getSystemColumn("FENSALOR_ESB_FID")); 
					itemInfo.addIndex("FENSALOR_ESB_FID"+tableName, indexName);
			}
			builder.append("CREATE  INDEX ")
			       .append(indexName)
				   .append(" ON ").append(itemInfo.getSchemaName()).append(".").append(tableName)
				   .append(" (").append(itemInfo.getSystemColumn("FENSALOR_ESB_FID")).append(")");
			// All four index statements are batched and sent together only after the table and its
			// add-on statements exist.
			stmt.addBatch(builder.toString());
			
			builder = new StringBuilder();
			indexName = itemInfo.getIndex("FENSALOR_ESB_FSTATUS"+tableName);
			if(StringUtil.isNullOrEmpty(indexName)){
				indexName = TriggerNamingHelper.getIndexName(
						tableName, itemInfo.getSystemColumn("FENSALOR_ESB_FSTATUS")); 
					itemInfo.addIndex("FENSALOR_ESB_FSTATUS"+tableName, indexName);
			}
			builder.append("CREATE  INDEX ")
			       .append(indexName)
				   .append(" ON ").append(itemInfo.getSchemaName()).append(".").append(tableName)
				   .append(" (").append(itemInfo.getSystemColumn("FENSALOR_ESB_FSTATUS")).append(")");
			stmt.addBatch(builder.toString());
			
			builder = new StringBuilder();
			indexName = itemInfo.getIndex("FENSALOR_ESB_FUPDATETIME"+tableName);
			if(StringUtil.isNullOrEmpty(indexName)){
				indexName = TriggerNamingHelper.getIndexName(
						tableName, itemInfo.getSystemColumn("FENSALOR_ESB_FUPDATETIME")); 
					itemInfo.addIndex("FENSALOR_ESB_FUPDATETIME"+tableName, indexName);
			}
			builder.append("CREATE  INDEX ")
			       .append(indexName)
				   .append(" ON ").append(itemInfo.getSchemaName()).append(".").append(tableName)
				   .append(" (").append(itemInfo.getSystemColumn("FENSALOR_ESB_FUPDATETIME")).append(")");
			stmt.addBatch(builder.toString());
			
			builder = new StringBuilder();
			indexName = itemInfo.getIndex("FENSALOR_ESB_FACTION"+tableName);
			if(StringUtil.isNullOrEmpty(indexName)){
				indexName = TriggerNamingHelper.getIndexName(
						tableName, itemInfo.getSystemColumn("FENSALOR_ESB_FACTION")); 
					itemInfo.addIndex("FENSALOR_ESB_FACTION"+tableName, indexName);
			}
			builder.append("CREATE  INDEX ")
			       .append(indexName)
				   .append(" ON ").append(itemInfo.getSchemaName()).append(".").append(tableName)
				   .append(" (").append(itemInfo.getSystemColumn("FENSALOR_ESB_FACTION")).append(")");
			stmt.addBatch(builder.toString());
			stmt.executeBatch();
		} catch (SQLException e) {
			logger.error("createTable" + tableName, e);
			throw e;
		}
		finally{
			JDBCUtil.close(new Wrapper[]{rs,stmt,stmt2});
		}
	}

}
