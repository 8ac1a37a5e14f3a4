/*
 * Creates and removes the database job for one FlashbackInfo. The job is found by its call text,
 * ESB_PRO_INC_FLASHBACKSTORE('<procedure name>');, so procedure P gives
 * ESB_PRO_INC_FLASHBACKSTORE('P');. Creation passes that text to the job existence query. Dropping
 * runs the same query to read the job id, then drops the job by that id. All SQL comes from the
 * generator, and the connection is never closed here.
 */
package com.fensalor.esb.config.flashback;

import com.fensalor.esb.base.resource.flashback.FlashbackNamingHelper;
import com.fensalor.esb.base.resource.flashback.model.FlashbackInfo;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 管理job。
 * 
 */
public class JobManager
{
    private static final Logger logger = Logger.getLogger (JobManager.class.getName ());

    private ISQLGenerator sqlGenerator = null;
    private Connection conn = null;

    /**
     * 构造函数。
     * @param conn 数据库连接
     * @param sqlGenerator sql生成器
     */
    public JobManager (Connection conn, ISQLGenerator sqlGenerator)
    {
        this.conn = conn;
        this.sqlGenerator = sqlGenerator;
    }

    /**
     * 生成job。
     * job不存在，才新建。
     * @param info 反冲配置信息
     *
     * @throws SQLException throws exception
     */
    public void createJobIfNecessary (FlashbackInfo info) throws SQLException
    {
        // Nothing runs when the generator returns empty SQL.
        String sql = sqlGenerator.genCreateJobSQL (info);
        if (!StringUtil.isNullOrEmpty (sql))
        {
            if (logger.isLoggable (Level2.DEBUG))
            {
                logger.debug ("Create Job : " + sql);
            }
            // This call text must be built the same way as in dropJobIfNecessary, or the drop will
            // not find the job.
            JDBCUtil.createDBObjectIfNecessary (conn, sqlGenerator.genQueryJobExistSQL (),
                "ESB_PRO_INC_FLASHBACKSTORE('" + FlashbackNamingHelper.getProcedureName (info) + "');", sql);
        }
    }

    /**
     * 删除job。
     * @param info 反冲配置信息
     *
     * @throws SQLException throws exception
     */
    public void dropJobIfNecessary (FlashbackInfo info) throws SQLException
    {
        String sql = sqlGenerator.genQueryJobExistSQL ();
        String what = "ESB_PRO_INC_FLASHBACKSTORE('" + FlashbackNamingHelper.getProcedureName (info) + "');";
        // Stays empty when no job matches, and then the drop step is skipped.
        String jobID = "";

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = conn.prepareStatement (sql);
            stmt.setString (1, what);
            rs = stmt.executeQuery ();

            //查询job编号
            if (rs.next ())
            {
                jobID = rs.getString (1);
            }
            // Closing the first statement under JDBC also closes its result set, so the variable
            // can be reused. The finally block then closes rs again, which does nothing, and the
            // second statement.
            JDBCUtil.close (stmt);

            //若job存在，删除它
            if (!StringUtil.isNullOrEmpty (jobID))
            {
                // The id read from column 1 of the first row becomes the only parameter of the
                // drop statement. Errors are not caught, so they reach the caller without being
                // logged.
                sql = sqlGenerator.genDropJobSQL ();

                stmt = conn.prepareStatement (sql);
                stmt.setString (1, jobID);
                stmt.execute ();
            }
        }
        finally
        {
            JDBCUtil.close (rs, stmt);
        }
    }
}
