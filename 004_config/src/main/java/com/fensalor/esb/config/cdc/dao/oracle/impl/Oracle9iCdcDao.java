/*
 * Implements the Oracle CDC steps for Oracle 9i. The source log, instantiation and change-set
 * methods do nothing or return constants, and only the subscription steps touch the database,
 * through DBMS_LOGMNR_CDC_SUBSCRIBE stored procedures on the change set SYNC_SET.
 * createSubscription keeps the integer handle it gets back as the subscription name, and
 * subscribeTable, activateSubscription and dropSubscription parse it back to an Integer.
 * subscribeTable reads that name from the inherited cdcInfo field, so it relies on
 * createSubscription having set it on the same object first.
 */
package com.fensalor.esb.config.cdc.dao.oracle.impl;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.cdc.model.CDCInfo;
import com.fensalor.esb.base.resource.cdc.model.CDCItemInfo;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.db.sql.SQLUtil;
import com.fensalor.esb.config.cdc.dao.oracle.IOracleCdcDao;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

public class Oracle9iCdcDao extends OracleCdcDao implements IOracleCdcDao
{
    /**
     * 构造函数,获取与数据库的连接
     * 
     * @param conn 连接
     * @param cdcInfo CDC实例
     * @throws ESBException
     */
    public Oracle9iCdcDao(Connection conn, CDCInfo cdcInfo) throws ESBException
    {
        super(conn, cdcInfo);
    }

    /**
     * <p>
     * 判断重做日志（解决重复日志）表是否存在。
     * </p>
     * 
     * @return true：存在；false：不存在。
     * @throws ESBException
     */
    @Override
    public boolean isExistsSourceTableSupLog(CDCItemInfo itemInfo) throws ESBException
    {
        // Always false, so a caller that checks first goes on to addSourceTableSupLog, which does
        // nothing here.
        return false;
    }

    /**
     * <p>
     * 为表添加重做日志（解决重复日志），可以在创建CDC实例，或在订阅时立刻创建。
     * </p>
     * 
     * @throws ESBException
     */
    @Override
    public void addSourceTableSupLog(CDCItemInfo itemInfo) throws ESBException
    {
        // 9i不需要添加此类型日志。
    }

    @Override
    public void dropSourceTableSupLog(CDCItemInfo itemInfo) throws ESBException
    {
        // 9i不需要添加此类型日志。
    }

    /**
     * 准备实例化。
     * 
     * @param itemInfo
     * @throws ESBException
     */
    @Override
    public void prepareTableInstantiation(CDCItemInfo itemInfo) throws ESBException
    {
        // 9i此过程不需要
    }

    /**
     * 中断实例化。
     * 
     * @param itemInfo
     * @throws ESBException
     */
    @Override
    public void abortTableInstantiation(CDCItemInfo itemInfo) throws ESBException
    {
        // 9i此过程不需要
    }

    /**
     * @see com.fensalor.esb.config.cdc.dao.oracle.IOracleCdcDao#isExistsChangeSet(String)
     */
    @Override
    public boolean isExistsChangeSet(String setName) throws ESBException
    {
        // 9i不需要
        return true;
    }

    /**
     * Together with isExistsChangeSet, which also returns true, these checks report the change set
     * as present and enabled without querying the database.
     */
    @Override
    public boolean isEnabledChangeSet(String setName) throws ESBException
    {
        // 9i不需要
        return true;
    }

    /**
     * <p>
     * 创建变更集，一个数据库只能有一个变更集。
     * </p>
     * 
     * @throws ESBException
     */
    @Override
    public void createChangeSet(CDCInfo cdcInfo) throws ESBException
    {
        // 9i不需要
    }

    @Override
    public void enableChangeSet(CDCInfo cdcInfo) throws ESBException
    {
        // 9i不需要
    }

    @Override
    public void createSubscription(CDCInfo cdcInfo) throws ESBException
    {
        Object[] objs = null;
        try
        {
            // Passes the change set name SYNC_SET and a description, and registers one INTEGER
            // output for the subscription handle.
            objs = JDBCUtil.callStoredProcedure(conn,
                    "DBMS_LOGMNR_CDC_SUBSCRIBE.GET_SUBSCRIPTION_HANDLE", new Object[]
                    { "SYNC_SET", "Subscription for Change Set" }, new int[]
                    { Types.INTEGER });
        }
        catch (SQLException e)
        {
            throw new ESBException(ExceptionCode.CONF_CDC, e);
        }
        // The handle becomes a decimal string, so 42 gives "42", which the later calls turn back
        // into 42 with Integer.valueOf.
        cdcInfo.setSubscriptionName(String.valueOf(objs[0]));
    }

    @Override
    public void subscribeTable(CDCItemInfo itemInfo, List<String> columnList) throws ESBException
    {
        try
        {
            // The handle is parsed from cdcInfo's subscription name, and
            // SQLUtil.columnNamesToString turns the column list into the single string argument.
            JDBCUtil.callStoredProcedure(conn, "DBMS_LOGMNR_CDC_SUBSCRIBE.SUBSCRIBE", new Object[]
            { Integer.valueOf(cdcInfo.getSubscriptionName()), itemInfo.getSourceSchema(),
                    itemInfo.getSourceTable(), SQLUtil.columnNamesToString(columnList) });
        }
        catch (SQLException e)
        {
            throw new ESBException(ExceptionCode.CONF_CDC, e);
        }
    }

    @Override
    public void activateSubscription(String subName) throws ESBException
    {
        try
        {
            // Activation runs first, and then EXTEND_WINDOW moves the subscription window forward
            // so that changes captured so far become visible to it.
            JDBCUtil.callStoredProcedure(conn,
                    "DBMS_LOGMNR_CDC_SUBSCRIBE.ACTIVATE_SUBSCRIPTION", new Object[]
                    { Integer.valueOf(subName) });
            JDBCUtil.callStoredProcedure(conn, "DBMS_LOGMNR_CDC_SUBSCRIBE.EXTEND_WINDOW",
                    new Object[]
                    { Integer.valueOf(subName) });

        }
        catch (SQLException e)
        {
            throw new ESBException(ExceptionCode.CONF_CDC, e);
        }
    }

    /**
     * @see com.fensalor.esb.config.cdc.dao.oracle.IOracleCdcDao#dropSubscription(java.lang.String)
     */
    @Override
    public void dropSubscription(String subName) throws ESBException
    {
        try
        {
            // A non-numeric name makes Integer.valueOf throw NumberFormatException, which is
            // wrapped in ESBException in the same way as a database failure.
            JDBCUtil.callStoredProcedure(conn, "DBMS_LOGMNR_CDC_SUBSCRIBE.DROP_SUBSCRIPTION",
                    new Object[]
                    { Integer.valueOf(subName) });
        }
        catch (NumberFormatException e)
        {
            throw new ESBException(ExceptionCode.CONF_CDC, e);
        }
        catch (SQLException e)
        {
            throw new ESBException(ExceptionCode.CONF_CDC, e);
        }
    }

}
