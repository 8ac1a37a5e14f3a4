/*
 * Reads schedule run records from the EDA_SCHEDULE_LOG table in the system database, either as
 * paged detail rows or as paged totals per job and service. Each query starts from a strict
 * INVOKE_TIME window and then adds optional filters. The detail query matches service id, job id
 * and failed flag exactly, and the summary query matches service and job name with a
 * case-insensitive LIKE. The SQL text and its parameter values come from paired helpers that must
 * add conditions in the same order, because parameters are bound by position. Each listing runs a
 * page query and then a separate count query for the total, each on its own connection that is
 * closed in finally.
 */
package com.fensalor.esb.config.scheduler;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.scheduler.log.IScheduleLogConfigManager;
import com.fensalor.esb.base.resource.scheduler.model.log.EDAScheduleLog;
import com.fensalor.esb.base.resource.scheduler.model.log.ScheduleStasticLogInfo;
import com.fensalor.esb.base.resource.trigger.template.LoadTemplateSqlConfig;
import com.fensalor.esb.base.resource.trigger.template.SortOrder;
import com.fensalor.esb.base.resource.ws.model.PagingResult;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.db.jdbc.datasource.DataSourceUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ScheduleLogConfigManager implements IScheduleLogConfigManager {
    private static final Logger logger = Logger.getLogger(ScheduleLogConfigManager.class.getName());
    /**
     * Database type of the system data source, read once when the class loads and handed to the
     * paging helpers; if reading it fails, the error is logged and the field stays null.
     */
    static DBType dbType;

    static {
        try {
            dbType = DataSourceUtil.getSysDBType();
        } catch (ESBException e) {
            logger.error("", e);
        }
    }

    public ScheduleLogConfigManager() {

    }

    /**
     * 详细信息
     *
     * @param currentpage 当前页
     * @param pagesize    页面容量
     * @param beginTm     起始时间
     * @param endTm       截止时间
     * @param serviceId   服务id
     * @param jobId       任务id
     * @param state       状态
     * @return
     * @throws ESBException
     */
    @Override
    public PagingResult<EDAScheduleLog> listScheduleLogInfos(long currentpage, long pagesize, java.sql.Timestamp beginTm,
                                                             java.sql.Timestamp endTm, java.lang.String serviceId, String jobId, java.lang.String state) throws
            ESBException {
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        PagingResult<EDAScheduleLog> pagingResult = new PagingResult<EDAScheduleLog>();
        // Both time bounds are exclusive, so a record stamped exactly at beginTm or endTm is left
        // out.
        StringBuffer sql = new StringBuffer("SELECT * FROM  EDA_SCHEDULE_LOG S WHERE S.INVOKE_TIME>? AND S.INVOKE_TIME<?");
        // A condition is appended only for a non-empty argument, so the query has between two and
        // five placeholders; getObjectsWithExactly must yield its values in this same order.
        prepareSqlWithExactly(sql, serviceId, jobId, state);

        try {
            conn = DataSourceUtil.getSysConnection();
            // The filtered query is passed to the paging helper with the page number, page size,
            // DB type, descending order and the INVOKE_TIME column, and sql is replaced by the
            // result before preparing.
            sql = new StringBuffer(LoadTemplateSqlConfig.parsePageSQLStringByDBType(sql.toString(), currentpage, pagesize, dbType, SortOrder.DESC, new String[]{"INVOKE_TIME"}));
            ps = conn.prepareStatement(sql.toString());
            // Values go in as the array from getObjectsWithExactly; with serviceId "s1", jobId
            // empty and state "y" that is [beginTm, endTm, "s1", "y"], matching SERVICE_ID = ? and
            // FAILED_FLAG = ?.
            LoadTemplateSqlConfig.setPageSqlStatement(dbType, ps, getObjectsWithExactly(beginTm, endTm, serviceId, jobId, state));
            rs = ps.executeQuery();

            List<EDAScheduleLog> infos = new ArrayList<EDAScheduleLog>();
            // Rows are copied field by field in page order; columns not read here, such as JOB_ID,
            // are not carried into the result.
            while (rs.next()) {
                EDAScheduleLog info = new EDAScheduleLog();
                info.setJobName(rs.getString("JOB_NAME"));
                info.setServiceType(rs.getString("SERVICE_TYPE"));
                info.setServiceName(rs.getString("SERVICE_NAME"));
                info.setServiceId(rs.getString("SERVICE_ID"));
                info.setInvokeTime(rs.getTimestamp("INVOKE_TIME"));
                info.setFailedMsg(rs.getString("FAILED_MSG"));
                info.setFailedFlag(rs.getString("FAILED_FLAG"));
                infos.add(info);
            }

            pagingResult.setResult(infos);
            // The total comes from a separate count query with the same filters, so it covers
            // every matching row, not just this page; that query opens its own connection while
            // this one is still held.
            long totalCount = getScheduleLogInfoCounts(beginTm, endTm, serviceId, jobId, state);
            pagingResult.setTotalCount(totalCount);
            return pagingResult;

        } catch (SQLException e) {
            // Because sql was replaced before preparing, the logged and thrown messages carry the
            // paged SQL text.
            logger.error("listScheduleLogInfos error while executing sql:" + sql.toString(), e);
            throw new ESBException(ExceptionCode.CONF_DS_DB, "listScheduleLogInfos error while executing sql:" + sql.toString(), e);

        } catch (ESBException e) {
            throw new ESBException(ExceptionCode.CONF_DS_DB, "listScheduleLogInfos error while get connection", e);

        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
    }

    /**
     * 完全匹配
     *
     * @param beginTm
     * @param endTm
     * @param serviceId
     * @param jobId
     * @param state
     * @return
     */
    private Object[] getObjectsWithExactly(Timestamp beginTm, Timestamp endTm, String serviceId, String jobId, String state) {
        // Empty values are skipped exactly where prepareSqlWithExactly skips their conditions,
        // which keeps each value aligned with its placeholder; StringUtils.isEmpty treats null and
        // "" alike.
        List<Object> objects = new ArrayList<Object>();
        objects.add(beginTm);
        objects.add(endTm);
        if (!StringUtils.isEmpty(serviceId)) {
            objects.add(serviceId);
        }
        if (!StringUtils.isEmpty(jobId)) {
            objects.add(jobId);
        }
        if (!StringUtils.isEmpty(state)) {
            objects.add(state);
        }
        return objects.toArray();
    }

    /**
     * 模糊匹配
     *
     * @param beginTm
     * @param endTm
     * @param processName
     * @param jobName
     * @return
     */
    private Object[] getObjectsWithFuzzy(Timestamp beginTm, Timestamp endTm, String jobName, String processName, String state) {
        // Each name becomes an upper-cased LIKE pattern, e.g. "ord" turns into "%ORD%", to match
        // against UPPER(column); processName is added before jobName, the order in which the
        // summary query inserts its LIKE conditions.
        List<Object> objects = new ArrayList<Object>();
        objects.add(beginTm);
        objects.add(endTm);

        if (!StringUtils.isEmpty(processName)) {
            objects.add("%" + processName.toUpperCase() + "%");
        }
        if (!StringUtils.isEmpty(jobName)) {
            objects.add("%" + jobName.toUpperCase() + "%");
        }
        if (!StringUtils.isEmpty(state)) {
            objects.add("%" + state.toUpperCase() + "%");
        }

        return objects.toArray();
    }

    /**
     * 准备SQL语言
     *
     * @param sql
     * @param serviceId
     * @param jobId
     * @param state
     */
    private void prepareSqlWithExactly(StringBuffer sql, String serviceId, String jobId, String state) {
        // Conditions are appended in the fixed order service id, job id, failed flag; state
        // filters FAILED_FLAG, the column the summary query counts as 'y' for errors and 'n' for
        // normal runs.
        if (!StringUtil.isNullOrEmpty(serviceId)) {
            sql.append(" AND S.SERVICE_ID = ? ");
        }
        if (!StringUtil.isNullOrEmpty(jobId)) {
            sql.append(" AND S.JOB_ID = ? ");
        }
        if (!StringUtil.isNullOrEmpty(state)) {
            sql.append(" AND S.FAILED_FLAG = ? ");
        }
    }

    /**
     * 完全匹配
     *
     * @param ps
     * @param beginTm
     * @param endTm
     * @param serviceName
     * @param jobName
     * @param state
     * @throws SQLException
     */
    private void setStatementsWithExactly(PreparedStatement ps, java.sql.Timestamp beginTm,
                                          java.sql.Timestamp endTm, java.lang.String serviceName, java.lang.String jobName, java.lang.String state) throws
            SQLException {
        // Binding is by position: the timestamps take slots 1 and 2, and i moves on only when a
        // value is bound, mirroring the conditions prepareSqlWithExactly appended.
        ps.setTimestamp(1, beginTm);
        ps.setTimestamp(2, endTm);
        int i = 3;
        if (!StringUtil.isNullOrEmpty(serviceName)) {
            ps.setString(i++, serviceName);
        }
        if (!StringUtil.isNullOrEmpty(jobName)) {
            ps.setString(i++, jobName);
        }
        if (!StringUtil.isNullOrEmpty(state)) {
            ps.setString(i++, state);
        }
    }

    /**
     * 详细信息的总记录数
     *
     * @param beginTm
     * @param endTm
     * @param serviceName
     * @param jobName
     * @param state
     * @return
     * @throws ESBException
     */
    public long getScheduleLogInfoCounts(java.sql.Timestamp beginTm,
                                         java.sql.Timestamp endTm,
                                         java.lang.String serviceName,
                                         java.lang.String jobName,
                                         java.lang.String state) throws ESBException {
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        // Uses the same WHERE clause as the detail listing but without paging, so the count runs
        // over all matching rows.
        StringBuffer sql = new StringBuffer("SELECT COUNT(*) TOTALCOUNT FROM  EDA_SCHEDULE_LOG S WHERE S.INVOKE_TIME>? AND S.INVOKE_TIME<?");

        try {

            prepareSqlWithExactly(sql, serviceName, jobName, state);
            conn = DataSourceUtil.getSysConnection();
            ps = conn.prepareStatement(sql.toString());
            setStatementsWithExactly(ps, beginTm, endTm, serviceName, jobName, state);
            rs = ps.executeQuery();
            // COUNT(*) normally yields one row; the zero return covers a result with no row at
            // all.
            if (!rs.next()) {
                return 0;
            } else {
                return rs.getLong("TOTALCOUNT");
            }

        } catch (SQLException e) {
            logger.error("getScheduleLogInfoCounts getCountTableData error while executing sql:" + sql.toString(), e);
            throw new ESBException(ExceptionCode.CONF_DS_DB, "getScheduleLogInfoCounts error while executing sql:" + sql.toString(), e);

        } catch (ESBException e) {
            throw new ESBException(ExceptionCode.CONF_DS_DB, "getScheduleLogInfoCounts error while get connection.", e);

        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
    }


    /**
     * 汇总信息
     * @param beginTm
     * @param endTm
     * @param serviceName
     * @param jobName
     * @param currentpage
     * @param pagesize
     * @return
     * @throws ESBException
     */
    public PagingResult<ScheduleStasticLogInfo> listScheduleStasticLogInfos(Timestamp beginTm, Timestamp endTm, String jobName,
                                                                            String serviceName, long currentpage, long pagesize) throws ESBException {
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        PagingResult<ScheduleStasticLogInfo> pagingResult = new PagingResult<ScheduleStasticLogInfo>();
        // Groups by job and service and counts all runs, runs with FAILED_FLAG 'y' and runs with
        // 'n'; a row with any other flag value adds only to TOTALCOUNT.
        StringBuffer sql = new StringBuffer(
                "SELECT S.JOB_ID,S.JOB_NAME,S.SERVICE_ID,S.SERVICE_NAME,COUNT(*) TOTALCOUNT , COUNT(CASE WHEN S.FAILED_FLAG = 'y' THEN 1 ELSE NULL END)  ERRORCOUNT," +
                        "COUNT(CASE WHEN S.FAILED_FLAG = 'n' THEN 1 ELSE NULL END) NORMALCOUNT FROM EDA_SCHEDULE_LOG S WHERE S.INVOKE_TIME>? AND S.INVOKE_TIME<? " +
                        "GROUP BY S.JOB_NAME,S.SERVICE_NAME,S.JOB_ID,S.SERVICE_ID");

        // Name filters belong in the WHERE clause, so each is inserted just before GROUP BY; the
        // service filter goes in first, and with both set the text reads "... AND
        // UPPER(S.SERVICE_NAME) LIKE ? AND UPPER(S.JOB_NAME) LIKE ? GROUP BY ...".
        if (!StringUtils.isEmpty(serviceName)) {
            sql.insert(sql.lastIndexOf("GROUP BY"), " AND  UPPER(S.SERVICE_NAME) LIKE ? ");
        }
        if (!StringUtils.isEmpty(jobName)) {
            sql.insert(sql.lastIndexOf("GROUP BY"), " AND  UPPER(S.JOB_NAME) LIKE ? ");
        }
        try {
            conn = DataSourceUtil.getSysConnection();

            // Groups are paged in ascending JOB_NAME order.
            sql = new StringBuffer(LoadTemplateSqlConfig.parsePageSQLStringByDBType(sql.toString(), currentpage, pagesize, dbType, SortOrder.ASC, new String[]{"JOB_NAME"}));
            ps = conn.prepareStatement(sql.toString());
            // Passing null for state leaves only the two names, and serviceName fills the
            // processName slot so its pattern comes before the job pattern, as the inserted
            // conditions expect.
            LoadTemplateSqlConfig.setPageSqlStatement(dbType, ps, getObjectsWithFuzzy(beginTm, endTm, jobName, serviceName, null));
            rs = ps.executeQuery();
            List<ScheduleStasticLogInfo> statisticInfos = new ArrayList<ScheduleStasticLogInfo>();
            while (rs.next()) {
                ScheduleStasticLogInfo stasticLogInfo = new ScheduleStasticLogInfo();
                stasticLogInfo.setJobId(rs.getString("JOB_ID"));
                stasticLogInfo.setJobName(rs.getString("JOB_NAME"));
                stasticLogInfo.setServiceId(rs.getString("SERVICE_ID"));
                stasticLogInfo.setServiceName(rs.getString("SERVICE_NAME"));
                // The three counts are read as text and parsed with Integer.valueOf.
                stasticLogInfo.setTotalCount(Integer.valueOf((rs.getString("TOTALCOUNT"))));
                stasticLogInfo.setExceptionCount(Integer.valueOf((rs.getString("ERRORCOUNT"))));
                stasticLogInfo.setNormalCount(Integer.valueOf(rs.getString("NORMALCOUNT")));
                statisticInfos.add(stasticLogInfo);
            }

            pagingResult.setResult(statisticInfos);
            // The total is the number of groups, not the number of log rows, so it matches what is
            // being paged.
            long totalCount = getScheduleStasticLogInfoCounts(beginTm, endTm, serviceName, jobName);
            pagingResult.setTotalCount(totalCount);
            return pagingResult;

        } catch (SQLException e) {
            throw new ESBException(ExceptionCode.CONF_DS_DB, "listScheduleStasticLogInfos error while executing sql:" + sql.toString(), e);

        } catch (ESBException e) {
            throw new ESBException(ExceptionCode.CONF_DS_DB, "listScheduleStasticLogInfos error while get db connection", e);

        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
    }


    /**
     * 汇总信息的总记录数
     *
     * @param beginTm
     * @param endTm
     * @param serviceName
     * @param jobName
     * @return
     * @throws ESBException
     */
    public long getScheduleStasticLogInfoCounts(Timestamp beginTm, Timestamp endTm, String serviceName, String jobName) throws
            ESBException {
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        // Counts groups of job name, service name, JOB_ID and SERVICE_ID, the same grouping as
        // the listing.
        StringBuffer sql = new StringBuffer("SELECT COUNT(*) TOTALCOUNT FROM (" + "SELECT S.JOB_NAME,S.SERVICE_NAME,S.JOB_ID,S.SERVICE_ID FROM EDA_SCHEDULE_LOG S " + "WHERE S.INVOKE_TIME>? AND S.INVOKE_TIME<? " +
                "GROUP BY  S.JOB_NAME,S.SERVICE_NAME,S.JOB_ID,S.SERVICE_ID) A ");


        try {
            // Inserts the name filters before the inner GROUP BY in the same order as the listing,
            // so setStatementsWithFuzzy binds the service pattern before the job pattern.
            if (!StringUtils.isEmpty(serviceName)) {
                sql.insert(sql.lastIndexOf("GROUP BY"), " AND  UPPER(S.SERVICE_NAME) LIKE ? ");
            }
            if (!StringUtils.isEmpty(jobName)) {
                sql.insert(sql.lastIndexOf("GROUP BY"), " AND  UPPER(S.JOB_NAME) LIKE ? ");
            }
            conn = DataSourceUtil.getSysConnection();
            ps = conn.prepareStatement(sql.toString());
            setStatementsWithFuzzy(ps, beginTm, endTm, serviceName, jobName);

            rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            } else {
                return rs.getLong("TOTALCOUNT");
            }

        } catch (SQLException e) {
            logger.error("getScheduleStasticLogInfoCounts getCountTableData error while executing sql:" + sql.toString(), e);
            throw new ESBException(ExceptionCode.CONF_DS_DB, "getScheduleStasticLogInfoCounts error while executing sql:" + sql.toString(), e);

        } catch (ESBException e) {
            throw new ESBException(ExceptionCode.CONF_DS_DB, "getScheduleStasticLogInfoCounts error while get connection.", e);

        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
    }

    /**
     * 汇总信息的模糊匹配参数
     *
     * @param ps
     * @param beginTm
     * @param endTm
     * @param processName
     * @param jobName
     * @throws SQLException
     */
    private void setStatementsWithFuzzy(PreparedStatement ps, java.sql.Timestamp beginTm,
                                        java.sql.Timestamp endTm, java.lang.String processName, java.lang.String jobName) throws
            SQLException {
        // Builds the same upper-cased "%NAME%" patterns as getObjectsWithFuzzy but binds them
        // directly, for this unpaged count query.
        ps.setTimestamp(1, beginTm);
        ps.setTimestamp(2, endTm);
        int i = 3;
        if (!StringUtil.isNullOrEmpty(processName)) {
            ps.setString(i++, "%" + processName.toUpperCase() + "%");
        }
        if (!StringUtil.isNullOrEmpty(jobName)) {
            ps.setString(i++, "%" + jobName.toUpperCase() + "%");
        }
    }
}
