/*
 * Creates and removes the database objects that flashback needs for one FlashbackInfo: an action
 * sequence table, a delta table for each table item, the sequence ESB_INC_SEQUENCE, and the
 * E_FB_JOB_TIME table with its rows. The ISQLGenerator passed in supplies most SQL text, so this
 * class mainly decides whether a statement runs, usually after an existence query. Every statement
 * runs on the one Connection given to the constructor, which this class never closes. Table
 * existence queries take two parameters, table name first and schema second.
 */
package com.fensalor.esb.config.flashback;

import com.fensalor.esb.base.resource.flashback.FlashbackNamingHelper;
import com.fensalor.esb.base.resource.flashback.model.FlashbackInfo;
import com.fensalor.esb.base.resource.flashback.model.FlashbackTableItem;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 管理增量表。
 */
public class DeltaTableManager
{
    private static final Logger logger = Logger.getLogger (DeltaTableManager.class.getName ());

    /**
     * Set once by the constructor and shared by every method; all SQL except the sequence
     * statements comes from here.
     */
    private ISQLGenerator sqlGenerator = null;
    private Connection conn = null;

    /**
     *
     *<p>构造函数</p>
     * @param conn 数据库连接
     * @param sqlGenerator sql生成器
     *
     */
    public DeltaTableManager (Connection conn, ISQLGenerator sqlGenerator)
    {
        this.conn = conn;
        this.sqlGenerator = sqlGenerator;
    }

    /**
     * 创建所有有关增量表。<br>
     * 如果对应的增量表已经存在，则不进行新建。
     * @param info 反冲配置信息
     *
     * @throws SQLException throws exception
     */
    public void createDeltaTablesIfNecessary (FlashbackInfo info) throws SQLException
    {
        // The deploy schema is used in the existence check for the action sequence table and for
        // every delta table, not the schema of the table item.
        String seqTableSchema = info.getDeploySchema ();
        if (!JDBCUtil.isExistRecords (conn, sqlGenerator.genQueryTableExistSQL (),
            new Object[] {FlashbackNamingHelper.getActionSequenceTableName (info), seqTableSchema}))
        {
            // Creates the table and then its indexes, so when the table already exists its indexes
            // are not checked or created again.
            createActionSequenceTable (info);
        }

        // Each item is checked on its own, so a rerun creates only the delta tables that are still
        // missing. A table that already exists is left as it is, whatever its columns.
        for (FlashbackTableItem itemInfo : info.getAllFlashbackTableItems ())
        {
            if (!JDBCUtil.isExistRecords (conn, sqlGenerator.genQueryTableExistSQL (),
                new Object[] {FlashbackNamingHelper.getDeltaTableName (itemInfo), seqTableSchema}))
            {
                createDeltaTable (info.getDeploySchema (), itemInfo);
            }
        }
    }

    /**
     * 删除所有增量表。
     * 如果增量表不存在,则不删除。
     * @param info 反冲配置信息
     *
     * @throws SQLException throws exception
     */
    public void dropDeltaTablesIfNecessary (FlashbackInfo info) throws SQLException
    {
        String deploySchema = info.getDeploySchema ();

        String name = FlashbackNamingHelper.getActionSequenceTableName (info);
        if (logger.isLoggable (Level2.DEBUG))
        {
            logger.debug ("Drop Action Sequence Table : " + name);
        }
        // Drops the action sequence table first, then each delta table. Each drop runs only if the
        // existence query finds the name in the deploy schema.
        JDBCUtil.dropDBObjectIfNecessary (conn, sqlGenerator.genQueryTableExistSQL (),
            name, deploySchema, sqlGenerator.genDropTableSQL (name, deploySchema));

        for (FlashbackTableItem itemInfo : info.getAllFlashbackTableItems ())
        {
            // The same name variable is reused for each item, so each debug line and drop uses the
            // current item's delta table name.
            name = FlashbackNamingHelper.getDeltaTableName (itemInfo);
            if (logger.isLoggable (Level2.DEBUG))
            {
                logger.debug ("Drop Delta Table : " + name);
            }
            JDBCUtil.dropDBObjectIfNecessary (conn, sqlGenerator.genQueryTableExistSQL (),
                name, deploySchema, sqlGenerator.genDropTableSQL (name, deploySchema));
        }
    }

    /**
     * Runs three statements in order: create the table with the user columns, add the system
     * number column, then index that column. The index needs the column, so the order is required.
     * Once the first statement succeeds the table exists, so a later createDeltaTablesIfNecessary
     * skips all three steps for it.
     */
    private void createDeltaTable (String deploySchema, FlashbackTableItem itemInfo) throws SQLException
    {
        // 创建增量表中用户记录的列
        String sql = sqlGenerator.genCreateDeltaTableRelColSQL (deploySchema, itemInfo);
        if (logger.isLoggable (Level2.DEBUG))
        {
            logger.debug ("Create Delta Table : " + sql);
        }
        JDBCUtil.execute (conn, sql);

        // 增量表加一列系统编号
        sql = sqlGenerator.genAlterDeltaTableSysColSQL (deploySchema, itemInfo);
        if (logger.isLoggable (Level2.DEBUG))
        {
            logger.debug ("Alter Delta Table : " + sql);
        }
        JDBCUtil.execute (conn, sql);

        //在编号上建索引
        sql = sqlGenerator.genCreateDeltaTableIndexSQL (deploySchema, itemInfo);
        if (logger.isLoggable (Level2.DEBUG))
        {
            logger.debug ("Create Delta Table Index : " + sql);
        }
        JDBCUtil.execute (conn, sql);
    }

    /**
     * 创建数据库序列ESB_INC_SEQUENCE，已存在则不创建。
     * 
     * @throws SQLException throws exception
     */
    public void createSequence() throws SQLException
    {
        // Queries the ALL_SEQUENCES dictionary view by a fixed name, so neither the generator nor
        // the deploy schema takes part.
        String querySql = "select SEQUENCE_NAME from All_Sequences  WHERE SEQUENCE_NAME = 'ESB_INC_SEQUENCE'";
        if (!JDBCUtil.isExistRecords(conn, querySql))
        {
            String sequenceName = "ESB_INC_SEQUENCE";
            // No options are given, so the sequence gets the database defaults.
            String sql = "CREATE SEQUENCE " + sequenceName;
            JDBCUtil.execute (conn, sql);
        }
    }
    
    private void createActionSequenceTable (FlashbackInfo info) throws SQLException
    {
        String sql = sqlGenerator.genCreateActionSeqTableSQL (info);
        if (logger.isLoggable (Level2.DEBUG))
        {
            logger.debug ("Create Action Sequence Table : " + sql);
        }
        JDBCUtil.execute (conn, sql);
        sql = sqlGenerator.genCreateActionSeqTableIndexSQL (info);
        if (logger.isLoggable (Level2.DEBUG))
        {
            logger.debug ("Create Action Sequence Table Index : " + sql);
        }
        // 索引语句可能有多条，以分号分隔逐条执行
        String[] sqls = sql.split(";");
        // Runs each piece in turn. String.split drops trailing empty strings, so a final ";" in
        // the generated text does not produce an empty statement.
        for(int i = 0 ;i<sqls.length; i++)
        JDBCUtil.execute (conn, sqls[i]);
    }

    /**
     * 查询表是否存在。
     * @param tableName 表名
     * @param schema  表空间
     * @return boolean 是否存在
     * @throws SQLException throws exception
     */
    public boolean queryTableExist (String tableName, String schema) throws SQLException
    {
        // If the generator gives no query, the method returns false without touching the database,
        // so false can mean the table is absent or that the check is not supported.
        String querySql = sqlGenerator.genQueryTableExistSQL ();
        if (!StringUtil.isNullOrEmpty (querySql))
        {
            if (logger.isLoggable (Level2.DEBUG))
            {
                logger.debug ("Query Table Exist : " + querySql);
            }
            return JDBCUtil.isExistRecords (conn, querySql, new Object[] {tableName, schema});
        }
        return false;
    }
    /**
     * 创建jobtimeTable.
     * 包含两个字段 程序名 和 程序运行的时间
     *
     * @param info 反冲配置信息
     *
     * @throws SQLException throws exception
     */
    
    public void createJobTimeTable (FlashbackInfo info) throws SQLException
    {
        String deploySchema = info.getDeploySchema ();
        // The table name is always E_FB_JOB_TIME. Only the schema comes from info, and nothing
        // runs when the generator returns empty SQL.
        String sql = sqlGenerator.genCreateJobTimeTable(deploySchema);
        if (!StringUtil.isNullOrEmpty(sql)){
            if (logger.isLoggable (Level2.DEBUG))
            {
                logger.debug("Create Job Time Table : " + sql);
            }
        // Creates the table only if the existence query does not find E_FB_JOB_TIME in the deploy
        // schema.
        JDBCUtil.createDBObjectIfNecessary(conn,sqlGenerator.genQueryTableExistSQL(),"E_FB_JOB_TIME", deploySchema, sql);
        }
    }
    /*
     * 删除 job_timeTable
     * @param schema 
     * @throws sqlException throws exception
     */
    public void dropJobTimeTable(String schema)throws SQLException
    {
        // Unlike the other drops, this one runs without an existence check. A failure is logged
        // and rethrown, and the statement is closed either way.
        Statement stmt = null;
        String sql = sqlGenerator.genDropTableSQL("E_FB_JOB_TIME", schema);
        try
        {
            stmt = conn.createStatement ();
            stmt.execute (sql);
        }
        catch (SQLException e)
        {
            logger.error ("drop job time Table" + "E_FB_JOB_TIME" , e);
            throw e;
        }
        finally
        {
            JDBCUtil.close (stmt);
        }
    }
    
    /*
     * creat job_timeTableRecord
     * @param procename,interval,schema
     * @throws sqlException throws exception
     */
    public void createJobTime(String procename, int interval, String schema) throws SQLException {
        // Inserts a row when none exists for procename, binding the name to parameter 1 and the
        // interval to parameter 2. Otherwise it updates the row, and interval is not passed to the
        // update.
        if (!queryJobTimeExist(procename, schema)){
            String sql = sqlGenerator.genCreateJobTime(schema);
            PreparedStatement pstmt = null;
            try {
                pstmt = conn.prepareStatement(sql);
                pstmt.setString(1, procename);
                pstmt.setInt(2, interval);
                pstmt.execute();
            } catch (SQLException e) {
                logger.error("creat jobtime" + "Table" + "E_FB_JOB_TIME", e);
                throw e;
            } finally {
                JDBCUtil.close(pstmt);
            }
        } else{
            updateJobTime(procename,schema);
        }
    }
    /*
     * drop job_timeTableRecord
     * @param procename, schema 
     * @throws sqlException throws exception
     */
    public void delJobTime(String procename, String schema) throws SQLException {
        // Binds only procename, as parameter 1 of the generated delete statement.
        String sql = sqlGenerator.genDropJobTime(schema);
        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, procename);
            pstmt.execute();
        } catch (SQLException e) {
            logger.error("drop jobtime" + "Table" + "E_FB_JOB_TIME", e);
            throw e;
        } finally {
            JDBCUtil.close(pstmt);
        }
    }
    /*
     *更新 update job_timeTableRecord
     * @param procename, schema 
     * @throws sqlException throws exception
     */
    public void updateJobTime(String procename, String schema) throws SQLException {
        // Binds only procename as parameter 1.
        String sql = sqlGenerator.genUpdateJobTime(schema);
        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, procename);
            pstmt.execute();
        } catch (SQLException e) {
            logger.error("update jobtime" + "Table" + "E_FB_JOB_TIME", e);
            throw e;
        } finally {
            JDBCUtil.close(pstmt);
        }
    }
    /*
     * 查询job_timeTable中是否存在该程序的记录
     * @param procename, schema 
     * @throws sqlException throws exception
     */
    public boolean queryJobTimeExist(String procename, String schema) throws SQLException {
        // Returns true as soon as the query yields at least one row. The early return still runs
        // the finally block, which closes the result set and the statement.
        String sql = sqlGenerator.genQueryJobTimeExistSQL(schema);
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try{
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, procename);
            rs = pstmt.executeQuery();
            if(!(rs.next())){
                return false;
            } 
        } catch (SQLException e){
                logger.error("query jobtime" + "Table"+"E_FB_JOB_TIME",e);
                throw e;
        } finally {
            JDBCUtil.close(rs,pstmt);
        }
        return true;
    }
}
