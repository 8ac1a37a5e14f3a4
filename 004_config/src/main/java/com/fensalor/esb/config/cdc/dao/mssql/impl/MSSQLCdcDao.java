/*
 * Sets up and queries SQL Server change data capture for one CDC instance, and keeps subscriber
 * rows in the AESB_CDC_SUBSCRIBER table. The database-level checks and switches run fixed
 * statements against the sys catalog views and the sys.sp_cdc_* procedures. The table enable and
 * disable statements and the start-position query come from an IMSSQLCdcSqlGenerator built on the
 * same connection. Each is/isExists query pairs with a create or enable action, so state can be
 * checked before acting. Every SQLException is rethrown as an ESBException with code CONF_CDC, and
 * most of these carry the SQL text.
 */
package com.fensalor.esb.config.cdc.dao.mssql.impl;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.cdc.model.CDCInfo;
import com.fensalor.esb.base.resource.cdc.model.CDCItemInfo;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.config.cdc.dao.impl.CDCDao;
import com.fensalor.esb.config.cdc.dao.mssql.IMSSQLCdcDao;
import com.fensalor.esb.config.cdc.sqlgen.CdcSqlGeneratorFactory;
import com.fensalor.esb.config.cdc.sqlgen.pub.mssql.IMSSQLCdcSqlGenerator;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MSSQLCdcDao,微软MS SQL Server数据提取。
 */
public class MSSQLCdcDao extends CDCDao implements IMSSQLCdcDao
{
    /**
     * Built once in the constructor for this connection; getStartLsnAndSeqVal, enableTable and
     * disableTable use it to build the statements they run.
     */
    private IMSSQLCdcSqlGenerator iMSSQLCdcSqlGenerator;

    /**
     * <p>
     * 构造函数,获取与MicroSoft SQL Server数据库的连接.
     * </p>
     * 
     * @param connection
     * @throws ESBException
     */
    public MSSQLCdcDao(Connection connection, CDCInfo cdcInfo) throws ESBException
    {
        // The conn and cdcInfo fields that the methods below read come from CDCDao; the superclass
        // takes its arguments as (cdcInfo, connection), the reverse of this constructor's order.
        super(cdcInfo, connection);
        // 加载CDC操作_Sql语句生成器
        iMSSQLCdcSqlGenerator = CdcSqlGeneratorFactory
                .createMSSqlServerGenerator(connection);
    }

    /**
     * <p>
     * 判断订阅表是否已经存在.如果订阅表不存在，则需要创建
     * </p>
     * 
     * @return true：存在订阅表；false：不存在订阅表。
     * @throws ESBException
     */
    @Override
    public boolean isExistsAESBSubTable() throws ESBException
    {
        // In sysobjects, type 'U' limits the match to user tables, so another kind of object with
        // this name is not counted.
        String sql = "SELECT id FROM sysobjects WHERE name = 'AESB_CDC_SUBSCRIBER' "
                + "AND  type = 'U'";
        try
        {
            // Any row at all counts as existing; the id value itself is never read.
            return JDBCUtil.isExistRecords(conn, sql);
        }
        catch (SQLException e)
        {
            throw new ESBException(ExceptionCode.CONF_CDC,
                    "查询是否存在订阅表失败：执行SQL出现异常，SQL语句为[" + sql + "]", e);
        }
    }

    @Override
    public void createAESBSubTable() throws ESBException
    {
        // The CREATE fails if the table already exists, so isExistsAESBSubTable is the check to
        // run first; subId is the primary key, so a second insert for the same item fails.
        String sql = "CREATE TABLE AESB_CDC_SUBSCRIBER "
                + "(subId varchar(36) not null primary key ,pubId varchar(36), "
                + "sourceSchema varchar(36), sourceTable varchar(36), changeTable varchar(36), "
                + "bkcolumns varchar(4000)," + "operationTypes varchar(30), "
                + "lastLsn$ bigint, lastSeq$ bigint, "
                + "createTime$ datetime default SYSDATETIME())";
        try
        {
            JDBCUtil.execute(conn, sql);
        }
        catch (SQLException e)
        {
            throw new ESBException(ExceptionCode.CONF_CDC,
                    "创建订阅表失败：执行SQL出现异常，SQL语句为[" + sql + "]", e);
        }
    }

    /**
     * 获取start_lsn和seqval
     * 
     * @param changeTableName
     * @return Map<String, Object> key=start_lsn,key=seqval
     * @throws ESBException
     */
    @Override
    public Map<String, Object> getStartLsnAndSeqVal(String changeTableName) throws ESBException
    {
        // SQL Server keeps change tables in the cdc schema, so the name is qualified; for example,
        // change table dbo_orders_CT becomes cdc.dbo_orders_CT.
        String sql = this.iMSSQLCdcSqlGenerator.genGetStartLsnAndSeqValSQL("cdc." + changeTableName);
        try
        {
            List<Map<String, Object>> list = JDBCUtil.executeQuery(conn, sql);
            // When the change table has no rows, the method returns a map with __$start_lsn and
            // __$seqval both set to 0L. These are the names of SQL Server change-table columns, so
            // callers read the same keys whether or not rows exist.
            if (list.isEmpty())
            {
                // 如果没有数据
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("__$start_lsn", 0L);
                map.put("__$seqval", 0L);
                return map;
            }
            // Only the first row is used, and any further rows are ignored.
            return list.get(0);
        }
        catch (SQLException e)
        {
            throw new ESBException(ExceptionCode.CONF_CDC,
                    "Microsoft SQL Server数据库创建订阅者失败：创建订阅者时出现一些不期望的SQL异常，SQL语句为["
                            + sql + "]。", e);
        }
    }

    @Override
    public void insertAESBSubTable(CDCItemInfo itemInfo, String bkColumns, String operationTypes,
            Long startLSN, Long seqVal) throws ESBException
    {
        // Nine columns are bound in order, and createTime$ is left to its SYSDATETIME() default
        // from createAESBSubTable.
        String sql = "INSERT INTO AESB_CDC_SUBSCRIBER"
                + "(SUBID, PUBID, SOURCESCHEMA, SOURCETABLE, CHANGETABLE, "
                + "BKCOLUMNS, OPERATIONTYPES, LASTLSN$, LASTSEQ$) VALUES(?,?,?,?,?,?,?,?,?)";
        try
        {
            // subId comes from the item and pubId from the instance's cdcInfo field, so one
            // instance can own many subscriber rows, one per item.
            JDBCUtil.executeUpdate(conn, sql, new Object[]
            { itemInfo.getId(), cdcInfo.getId(), itemInfo.getSourceSchema(),
                    itemInfo.getSourceTable(), itemInfo.getChangeTableName(), bkColumns,
                    operationTypes, startLSN, seqVal });
        }
        catch (SQLException e)
        {
            throw new ESBException(ExceptionCode.CONF_CDC,
                    "Microsoft SQL Server数据库创建订阅者失败：创建订阅者时出现一些不期望的SQL异常，"
                            + "SQL语句为[" + sql + "]。", e);
        }
    }

    /**
     * @see com.fensalor.esb.config.cdc.dao.ICDCDao#isEnabledDB()
     */
    @Override
    public Boolean isEnabledDB() throws ESBException
    {
        try
        {
            String sql = "select is_cdc_enabled from sys.databases where name = ?";
            // conn.getCatalog() gives the database the connection is currently in, so only that
            // database's flag is read.
            Object obj = JDBCUtil.executeSingleValueQuery(conn, sql, new Object[]
            { conn.getCatalog() });
            // The bit column is cast to Boolean, and a missing row gives null and therefore false.
            if (obj != null && (Boolean) obj)
                return true;
            else
                return false;
        }
        catch (SQLException ex)
        {
            throw new ESBException(ExceptionCode.CONF_CDC, ex);
        }
    }

    /**
     * <p>
     * 创建CDC实例。
     * </p>
     * 
     * @param cdcInfo CDC实例
     * @throws ESBException
     */
    @Override
    public void enableDB(CDCInfo cdcInfo) throws ESBException
    {
        try
        {
            // sys.sp_cdc_enable_db acts on the connection's current database as a whole.
            String sql = "EXEC sys.sp_cdc_enable_db";
            JDBCUtil.execute(conn, sql);

        }
        catch (SQLException e)
        {
            throw new ESBException(ExceptionCode.CONF_CDC,
                    "Microsoft SQL Server数据库创建CDC实例失败：" + "SQL执行出现异常。 ", e);
        }
    }

    @Override
    public void disableDB() throws ESBException
    {
        try
        {
            // sys.sp_cdc_disable_db turns CDC off for the whole current database, not for one
            // table.
            String sql = "EXEC sys.sp_cdc_disable_db";
            JDBCUtil.execute(conn, sql);
        }
        catch (SQLException e)
        {
            throw new ESBException(ExceptionCode.CONF_CDC,
                    "Microsoft SQL Server数据库创建CDC实例失败：" + "SQL执行出现异常。 ", e);
        }
    }

    /**
     * @see com.fensalor.esb.config.cdc.dao.ICDCDao#isEnabledTable(java.lang.String)
     */
    @Override
    public boolean isEnabledTable(String changeTableName) throws ESBException
    {
        try
        {
            // A missing row and a false is_tracked_by_cdc both give false.
            String sql = "select is_tracked_by_cdc from sys.tables where name = ?";
            Object obj = JDBCUtil.executeSingleValueQuery(conn, sql, new Object[]
            { changeTableName });
            if (obj != null && (Boolean) obj)
                return true;
            else
                return false;
        }
        catch (SQLException ex)
        {
            throw new ESBException(ExceptionCode.CONF_CDC, ex);
        }
    }

    /**
     * <p>
     * 判断CDC实例是否存在。
     * <p>
     * 
     * @return
     * @throws ESBException
     */
    @Override
    public boolean isExistsCaptureInstance(String captureInstance) throws ESBException
    {
        // cdc.change_tables holds one row per capture instance, so any match means the instance
        // exists.
        String sql = "select capture_instance from cdc.change_tables where "
                + "capture_instance = ?";

        try
        {
            return JDBCUtil.isExistRecords(conn, sql, new Object[]
            { captureInstance });
        }
        catch (SQLException ex)
        {
            throw new ESBException(ExceptionCode.CONF_CDC, ex);
        }
    }

    @Override
    public void enableTable(CDCItemInfo itemInfo, String capturedColumnList) throws ESBException
    {
        // The generator builds the statement text from the item's schema, table and change table
        // name plus the column list. This method only runs it and names the CDC instance in the
        // error.
        String sql = iMSSQLCdcSqlGenerator.genEnableTableSQL(itemInfo.getSourceSchema(),
                itemInfo.getSourceTable(), itemInfo.getChangeTableName(), capturedColumnList);
        try
        {
            JDBCUtil.execute(conn, sql);
        }
        catch (SQLException e)
        {
            throw new ESBException(ExceptionCode.CONF_CDC,
                    "Microsoft SQL Server数据库创建CDC实例失败：" + "创建名称为[" + cdcInfo.getName()
                            + "]的CDC实例时出现一些不期望的异常。", e);
        }
    }

    @Override
    public void disableTable(CDCItemInfo itemInfo) throws ESBException
    {
        // The statement is built from the same three item names as in enableTable, so the item
        // must carry the values it was enabled with.
        String sql = iMSSQLCdcSqlGenerator.genDisableTableSQL(itemInfo.getSourceSchema(),
                itemInfo.getSourceTable(), itemInfo.getChangeTableName());
        try
        {
            JDBCUtil.execute(conn, sql);
        }
        catch (SQLException e)
        {
            throw new ESBException(ExceptionCode.CONF_CDC,
                    "Microsoft SQL Server数据库删除CDC实例：" + "执行SQL出现异常。", e);
        }
    }

}
