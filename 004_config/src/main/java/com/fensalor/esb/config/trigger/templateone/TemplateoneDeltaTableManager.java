/*
 * Creates and drops the database tables that a trigger records changes into: an action sequence
 * table and an action post table per trigger, plus a delta table and an optional backup table per
 * trigger item, along with their indexes and a database sequence. Every step takes its SQL from
 * the injected ISQLGenerator, filling #schema, #tableName and similar placeholders by string
 * replacement. Creation first runs the generator's table-exist query, so tables that are already
 * there are skipped. Generated index names are written back into TriggerInfo or TriggerItemInfo
 * through addIndex, so later calls reuse the same names. Delta and backup tables are built by the
 * same createTable path and differ only in table name.
 */
package com.fensalor.esb.config.trigger.templateone;

import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.trigger.TriggerNamingHelper;
import com.fensalor.esb.base.resource.trigger.model.TriggerInfo;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.db.sql.SQLUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.trigger.DeltaTableManager;
import com.fensalor.esb.config.trigger.ISQLGenerator;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class TemplateoneDeltaTableManager extends DeltaTableManager{
    private static final Logger logger = Logger.getLogger(TemplateoneDeltaTableManager.class.getName());
    /**
     * All table-exist, create and drop SQL in this class comes from this generator, which is also
     * handed to the superclass.
     */
    private ISQLGenerator sqlGenerator;
    
    public TemplateoneDeltaTableManager(ISQLGenerator sqlGenerator) {
        super(sqlGenerator);
        this.sqlGenerator = sqlGenerator;
    }

    /**
     * Create all the delta tables for the given trigger, if they don't exist
     * already.
     *
     */
    public void createDeltaTablesIfNecessary(Connection conn, TriggerInfo triggerInfo) throws SQLException {
        // Every existence check below uses the action sequence table's schema, even for delta and
        // backup tables, because createTable builds all of them in that schema.
        String seqTableSchema = triggerInfo.getActionSeqTableSchema();

        // The table name and then the schema are bound as the two parameters of the existence
        // query, and the create method runs only when the query finds no row.
        if (!(JDBCUtil.isExistRecords(conn, sqlGenerator.genQueryTableExistSQL(),
                    new Object[]{TriggerNamingHelper.getActionSequenceTableName(triggerInfo), seqTableSchema}))) {
            createActionSequenceTable(conn, triggerInfo);
        }

        if (!(JDBCUtil.isExistRecords(conn, sqlGenerator.genQueryTableExistSQL(),
                    new Object[]{TriggerNamingHelper.getActionPostTableName(triggerInfo), seqTableSchema}))) {
            createActionPostTable(conn, triggerInfo);
        }

        for (TriggerItemInfo itemInfo : triggerInfo.getAllTriggerItems()) {
            // getBackupRecords is a string, and Boolean.valueOf is true only for "true" in any
            // letter case, so null or any other value means no backup table is checked or created.
            if (Boolean.valueOf(itemInfo.getBackupRecords())
                    && !(JDBCUtil.isExistRecords(conn, sqlGenerator.genQueryTableExistSQL(),
                    new Object[]{TriggerNamingHelper.getBackupTableName(itemInfo), seqTableSchema}))) {
                createBackupTable(conn, itemInfo);
            }

            if (!(JDBCUtil.isExistRecords(conn, sqlGenerator.genQueryTableExistSQL(),
                        new Object[]{TriggerNamingHelper.getDeltaTableName(itemInfo), seqTableSchema}))) {
                createDeltaTable(conn, itemInfo);
            }
        }      
    }

    /**
     * Drop all delta tables which have been created for a trigger.
     *
     */
    public void dropDeltaTablesIfNecessary(Connection conn, TriggerInfo triggerInfo) throws SQLException {
        String seqname = TriggerNamingHelper.getActionSequenceTableName(triggerInfo);
        String postname = TriggerNamingHelper.getActionPostTableName(triggerInfo);
        String seqTableSchema = triggerInfo.getActionSeqTableSchema();

        // Drops run in this order: sequence table, post table, then for each item its delta table
        // followed by its backup table when backups are enabled.
        dropTableIfNecessary(conn, seqname, seqTableSchema);
        dropTableIfNecessary(conn, postname, seqTableSchema);

        for (TriggerItemInfo itemInfo : triggerInfo.getAllTriggerItems()) {
        	String name = TriggerNamingHelper.getDeltaTableName(itemInfo);
        	dropTableIfNecessary(conn, name, seqTableSchema);
            if (Boolean.valueOf(itemInfo.getBackupRecords())) {
            	name = TriggerNamingHelper.getBackupTableName(itemInfo);
            	dropTableIfNecessary(conn, name, seqTableSchema);
            }
        }        
    }
    
    private void dropTableIfNecessary(Connection conn, String tableName,String schemaName) throws SQLException{
    	String tableExitSql = sqlGenerator.genQueryTableExistSQL();
		// The number of parameter markers in the existence query decides the binding: with 1, only
		// the table name is bound; with 2, the table name and then the schema. With any other
		// count, nothing is dropped and no error is raised.
		int count = com.fensalor.esb.base.util.db.sql.SQLUtil.getSqlParameterCount(tableExitSql);
		if (count == 1) {
			JDBCUtil.dropDBObjectIfNecessary(conn, tableExitSql, tableName, sqlGenerator.genDropTableSQL(schemaName, tableName));
		} else if (count ==2 ) {
			JDBCUtil.dropDBObjectIfNecessary(conn, tableExitSql, tableName,schemaName, sqlGenerator.genDropTableSQL(schemaName, tableName));
		}
    }
        
    protected void createDeltaTable(Connection conn, TriggerItemInfo itemInfo) throws SQLException {
    	createTable(conn, itemInfo, TriggerNamingHelper.getDeltaTableName(itemInfo));
    }

    /**
     * When the database template is non-empty it fills #seqSchema, #deltaTableName, the source
     * schema, #tableName and #cols. For example, backup columns ID and NAME become "ID","NAME",
     * each double-quoted. At least one backup column is needed, because with none,
     * deleteCharAt(-1) throws StringIndexOutOfBoundsException.
     */
    private String genCreateTableSQL(TriggerItemInfo itemInfo, String tableName) {
    	String sql = sqlGenerator.genCreateDeltatableSQL();
    	if(!StringUtil.isNullOrEmpty(sql) )
    	{
    		sql = sql.replace("#seqSchema", itemInfo.getContainer().getActionSeqTableSchema()).replace("#deltaTableName", tableName);
    		sql = TemplateoneTriggerGenerator.replaceSchema(sql, itemInfo.getSchemaName()).replace("#tableName", itemInfo.getTableName());
    		StringBuilder cols = new StringBuilder();
        	for (String colName : itemInfo.getBackupColumns()) {
                    cols.append("\"" + colName + "\"").append(",");
            }

            cols.deleteCharAt(cols.length() - 1);
            
            sql = sql.replaceAll("#cols",cols.toString());
    	}
    	else
    	{
	        // The fallback builds CREATE TABLE seqSchema.tableName AS SELECT col1,col2 FROM
	        // schema.table WHERE 1=0, which copies the column layout without any rows. Column
	        // names are not quoted here.
	        StringBuilder builder = new StringBuilder();
	        builder.append("CREATE TABLE ").append(itemInfo.getContainer().getActionSeqTableSchema()).append(".").append(tableName).append(" AS SELECT ");
	
	        for (String colName : itemInfo.getBackupColumns()) {
	            builder.append(colName).append(",");
	        }
	
	        builder.deleteCharAt(builder.length() - 1);
	        builder.append(" FROM ");
	        // The source schema prefix is left out when the item has no schema name, so the
	        // unqualified table name is used.
	        if(!StringUtil.isNullOrEmpty(itemInfo.getSchemaName()))
	        	builder.append(itemInfo.getSchemaName()).append(".");
	        builder.append(itemInfo.getTableName());
	        builder.append(" WHERE 1=0");
	        sql = builder.toString();
    	}
        return sql;
    }        

    /**
     * Create an action sequence table in the db, and a sequence for keeping track
     * of the IDs of the inserted rows.
     * 
     */
    protected void createActionSequenceTable(Connection conn, TriggerInfo triggerInfo)
            throws SQLException {
        // The shared sequence SEQ_FENSALOR_ESB_FID is made to exist in the sequence schema before
        // the table is created.
        createDBSequenceIfNecessary(conn, triggerInfo.getActionSeqTableSchema());

        String tableName = TriggerNamingHelper.getActionSequenceTableName(triggerInfo);
        DBType dbType = triggerInfo.getDataSourceInfo().getDbType();

        Statement stmt = null;

        try {
            stmt = conn.createStatement();

            String sql = sqlGenerator.genCreateActionsequencetableSQL().replace("#schema", triggerInfo.getActionSeqTableSchema()).replace("#tableName", tableName);
            // Each whitespace character, such as a newline or tab in the template, becomes a
            // single space, so the statement is sent as one line.
            sql = sql.replaceAll("\\s", " ");
            if (logger.isLoggable(Level2.DEBUG)) {
                logger.debug("Creating Action Sequence Table:" + sql);
            }

            stmt.execute(sql);

            StringBuilder builder = new StringBuilder();
            // Index names are cached in triggerInfo under the column name. When no name is cached,
            // names longer than 11 characters lose their first 11 characters, so a 20-character
            // table name leaves its last 9. That short name, with suffix "1", gives the index
            // name, which is then stored for reuse.
            String indexName = triggerInfo.getIndex("FCREATEDTIME");
            if (StringUtil.isNullOrEmpty(indexName)) {
				String tbName4Short = tableName;
            	if(tableName.length()>11)
            	 	tbName4Short = tableName.substring(11);
            	indexName = TriggerNamingHelper.getIndexName(tbName4Short, "1", dbType);
                triggerInfo.addIndex("FCREATEDTIME", indexName);
            }
            builder.append("CREATE  INDEX ").append(indexName).append(" ON ").append(triggerInfo.getActionSeqTableSchema()).
                    append(".").append(tableName).append(" (").append("FCREATEDTIME").append(")");
            // The table is created on its own above, and both CREATE INDEX statements are queued
            // and run together by executeBatch.
            stmt.addBatch(builder.toString());

            builder = new StringBuilder();
            indexName = triggerInfo.getIndex("FSTATUS");
            if (StringUtil.isNullOrEmpty(indexName)) {
				String tbName4Short = tableName;
            	if(tableName.length()>11)
            	 	tbName4Short = tableName.substring(11);
                indexName = TriggerNamingHelper.getIndexName(tbName4Short, "2", dbType);
                triggerInfo.addIndex("FSTATUS", indexName);
            }
            builder.append("CREATE  INDEX ").append(indexName).append(" ON ").append(triggerInfo.getActionSeqTableSchema()).
                    append(".").append(tableName).append(" (").append("FSTATUS").append(")");
            stmt.addBatch(builder.toString());

            stmt.executeBatch();
        } catch (SQLException e) {
            // The failure is logged and rethrown unchanged, and the finally block still closes the
            // statement.
            logger.error("Failed to createActionSequenceTable", e);
            throw e;
        } finally {
            JDBCUtil.close(stmt);
        }
    }

    /**
     * Create a DB sequence, if it does not exist already.
     *  
     */
    private void createDBSequenceIfNecessary(Connection conn, String seqSchema) throws SQLException {

        // Nothing happens when the existence query is null or the create SQL is null or empty.
        // With one query parameter, only the sequence name is bound; with two, the name and then
        // the schema. Any other count creates nothing.
        String querySql = sqlGenerator.genQuerySequenceExistSQL();
        String createSql = sqlGenerator.genCreateSequenceSQL(seqSchema);
        if ((querySql != null) && (createSql != null) && createSql.length() > 0) {
            try {
            	int paraCount = SQLUtil.getSqlParameterCount(querySql);
                if(paraCount==1)
            		JDBCUtil.createDBObjectIfNecessary(conn, querySql, "SEQ_FENSALOR_ESB_FID", createSql);
                else if (paraCount ==2)
                	JDBCUtil.createDBObjectIfNecessary(conn, querySql, "SEQ_FENSALOR_ESB_FID",seqSchema, createSql);
            } catch (SQLException e) {
                logger.error("Failed to create DB Sequence: " + "SEQ_FENSALOR_ESB_FID", e);
                throw e;
            }
        }
    }

    protected void createBackupTable(Connection conn, TriggerItemInfo itemInfo) throws SQLException {
    	createTable(conn, itemInfo, TriggerNamingHelper.getBackupTableName(itemInfo));
    }
    
    /**
     * Runs the create-table statement first, then the optional extra statements one by one, then
     * batches four CREATE INDEX statements on the item's system columns.
     */
    private void createTable(Connection conn, TriggerItemInfo itemInfo, String tableName) throws SQLException {
    	DBType dbType = itemInfo.getContainer().getDataSourceInfo().getDbType();
    	String seqSchema = itemInfo.getContainer().getActionSeqTableSchema();
        Statement stmt = null;

        try {
            stmt = conn.createStatement();

            String sql = "";
            sql = genCreateTableSQL(itemInfo, tableName);
            if (logger.isLoggable(Level2.DEBUG)) {
                logger.debug("Create Delta Table: " + sql);
            }

            stmt.execute(sql);   
            
            if(null !=sqlGenerator.genCreatebackuptableaddSQL()&& sqlGenerator.genCreatebackuptableaddSQL().length()>0)
    		{
            	// Whitespace is turned into spaces and the template is split on ";". Each piece
            	// gets #schema and #tableName filled; String.split drops trailing empty strings,
            	// and the length check skips any other zero-length pieces.
            	String[] addsqls = sqlGenerator.genCreatebackuptableaddSQL().replaceAll("\\s", " ").split(";");				
    			for(String addsql: addsqls)
    			{
    				sql = addsql.replace("#schema", seqSchema);
    				sql= sql.replace("#tableName", tableName);
    				if(null!=sql&&sql.length()>0)
    				{
    					stmt.execute(sql);
                        if (logger.isLoggable(Level2.DEBUG)) {
                            logger.debug("Alter Table: " +tableName + "::" + sql);
                        }    				
    				}
    			}
    		}
            
            StringBuilder builder = new StringBuilder();
            // The cache key joins the column key with the table name, so an item's delta and
            // backup tables get separate index entries. A new name is built from the table name
            // and the item's system column.
            String indexName = itemInfo.getIndex("FENSALOR_ESB_FID"+ tableName);
            if (StringUtil.isNullOrEmpty(indexName)) {
                indexName = TriggerNamingHelper.getIndexName(tableName, itemInfo.getSystemColumn("FENSALOR_ESB_FID"),dbType);
                itemInfo.addIndex("FENSALOR_ESB_FID" + tableName, indexName);      
            }
            builder.append("CREATE  INDEX ").append(indexName).append(" ON ").append(seqSchema).
                    append(".").append(tableName).append(" (").append(itemInfo.getSystemColumn("FENSALOR_ESB_FID")).append(")");
            stmt.addBatch(builder.toString());

            builder = new StringBuilder();
            indexName = itemInfo.getIndex("FENSALOR_ESB_FSTATUS"+ tableName);
            if (StringUtil.isNullOrEmpty(indexName)) {
            	indexName = TriggerNamingHelper.getIndexName(tableName, itemInfo.getSystemColumn("FENSALOR_ESB_FSTATUS"),dbType);
                itemInfo.addIndex("FENSALOR_ESB_FSTATUS" + tableName, indexName); 
            }
            builder.append("CREATE  INDEX ").append(indexName).append(" ON ").append(seqSchema).
                    append(".").append(tableName).append(" (").append(itemInfo.getSystemColumn("FENSALOR_ESB_FSTATUS")).append(")");
            stmt.addBatch(builder.toString());

            builder = new StringBuilder();
            indexName = itemInfo.getIndex("FENSALOR_ESB_FUPDATETIME"+ tableName);
            if (StringUtil.isNullOrEmpty(indexName)) {
            	indexName = TriggerNamingHelper.getIndexName(tableName, itemInfo.getSystemColumn("FENSALOR_ESB_FUPDATETIME"),dbType);
                itemInfo.addIndex("FENSALOR_ESB_FUPDATETIME" + tableName, indexName); 
            }
            builder.append("CREATE  INDEX ").append(indexName).append(" ON ").append(seqSchema).
                    append(".").append(tableName).append(" (").append(itemInfo.getSystemColumn("FENSALOR_ESB_FUPDATETIME")).append(")");
            stmt.addBatch(builder.toString());

            builder = new StringBuilder();
            indexName = itemInfo.getIndex("FENSALOR_ESB_FACTION" + tableName);
            if (StringUtil.isNullOrEmpty(indexName)) {
            	indexName = TriggerNamingHelper.getIndexName(tableName, itemInfo.getSystemColumn("FENSALOR_ESB_FACTION"),dbType);
                itemInfo.addIndex("FENSALOR_ESB_FACTION" + tableName, indexName); 
            }
            builder.append("CREATE  INDEX ").append(indexName).append(" ON ").append(seqSchema).
            append(".").append(tableName).append(" (").append(itemInfo.getSystemColumn("FENSALOR_ESB_FACTION")).append(")");
    
            stmt.addBatch(builder.toString());
            
            // All four index statements run as a single batch, after the table and any extra
            // statements already exist.
            stmt.executeBatch();
        } catch (SQLException e) {
            // The error is logged with the table name and rethrown, and the statement is closed in
            // the finally block.
            logger.error("createDeltaTable" + tableName, e);
            throw e;
        } finally {
            JDBCUtil.close(stmt);
        }
    }
}
