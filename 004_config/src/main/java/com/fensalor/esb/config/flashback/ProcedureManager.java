/*
 * Creates and drops the stored procedures that flashback needs: the procedure for one
 * FlashbackInfo and the job-time procedure ESB_PRO_INC_FLASHBACKSTORE. Each method asks the
 * generator for SQL and does nothing when the text is null or empty, so a dialect without
 * procedures is skipped. Existence is checked with the procedure existence query, bound with the
 * procedure name alone. All statements share the connection given to the constructor.
 */
package com.fensalor.esb.config.flashback;

import com.fensalor.esb.base.resource.flashback.FlashbackNamingHelper;
import com.fensalor.esb.base.resource.flashback.model.FlashbackInfo;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 管理存储过程。
 */
public class ProcedureManager
{
    private static final Logger logger = Logger.getLogger (ProcedureManager.class.getName ());

    private ISQLGenerator sqlGenerator = null;
    private Connection conn = null;

    /**
     * 构造函数。
     * @param conn 数据库连接
     * @param sqlGenerator sql生成器
     */
    public ProcedureManager (Connection conn, ISQLGenerator sqlGenerator)
    {
        this.conn = conn;
        this.sqlGenerator = sqlGenerator;
    }

    /**
     * 若存储过程不存在才创建存储过程。
     * @param info 反冲配置信息
     *
     * @throws SQLException throws exception
     */
    public void createProcedureIfNecessary (FlashbackInfo info) throws SQLException
    {
        String sql = sqlGenerator.genCreateProcedureSQL (info);
        if (!StringUtil.isNullOrEmpty (sql))
        {
            if (logger.isLoggable (Level2.DEBUG))
            {
                logger.debug ("Create Procedure : " + sql);
            }
            // Creates the procedure only when the existence query does not find info's procedure
            // name.
            JDBCUtil.createDBObjectIfNecessary (conn, sqlGenerator.genQueryProcedureExistSQL (),
                info.getProcedureName (), sql);
        }
    }
    /**
     * 创建记录job_time的存储过程。
     * 名称为ESB_PRO_INC_FLASHBACKSTORE
     * @param info 反冲配置信息
     *
     * @throws SQLException throws exception
     */
    public void createJobTimeProcedureIfNecessary (FlashbackInfo info)throws SQLException
    {
    	// The job-time procedure always has the same name, so once it exists, later calls with any
    	// FlashbackInfo skip it. JobManager builds the job's call text with this name.
    	String deploySchema = info.getDeploySchema ();
        String sql = sqlGenerator.genCreateJobTimeProcedureSQL (deploySchema);
        if (!StringUtil.isNullOrEmpty (sql))
        {
        	if (logger.isLoggable (Level2.DEBUG))
            {
                logger.debug ("Create Procedure : " + sql);
            }
            JDBCUtil.createDBObjectIfNecessary (conn, sqlGenerator.genQueryProcedureExistSQL (),
                "ESB_PRO_INC_FLASHBACKSTORE", sql);
        }
    }

    /**
     * 若存储过程存在才删除存储过程。
     * @param info 反冲配置信息
     *
     * @throws SQLException throws exception
     */
    public void dropProcedureIfNecessary (FlashbackInfo info) throws SQLException
    {
        // The drop statement uses the name from FlashbackNamingHelper, but the existence check
        // below uses info.getProcedureName(). The drop runs only if the check finds that name.
        String procedureName = FlashbackNamingHelper.getProcedureName (info);
        String sql = sqlGenerator.genDropProcedureSQL (procedureName);
        if (!StringUtil.isNullOrEmpty (sql))
        {
            if (logger.isLoggable (Level2.DEBUG))
            {
                logger.debug ("Drop Procedure : " + sql);
            }
            JDBCUtil.dropDBObjectIfNecessary (conn, sqlGenerator.genQueryProcedureExistSQL (),
                info.getProcedureName (), sql);
        }
    }

    /**
     * 查询存储过程是否存在。
     * @param procedureName 存储过程名称
     * @param schema schema的名称
     *
     * @return  boolean 是否存在
     * @throws SQLException throws exception
     */
    public boolean queryProcedureExist (String procedureName, String schema) throws SQLException
    {
        // Returns false without a query when the generator gives none, so false may mean absent or
        // unsupported.
        String querySql = sqlGenerator.genQueryProcedureExistSQL ();
        if (!StringUtil.isNullOrEmpty (querySql))
        {
            if (logger.isLoggable (Level2.DEBUG))
            {
                logger.debug ("Query Procedure Exist : " + querySql);
            }
            return JDBCUtil.isExistRecords (conn, querySql, new Object[] {procedureName});
        }
        return false;
    }
}
