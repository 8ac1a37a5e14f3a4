/*
 * Serves web-service monitoring queries against the EDA_WSINVOKE_LOG table in the system data
 * source, and forwards start and stop requests to the control center's web service manager. Each
 * query method opens its own connection through DataSourceUtil, builds its SQL by appending or
 * inserting optional filters, binds values in the same order the placeholders were added, and
 * closes everything through JDBCUtil in a finally block. Filter text and filter values come from
 * separate helpers (appendSql with getParametersList or setPstmtParams, the statistic SQL inserts
 * with setPageStatement or setStatement), so each pair must keep the same order. Paged listings
 * are rewritten per database type by LoadTemplateSqlConfig, and counts wrap a query in a COUNT(*)
 * subquery read through the COUNTS column. SQLException and lookup failures are rethrown as
 * ESBException with the MONITOR code.
 */
package com.fensalor.esb.config.ws.monitor;

import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.constant.SQLConstants;
import com.fensalor.esb.base.constant.WSSecurityConstant;
import com.fensalor.esb.base.control.IWSControlManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.monitor.IWSMonitorManager;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.trigger.template.LoadTemplateSqlConfig;
import com.fensalor.esb.base.resource.trigger.template.SortOrder;
import com.fensalor.esb.base.resource.ws.model.PagingResult;
import com.fensalor.esb.base.resource.ws.model.WSPublishedInfo;
import com.fensalor.esb.base.resource.ws.model.WSStateInfo;
import com.fensalor.esb.base.resource.ws.model.WebServiceType;
import com.fensalor.esb.base.resource.ws.model.log.WSHistoryInvokeInfo;
import com.fensalor.esb.base.resource.ws.model.log.WSInvokeLogInfo;
import com.fensalor.esb.base.sr.model.ws.WSStatisticTimeType;
import com.fensalor.esb.base.sr.model.ws.WebServiceStatisticChart;
import com.fensalor.esb.base.sr.model.ws.WebServiceStatisticInfo;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.db.jdbc.datasource.DataSourceUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.logging.Logger;

import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Read-side monitor over the invoke log plus thin start/stop delegation; it holds no state besides
 * the shared date format, and the interface methods that return null or do nothing keep no data of
 * their own.
 */
public class WSMonitorManager implements IWSMonitorManager {

    /**
     * Alias that count queries read their result from; it must match the alias produced by
     * parseCountSQLString (" AS COUNTS") and by the library count wrapper used in
     * getWebServiceStasticInfoCounts.
     */
    public static final String COUNTS = "COUNTS";

    /** logger */
    private static final Logger logger = Logger.getLogger(WSMonitorManager.class.getName());
    
    /**
     * Millisecond pattern shared by getWSHistoryInvokeInfo and getStartTime; its output has the
     * form Timestamp.valueOf accepts, which is why both times are carried as strings and converted
     * back with Timestamp.valueOf.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /* (non-Javadoc)
     * @see com.fensalor.esb.base.monitor.IWSMonitorManager#getWSHistoryInvokeInfo(java.lang.String, java.lang.String)
     */
    public WSHistoryInvokeInfo getWSHistoryInvokeInfo(String serviceId,
            String interval) throws ESBException {

        // Computes totals for the window that ends now and starts interval minutes earlier; the
        // object always carries serviceId, and the counts stay at their defaults when the query
        // returns no row.
        WSHistoryInvokeInfo wsHistoryInvokeInfo = new WSHistoryInvokeInfo();

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {

            // Format.format accepts a Number, so the current epoch milliseconds are rendered
            // directly as a date string with millisecond precision.
            String endTime = df.format(System.currentTimeMillis());
            // The start time is derived from the formatted end string rather than the raw clock
            // value, so both bounds come from the same instant.
            String startTime = this.getStartTime(interval, endTime);

            // A failure to get the connection surfaces as ESBException and is rewrapped by the
            // ESBException catch below with the connection message.
            conn = DataSourceUtil.getSysConnection();

            /*
             * 查询结果分别为总的调用次数、异常的调用次数
             */

            pstmt = conn.prepareStatement("SELECT DISTINCT (SELECT COUNT(*) FROM EDA_WSINVOKE_LOG WHERE SERVICE_ID=? AND INVOKE_START_TIME>=? AND INVOKE_START_TIME<=?) TOTAL_COUNT,(SELECT COUNT(*) FROM EDA_WSINVOKE_LOG E WHERE E.SERVICE_ID=? AND E.INVOKE_START_TIME>=? AND E.INVOKE_START_TIME<=? AND E.INVOKE_EXCEPTION IS NOT NULL ) ERROR_COUNT FROM EDA_WSINVOKE_LOG WHERE INVOKE_START_TIME>=? AND INVOKE_START_TIME<=?");
            // The outer SELECT DISTINCT scans log rows of any service inside the window and
            // collapses to one row holding the two scalar subquery counts; values 1 to 3 feed the
            // total subquery, 4 to 6 the error subquery (rows whose INVOKE_EXCEPTION is not null),
            // and 7 to 8 the outer scan. If no row of any service falls in the window the result
            // set is empty.
            pstmt.setString(1, serviceId);
            pstmt.setTimestamp(2, Timestamp.valueOf(startTime));
            pstmt.setTimestamp(3, Timestamp.valueOf(endTime));
            pstmt.setString(4, serviceId);
            pstmt.setTimestamp(5, Timestamp.valueOf(startTime));
            pstmt.setTimestamp(6, Timestamp.valueOf(endTime));
            pstmt.setTimestamp(7, Timestamp.valueOf(startTime));
            pstmt.setTimestamp(8, Timestamp.valueOf(endTime));
            rs = pstmt.executeQuery();

            wsHistoryInvokeInfo.setServiceId(serviceId);

            // The same start and end strings are converted again so the per-second rate uses
            // exactly the bounds that were queried.
            this.convertDBRset2WSHistoryInvokeInfo(rs, wsHistoryInvokeInfo,
                    Timestamp.valueOf(startTime), Timestamp.valueOf(endTime));

        } catch (SQLException e) {
            throw new ESBException(ExceptionCode.MONITOR,
                    "Get ws history invoke info failed while executing sql:"
                            + "SELECT DISTINCT (SELECT COUNT(*) FROM EDA_WSINVOKE_LOG WHERE SERVICE_ID=? AND INVOKE_START_TIME>=? AND INVOKE_START_TIME<=?) TOTAL_COUNT,(SELECT COUNT(*) FROM EDA_WSINVOKE_LOG E WHERE E.SERVICE_ID=? AND E.INVOKE_START_TIME>=? AND E.INVOKE_START_TIME<=? AND E.INVOKE_EXCEPTION IS NOT NULL ) ERROR_COUNT FROM EDA_WSINVOKE_LOG WHERE INVOKE_START_TIME>=? AND INVOKE_START_TIME<=?", e);
        } catch (ParseException e) {
            throw new ESBException(ExceptionCode.MONITOR,
                    "Get ws history invoke info failed while invoke method[getStartTime].", e);
        } catch (ESBException e) {
            throw new ESBException(ExceptionCode.MONITOR,
                    "Get ws history invoke info failed while get DB connection. ", e);
        } finally {
            JDBCUtil.close(rs, pstmt, conn);
        }
        return wsHistoryInvokeInfo;
    }
    
    /**
     * 根据系统当前时间的毫秒数和范围（interval）计算开始时间
     * @param interval范围（分钟为单位）
     * @param endTimeStr结束时间
     * @return 开始时间
     * @throws ParseException
     *             时间转换时的异常
     */
    private String getStartTime(String interval, String endTimeStr) throws ParseException {

        String resultTime = "";

        Date endTime = df.parse(endTimeStr);
        Date startTime = new Date();

        // Long.valueOf throws NumberFormatException on a non-numeric interval; that is unchecked,
        // so it is not caught by the ParseException handler of the caller.
        long intervalTime = Long.valueOf(interval);

        // For zero or a negative interval no start is computed and the empty string is returned.
        if (intervalTime > 0) {
            // Works in whole seconds, so milliseconds of the end time are dropped: an end of
            // 12:30:45.678 with interval "10" gives 12:30:45 minus 600 seconds, formatted as
            // 12:20:45.000.
            long startTimeSecond = endTime.getTime() / 1000 - intervalTime * 60;
            startTime.setTime(startTimeSecond * 1000);
            resultTime = df.format(startTime);
        }
        return resultTime;
    }

    /**
     * {@inheritDoc}
     */
    public PagingResult<WSInvokeLogInfo> listWSInvokeLogInfos(String[] serviceTypes,
            String serviceId, WSSecurityConstant.InvokeState state, long currentpage, long pagesize,
            Timestamp startTime, Timestamp endTime) throws ESBException {

        // Runs two queries with the same filters: a count for the total, then the page itself
        // ordered by INVOKE_START_TIME descending.
        PagingResult<WSInvokeLogInfo> result = new PagingResult<WSInvokeLogInfo>();

        // The count runs on its own connection before this method opens one, so the total and the
        // page may see different data if the log grows in between.
        long totalCount = getWSInvokeLogInfoCounts(serviceTypes, serviceId, startTime, endTime,
                state);
        StringBuilder builder = new StringBuilder("SELECT ID,WS_URL,SERVICE_NAME,REMOTE_IP,REMOTE_PORT,INVOKE_START_TIME,INVOKE_END_TIME,USER_ID,MESSAGE_ID,INVOKE_STATE,SERVICE_ID,SERVICE_TYPE,ORIGINAL_ROUTER_NAME,ORIGINAL_SERVICE_ID,RESPONSE_TIME,REQUEST_DATA_SIZE,RESPONSE_DATA_SIZE FROM EDA_WSINVOKE_LOG L WHERE INVOKE_START_TIME>=? AND INVOKE_START_TIME<=?");

        result.setTotalCount(totalCount);

        // appends the optional service, type and state conditions after the two time placeholders;
        // getParametersList below must yield values in this same order.
        this.appendSql(serviceTypes, serviceId, state, builder);

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        String sql = "";
        try {
            DBType dbType = DataSourceUtil.getSysDBType();
            // getSysDBType selects how setPageStatement binds values, and parsePageSQLString looks
            // it up again to choose the paging syntax.
            conn = DataSourceUtil.getSysConnection();

            // 按数据库类型生成分页查询语句
            sql = parsePageSQLString(builder.toString(), currentpage, pagesize,
                    SortOrder.DESC, "INVOKE_START_TIME");
            pstmt = conn.prepareStatement(sql);

            // 设置分页参数
            List<Object> parameterList = this.getParametersList(startTime, endTime, serviceTypes,
                    serviceId, state);
            // The filter values go in placeholder order (start, end, optional service id, each
            // type, optional state); paging values, if any, are handled inside the library call.
            LoadTemplateSqlConfig.setPageSqlStatement(dbType, pstmt, parameterList.toArray());
            rs = pstmt.executeQuery();

            this.convertDBRset2WSInvokeLogInfo(rs, result);

        } catch (SQLException e) {
            throw new ESBException(ExceptionCode.MONITOR,
                    "Execute WS invoke log failed while executing sql:" + sql, e);
        } catch (ESBException e) {
            // Any ESBException raised in the try, including one from parsePageSQLString, is
            // wrapped here with the connection message.
            throw new ESBException(ExceptionCode.MONITOR,
                    "Execute WS invoke log failed while get DB connection. ", e);
        } finally {
            JDBCUtil.close(rs, pstmt, conn);
        }
        return result;
    }
    
    /**
     * Builds one WSInvokeLogInfo per row, in query order, and stores the whole list on the result
     * even when it is empty.
     */
    private void convertDBRset2WSInvokeLogInfo(ResultSet rs,
            PagingResult<WSInvokeLogInfo> result) throws SQLException {

        List<WSInvokeLogInfo> list = new ArrayList<WSInvokeLogInfo>();
        while (rs.next()) {
            WSInvokeLogInfo wsInvokeInfo = new WSInvokeLogInfo();
            wsInvokeInfo.setServiceId(rs.getString("SERVICE_ID"));
            // SERVICE_TYPE must hold the exact name of a WebServiceType constant; any other text
            // makes Enum.valueOf throw IllegalArgumentException and a SQL NULL makes it throw
            // NullPointerException, aborting the whole page.
            wsInvokeInfo.setServiceType(Enum.valueOf(WebServiceType.class,
                    rs.getString("SERVICE_TYPE")));
            wsInvokeInfo.setRemoteip(rs.getString("REMOTE_IP"));
            wsInvokeInfo.setRemoteport(rs.getString("REMOTE_PORT"));
            wsInvokeInfo.setServiceName(rs.getString("SERVICE_NAME"));
            wsInvokeInfo.setInvokeStartTime(rs.getTimestamp("INVOKE_START_TIME"));
            wsInvokeInfo.setInvokeEndTime(rs.getTimestamp("INVOKE_END_TIME"));
            wsInvokeInfo.setOriginalRouterName(rs.getString("ORIGINAL_ROUTER_NAME"));
            wsInvokeInfo.setOriginalServiceId(rs.getString("ORIGINAL_SERVICE_ID"));
            wsInvokeInfo.setWsurl(rs.getString("WS_URL"));
            wsInvokeInfo.setInvokeState(rs.getString("INVOKE_STATE"));
            wsInvokeInfo.setMessageId(rs.getString("MESSAGE_ID"));
            wsInvokeInfo.setUserId(rs.getString("USER_ID"));
            wsInvokeInfo.setId(rs.getString("ID"));
            // getInt returns 0 for SQL NULL, so a missing response time or data size reads as
            // zero.
            wsInvokeInfo.setResponseTime(rs.getInt("RESPONSE_TIME"));
            wsInvokeInfo.setRequestDataSize(rs.getInt("REQUEST_DATA_SIZE"));
            wsInvokeInfo.setResponseDataSize(rs.getInt("RESPONSE_DATA_SIZE"));
            list.add(wsInvokeInfo);
        }
        result.setResult(list);
    }

    /* (non-Javadoc)
     * @see com.fensalor.esb.base.monitor.IWSMonitorManager#getWSInvokeLogInfoCounts(java.lang.String[], java.lang.String, java.sql.Timestamp, java.sql.Timestamp, com.fensalor.esb.base.constant.WSSecurityConstant.InvokeState)
     */
    public long getWSInvokeLogInfoCounts(String[] serviceTypes, String serviceId,
            Timestamp startTime, Timestamp endTime, WSSecurityConstant.InvokeState state)
            throws ESBException {

        // Shares the filter logic of listWSInvokeLogInfos but binds directly through
        // setPstmtParams instead of the paging helper.
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        StringBuilder builder = new StringBuilder("SELECT COUNT(*) TOTALCOUNT FROM EDA_WSINVOKE_LOG L WHERE INVOKE_START_TIME>=? AND INVOKE_START_TIME<=?");

        try {
        	// The SQL text must be complete before prepareStatement, and setPstmtParams then
        	// numbers the values from 3 in the order appendSql added them.
        	this.appendSql(serviceTypes, serviceId, state, builder);

            conn = DataSourceUtil.getSysConnection();

            pstmt = conn.prepareStatement(builder.toString());
            this.setPstmtParams(startTime, endTime, serviceTypes, serviceId, state, pstmt);

            rs = pstmt.executeQuery();

            // COUNT(*) always returns one row, so the 0 branch only guards an empty result set.
            if (rs.next()) {
                return rs.getLong("TOTALCOUNT");
            } else {
                return 0;
            }

        } catch (SQLException e) {
            // Only this failure is logged here before rethrowing; the other methods rely on the
            // wrapping exception alone.
            logger.error("Execute get WS invoke log count failed while executing sql:"
                    + builder.toString(), e);
            throw new ESBException(ExceptionCode.MONITOR,
                    "Execute get WS invoke log count failed while executing sql:"
                            + builder.toString(), e);
        } catch (ESBException e) {
            throw new ESBException(ExceptionCode.MONITOR,
                    "getWSInvokeLogInfoCounts error while get db connectino.", e);
        } finally {
            JDBCUtil.close(rs, pstmt, conn);
        }
    }
    
    /**
     * Resolves the system database type, then lets LoadTemplateSqlConfig wrap the query with that
     * database's paging form, sorted by the single given column in the given order.
     */
    private String parsePageSQLString(String sql, long currentpage, long pagesize,
            SortOrder order, String sortfile) throws ESBException {

        DBType dbType = null;
        try {
            dbType = DataSourceUtil.getSysDBType();
        } catch (ESBException e) {
            throw new ESBException(ExceptionCode.MONITOR,
                    "parsePageSQLString error while get db connectino.", e);
        }

        // The sort column is passed as a one-element array, so only one sort key is ever used
        // here.
        return LoadTemplateSqlConfig.parsePageSQLStringByDBType(sql, currentpage, pagesize, dbType,
                order,new String[]{ sortfile });
    }

    /* (non-Javadoc)
     * @see com.fensalor.esb.base.monitor.IWSMonitorManager#getRegisterAgentCountTableData(java.lang.String, long, long, java.sql.Timestamp, java.sql.Timestamp, java.lang.String)
     */
    public long getRegisterAgentCountTableData(String serviceId, long currentpage, long pagesize,
            Timestamp startTime, Timestamp endTime, String sql) throws ESBException {

        // Counts the rows of a caller-supplied query whose placeholders must be the start time,
        // the end time and, only when serviceId is not empty, the service id, in that order.
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        String tempSql = sql;
        try {
            conn = DataSourceUtil.getSysConnection();

            // The caller's SQL becomes a subquery so COUNT(*) works for any select list; tempSql
            // keeps the wrapped text for the error message.
            tempSql = parseCountSQLString(sql);

            ps = conn.prepareStatement(tempSql);
            ps.setTimestamp(1, startTime);
            ps.setTimestamp(2, endTime);

            // 上面两个是时间 后面的是服务ID
            if (!StringUtil.isNullOrEmpty(serviceId)) {
                // Binding index 3 only when an id is given means the caller's SQL must contain a
                // third placeholder in exactly that case.
                ps.setString(3, serviceId);

            }
            rs = ps.executeQuery();

            if (rs.next()) {
                // The value is read through the COUNTS alias set by parseCountSQLString.
                return rs.getLong(COUNTS);
            } else {
                return 0;
            }

        } catch (SQLException e) {
            throw new ESBException(ExceptionCode.MONITOR,
                    "Get register agent failed while execute sql:" + tempSql, e);
        } catch (ESBException e) {
            throw new ESBException(ExceptionCode.MONITOR,
                    "Get register agent failed  while get db connectinon.", e);
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
    }

    /**
     * 根据条件拼接SQL语句
     * 
     * @param serviceTypes
     *            服务类型
     * @param serviceId
     *            服务ID
     * @param state
     *            调用状态
     * @param builder
     *            拼成的sql字符串
     */
    private void appendSql(String[] serviceTypes, String serviceId,
            WSSecurityConstant.InvokeState state, StringBuilder builder) {

        // Order of appended conditions is service id, service types, state; each adds placeholders
        // that getParametersList and setPstmtParams fill in the same order.
        if (!StringUtil.isNullOrEmpty(serviceId)) {
            builder.append(" AND ").append("SERVICE_ID = ? ");
        }

        if (serviceTypes != null && serviceTypes.length > 0) {

            String types = "";
            // Builds one placeholder per type, comma-separated: two types give "?,?" and the
            // clause " AND SERVICE_TYPE IN (?,?) ".
            for (int i = 0; i < serviceTypes.length; i++) {
                if (i == serviceTypes.length - 1) {
                    types += "?";
                } else {
                    types += "?,";
                }
            }

            builder.append(" AND SERVICE_TYPE IN (" + types + ") ");
        }

        if (state != null) {
            // ALL_EXCEPTION matches by LIKE (bound to "%EXCEPTION%"), the three named states match
            // by equality with their name, and every other state adds no condition; the
            // fall-through into default only reaches its break.
            switch (state) {

            case ALL_EXCEPTION:
                builder.append(" AND INVOKE_STATE LIKE ? ");
                break;
            case INVOKE_ENDED:
            case CONNECT_SERVER_EXCEPTION:
            case SERVER_HANDLE_EXCEPTION:
                builder.append(" AND INVOKE_STATE = ? ");
            default:
                break;
            }
        }
    }

    /**
     * Returns the filter values for the paged query in placeholder order: start, end, service id
     * if not empty, each service type, then the state value if the state adds a condition.
     */
    private List<Object> getParametersList(Timestamp startTime, Timestamp endTime,
            String[] serviceTypes, String serviceName, WSSecurityConstant.InvokeState state) {

        List<Object> parameterList = new ArrayList<Object>();
        parameterList.add(startTime);
        parameterList.add(endTime);
        if (!StringUtil.isNullOrEmpty(serviceName)) {
            parameterList.add(serviceName);
        }

        if (serviceTypes != null && serviceTypes.length > 0) {
            for (int j = 0; j < serviceTypes.length; j++) {
                parameterList.add(serviceTypes[j]);
            }
        }

        if (state != null) {
            switch (state) {

            case ALL_EXCEPTION:
                // Matches any state whose text contains EXCEPTION, for example both exception
                // states listed below.
                parameterList.add("%EXCEPTION%");
                break;
            case INVOKE_ENDED:
            case CONNECT_SERVER_EXCEPTION:
            case SERVER_HANDLE_EXCEPTION:
                parameterList.add(state.toString());
            default:
                break;
            }
        }
        return parameterList;

    }

    /**
     * Binds the same values as getParametersList, but directly onto a plain statement, used for
     * the unpaged count.
     */
    private void setPstmtParams(Timestamp startTime, Timestamp endTime, String[] serviceTypes,
            String serviceName, WSSecurityConstant.InvokeState state, PreparedStatement ps)
            throws SQLException {
        ps.setTimestamp(1, startTime);
        ps.setTimestamp(2, endTime);

        // Indexes 1 and 2 are the time window, so optional values start at 3 and i advances once
        // per bound value.
        int i = 3;

        if (!StringUtil.isNullOrEmpty(serviceName)) {
            ps.setString(i++, serviceName);
        }

        // 动态设置 服务类型
        if (serviceTypes != null && serviceTypes.length > 0) {

            for (int j = 0; j < serviceTypes.length; j++) {
                ps.setString(i++, serviceTypes[j]);
            }
        }

        if (state != null) {
            switch (state) {

            case ALL_EXCEPTION:
                ps.setString(i++, "%EXCEPTION%");
                break;
            case INVOKE_ENDED:
            case CONNECT_SERVER_EXCEPTION:
            case SERVER_HANDLE_EXCEPTION:
                ps.setString(i++, state.toString());
            default:
                break;
            }
        }
    }

    /**
     * 将查询的数据库结果转换为WSHistoryInvokeInfo
     * 
     * @param rs
     *            查询数据库的结果
     * @param wsHistoryInvokeInfo
     *            需要返回的WSHistoryInvokeInfo
     * @param startTime
     *            统计的开始时间
     * @param endTime
     *            统计的结束时间
     * @throws SQLException
     *             数据库访问异常
     */
    private void convertDBRset2WSHistoryInvokeInfo(ResultSet rs,
            WSHistoryInvokeInfo wsHistoryInvokeInfo, Timestamp startTime, Timestamp endTime)
            throws SQLException {

        // The query yields at most one row; if it yields none, the counts and rates stay unset.
        while (rs.next()) {

            int totalCount = rs.getInt("TOTAL_COUNT");
            int errorCount = rs.getInt("ERROR_COUNT");

            // Both bounds are reduced to whole seconds so the rate below is per second of the
            // window.
            long start = startTime.getTime() / 1000;
            long end = endTime.getTime() / 1000;

            wsHistoryInvokeInfo.setTotalInvokeTimes(totalCount);
            wsHistoryInvokeInfo.setExceptionInvokeTimes(errorCount);
            // Rate is total calls over window seconds: a 5-minute window is 300 seconds, so 600
            // calls give 2.0 per second.
            wsHistoryInvokeInfo.setInvokeTimesPerSecond(Double.valueOf(totalCount)
                    / (end - start));
            // Stored as a fraction, not a percentage: 30 errors of 600 calls give 0.05. With zero
            // calls the double division gives NaN instead of throwing.
            wsHistoryInvokeInfo.setExceptionPercent(Double.valueOf(errorCount) / totalCount);
        }
    }
    
    /**
     * Wraps a value in % signs for a LIKE substring match, so "order" becomes "%order%".
     */
    private String appendSqlField(String sourceField){
        return "%" + sourceField + "%";
    }
    
    // 针对 分页查询sql 拼接上 "SELECT COUNT(*) AS COUNTS FROM(s)A"
    private String parseCountSQLString(String sql) {
        // A query "SELECT X FROM T WHERE ..." becomes " SELECT COUNT(*) AS COUNTS FROM (SELECT X
        // FROM T WHERE ...) A ", the alias A giving the derived table a name.
        StringBuffer sqlsb = new StringBuffer();

        sqlsb.append(" SELECT COUNT(*) AS COUNTS FROM (").append(sql).append(") A ");
        return sqlsb.toString();
    }

    /* (non-Javadoc)
     * @see com.fensalor.esb.base.monitor.IWSMonitorManager#getOriginalServiceStatus(java.lang.String)
     */
    public String getOriginalServiceStatus(String serviceId) {
        // Returns null for every service id.
        return null;
    }

    /* (non-Javadoc)
     * @see com.fensalor.esb.base.monitor.IWSMonitorManager#getRegisterAgentCountPage(java.lang.String, long, long, java.sql.Timestamp, java.sql.Timestamp, java.lang.String)
     */
    public long getRegisterAgentCountPage(String serviceId, long currentpage, long pagesize,
            Timestamp startTime, Timestamp endTime, String sql) throws ESBException {

        // Turns a row count into a page count by rounding up; pagesize must not be zero, or the
        // long division throws ArithmeticException.
        long countpage = 0;
        long counts = getRegisterAgentCountTableData(serviceId, currentpage, pagesize, startTime,
                endTime, sql);
        // With 45 rows and a page size of 10, 45 / 10 gives 4 and the remainder 5 adds one more
        // page, so 5 pages.
        countpage = counts / pagesize;

        if ((counts % pagesize) > 0) {
            // 不能被整除则总的页数加一
            countpage++;
        }
        return countpage;
    }

    /* (non-Javadoc)
     * @see com.fensalor.esb.base.monitor.IWSMonitorManager#startService(java.lang.String)
     */
    public boolean startService(String serviceId) throws ESBException {

        IWSControlManager wsControlManager;

        try {
            // An IOException while reaching the control center is wrapped before any deployment is
            // tried.
            wsControlManager = InterfaceManager.getDefault().getControlCenter().getWebserviceManager();

        } catch (IOException e) {
            throw new ESBException(ExceptionCode.MONITOR, "Fail to get Control Manager", e);
        }

        try {
            // Returns the result of the deploy call; any exception from it, checked or not, is
            // wrapped as ESBException.
            return wsControlManager.deployWebService(serviceId);
        } catch (Exception e) {
            throw new ESBException(ExceptionCode.MONITOR, "deploy web service failed.", e);
        }
    }

    /* (non-Javadoc)
     * @see com.fensalor.esb.base.monitor.IWSMonitorManager#stopService(java.lang.String)
     */
    public boolean stopService(String serviceId) throws ESBException {
    	
        IWSControlManager wsControlManager;
        
        try {
            // Reaches the web service manager the same way as startService.
            wsControlManager = InterfaceManager.getDefault().getControlCenter().getWebserviceManager();

        } catch (IOException e) {
            throw new ESBException(ExceptionCode.MONITOR, "Fail to get Control Manager", e);
        }
        
        try {
            // Only an ESBException from the stop call is wrapped; unchecked exceptions pass
            // through unchanged.
            return wsControlManager.stopWebService(serviceId);
        } catch (ESBException e) {
        	
            throw new ESBException(ExceptionCode.MONITOR, "stop web service failed.", e);
        }
    }

    /* (non-Javadoc)
     * @see com.fensalor.esb.base.monitor.IWSMonitorManager#listWSPublishedInfos(java.lang.String)
     */
    public List<WSPublishedInfo> listWSPublishedInfos(String categoryPath) throws ESBException {
        // Returns null for every category path.
        return null;
    }

    /* (non-Javadoc)
     * @see com.fensalor.esb.base.monitor.IWSMonitorManager#updateStateOfService(java.lang.String, com.fensalor.esb.base.resource.ws.model.WSStateInfo.RegisterState)
     */
    public void updateStateOfService(String serviceId, WSStateInfo.RegisterState state)
            throws ESBException {

    }

    /* (non-Javadoc)
     * @see com.fensalor.esb.base.monitor.IWSMonitorManager#listWebServiceStasticInfos(java.lang.String, java.util.List, long, long, java.sql.Timestamp, java.sql.Timestamp)
     */
    public List<WebServiceStatisticInfo> listWebServiceStasticInfos(String serviceName,
            List<String> serviceIds, long currentpage, long pagesize, Timestamp startTime,
            Timestamp endTime) throws ESBException {
        // Starts from the shared statistic SQL and inserts optional filters into it, then pages
        // the result sorted by SERVICE_NAME ascending.
        StringBuffer sql = new StringBuffer(SQLConstants.LIST_WEB_SERVICE_STASTIC_INFOS_SQL);

        if (!StringUtil.isNullOrEmpty(serviceName)) {
            // The clause is inserted right after the last existing placeholder, ahead of any text
            // that follows it in the base SQL, so the name value is bound right after the base
            // values.
            sql.insert(sql.lastIndexOf("?") + 1, " AND  L.SERVICE_NAME LIKE ? ");
        }

        if (serviceIds != null && !serviceIds.isEmpty()) {

            String temp = "";

            for (int i = 0; i < serviceIds.size(); i++) {
                if (i == serviceIds.size() - 1) {
                    temp += "?";
                } else {
                    temp += "?,";
                }
            }

            // Inserted after the last placeholder, which is now the name placeholder when a name
            // is given, so ids come after the name; setPageStatement adds values in that order.
            sql.insert(sql.lastIndexOf("?") + 1, " AND  L.SERVICE_ID IN (" + temp + ") ");
        }

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        List<WebServiceStatisticInfo> infos = null;
        try {
            conn = DataSourceUtil.getSysConnection();

            // The paging rewrite runs on the final filtered text, and the StringBuffer is replaced
            // so the error message shows the SQL actually prepared.
            sql = new StringBuffer(parsePageSQLString(sql.toString(), currentpage, pagesize,
                    SortOrder.ASC, "SERVICE_NAME"));
            ps = conn.prepareStatement(sql.toString());
            
            // The name is bound as a substring pattern, the ids one per placeholder after it.
            setPageStatement(ps, startTime, endTime, serviceName, serviceIds);

            rs = ps.executeQuery();

            infos = getStatisticInfos(rs);
        } catch (SQLException e) {
            throw new ESBException(ExceptionCode.MONITOR,
                    "listWebServiceStasticInfos error while executing sql:" + sql.toString(), e);
        } catch (ESBException e) {
            throw new ESBException(ExceptionCode.MONITOR,
                    "listWebServiceStasticInfos error while get db connection.", e);

        } finally {
            JDBCUtil.close(rs, ps, conn);
        }

        return infos;
    }

    public List<WebServiceStatisticInfo> listWebServiceStasticInfos(List<String> serviceIds,
            Timestamp startTime, Timestamp endTime) throws ESBException {
        // Unpaged variant that returns one entry per requested id, in the order given, even for
        // ids with no log rows; those keep only their id.
        List<WebServiceStatisticInfo> infos = new ArrayList<WebServiceStatisticInfo>();
        StringBuffer sql = new StringBuffer(SQLConstants.LIST_WEB_SERVICE_STASTIC_INFOS_SQL);

        if (serviceIds != null && !serviceIds.isEmpty()) {

            String temp = "";

            for (int i = 0; i < serviceIds.size(); i++) {
                // Entries are created before the query so that setStatisticInfos can fill them by
                // id; with a null or empty id list the result is an empty list even though the
                // query runs without an id filter.
                WebServiceStatisticInfo info = new WebServiceStatisticInfo();
                info.setServiceId(serviceIds.get(i));

                infos.add(info);

                if (i == serviceIds.size() - 1) {
                    temp += "?";
                } else {
                    temp += "?,";
                }
            }

            // The id clause goes after the last existing placeholder, as in the paged variant.
            sql.insert(sql.lastIndexOf("?") + 1, " AND  L.SERVICE_ID IN (" + temp + ") ");
        }

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            conn = DataSourceUtil.getSysConnection();
            ps = conn.prepareStatement(sql.toString());

            setStatement(ps, startTime, endTime, serviceIds);

            rs = ps.executeQuery();

            // Rows are matched to the pre-created entries by id, so rows for ids not requested are
            // ignored.
            setStatisticInfos(infos, rs);

        } catch (SQLException e) {
            throw new ESBException(ExceptionCode.MONITOR,
                    "listWebServiceStasticInfos error while executing sql:" + sql.toString(), e);
        } catch (ESBException e) {
            throw new ESBException(ExceptionCode.MONITOR,
                    "listWebServiceStasticInfos error while get db connection.", e);

        } finally {
            JDBCUtil.close(rs, ps, conn);
        }

        return infos;
    }

    /**
     * Binds the time window at 1 and 2 and then each list element in order from 3, matching the IN
     * list built by the caller.
     */
    private void setStatement(PreparedStatement ps, Timestamp startTime, Timestamp endTime,
            List<String> serviceName) throws SQLException {
        ps.setTimestamp(1, startTime);
        ps.setTimestamp(2, endTime);

        int i = 3;

        if (serviceName != null && !serviceName.isEmpty()) {
            for (int j = 0; j < serviceName.size(); j++) {
                ps.setString(i++, serviceName.get(j));
            }
        }

    }

    /**
     * Maps each aggregate row to a statistic entry in query order.
     */
    private List<WebServiceStatisticInfo> getStatisticInfos(ResultSet rs) throws SQLException {
        List<WebServiceStatisticInfo> infos = new ArrayList<WebServiceStatisticInfo>();

        while (rs.next()) {
            WebServiceStatisticInfo info = new WebServiceStatisticInfo();
            info.setServiceId(rs.getString("SERVICE_ID"));
            info.setServiceName(rs.getString("SERVICE_NAME"));
            // WebServiceType.valueOf needs the exact constant name in SERVICE_TYPE; other text
            // throws IllegalArgumentException and ends the listing.
            info.setServiceType(WebServiceType.valueOf(rs.getString("SERVICE_TYPE")));

            info.setAllTimes(rs.getLong("ALLTIMES"));

            info.setFailTimes(rs.getLong("FAILTIMES"));

            info.setSuccessTimes(rs.getLong("SUCCESSTIMES"));

            info.setAvgResponseTime(rs.getInt("AVGRESPONSE"));

            info.setMaxResponseTime(rs.getInt("MAXRESPONSE"));

            info.setMinResponseTime(rs.getInt("MINRESPONSE"));

            info.setTotalRequestDataSize(rs.getInt("TOTALREQUEST"));

            info.setTotalResponseDataSize(rs.getInt("TOTALRESPONSE"));

            // Success rate is a percentage: 45 successes of 60 calls give 75.0. It is left unset
            // when there were no calls, which avoids dividing by zero.
            if (info.getAllTimes() > 0) {
                info.setSuccessRate((float) ((double) info.getSuccessTimes() / info.getAllTimes())*100);
            }

            infos.add(info);
        }

        return infos;
    }

    /**
     * Fills pre-created entries from the result rows; each row is compared with every entry, so an
     * id listed twice gets both entries filled.
     */
    private void setStatisticInfos(List<WebServiceStatisticInfo> infos, ResultSet rs)
            throws SQLException {

        while (rs.next()) {

            String serviceId = rs.getString("SERVICE_ID");

            for (WebServiceStatisticInfo info : infos) {
                // Comparison starts from the entry's id, so a row with a null SERVICE_ID simply
                // matches nothing.
                if (info.getServiceId().equals(serviceId)) {

                    info.setServiceName(rs.getString("SERVICE_NAME"));
                    info.setServiceType(WebServiceType.valueOf(rs.getString("SERVICE_TYPE")));

                    info.setAllTimes(rs.getLong("ALLTIMES"));

                    info.setFailTimes(rs.getLong("FAILTIMES"));

                    info.setSuccessTimes(rs.getLong("SUCCESSTIMES"));

                    info.setAvgResponseTime(rs.getInt("AVGRESPONSE"));

                    info.setMaxResponseTime(rs.getInt("MAXRESPONSE"));

                    info.setMinResponseTime(rs.getInt("MINRESPONSE"));

                    info.setTotalRequestDataSize(rs.getInt("TOTALREQUEST"));

                    info.setTotalResponseDataSize(rs.getInt("TOTALRESPONSE"));

                    if (info.getAllTimes() > 0) {
                        info.setSuccessRate((float) ((double) info.getSuccessTimes() / info.getAllTimes())*100);
                    }

                }

            }

        }
    }

    /**
     * Binds the time window and, only for a non-empty name, a substring pattern at index 3,
     * matching the optional LIKE clause inserted by the caller.
     */
    private void setStatement(PreparedStatement ps, Timestamp startTime, Timestamp endTime,
            String serviceName) throws SQLException {

        ps.setTimestamp(1, startTime);
        ps.setTimestamp(2, endTime);

        if (!StringUtil.isNullOrEmpty(serviceName)) {

            // Same pattern as appendSqlField produces, so "pay" matches any name containing "pay".
            ps.setString(3, "%" + serviceName + "%");
        }
    }

    /**
     * Collects the statistic filter values in placeholder order (start, end, name pattern, ids)
     * and hands them to the library binder for the database type.
     */
    private void setPageStatement(PreparedStatement ps, Timestamp startTime, Timestamp endTime,
            String serviceName, List<String> serviceIds) throws SQLException, ESBException {

        DBType dbType = null;
        try {
            dbType = DataSourceUtil.getSysDBType();
        } catch (ESBException e) {
            throw new ESBException(ExceptionCode.MONITOR,
                    "listWebServiceStasticInfos error while get db connection.", e);
        }
        List<Object> parameters = new ArrayList<Object>();

        parameters.add(startTime);
        parameters.add(endTime);

        if (!StringUtil.isNullOrEmpty(serviceName)) {
            parameters.add(appendSqlField(serviceName));
        }

        if (serviceIds != null && !serviceIds.isEmpty()) {

            parameters.addAll(serviceIds);

        }

        // The library receives the database type so it can bind values for the paging form built
        // by parsePageSQLString.
        LoadTemplateSqlConfig.setPageSqlStatement(dbType, ps, parameters.toArray());
    }

    /* (non-Javadoc)
     * @see com.fensalor.esb.base.monitor.IWSMonitorManager#getWebServiceStasticInfoCounts(java.lang.String, java.sql.Timestamp, java.sql.Timestamp)
     */
    public long getWebServiceStasticInfoCounts(String servicesName, Timestamp startTime,
            Timestamp endTime) throws ESBException {

        // Counts distinct service names with calls in the window, optionally limited by a name
        // substring.
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        StringBuffer sql = new StringBuffer();

        try {

            // The end bound here is exclusive (<), while the invoke log queries above use an
            // inclusive end (<=).
            sql
                    .append("SELECT DISTINCT(L.SERVICE_NAME)   FROM EDA_WSINVOKE_LOG L WHERE L.INVOKE_START_TIME >= ? AND L.INVOKE_START_TIME < ?  ");

            if (!StringUtil.isNullOrEmpty(servicesName)) {
                sql.insert(sql.lastIndexOf("?") + 1, " AND  L.SERVICE_NAME LIKE ? ");
            }

            conn = DataSourceUtil.getSysConnection();

            // The library wraps the distinct-name query in a count; the value is read below
            // through the COUNTS column.
            sql = new StringBuffer(LoadTemplateSqlConfig.parseCountSQLString(sql.toString()));
            ps = conn.prepareStatement(sql.toString());

            // The single-string setStatement binds only the window and the optional name pattern,
            // which is all this SQL uses.
            setStatement(ps, startTime, endTime, servicesName);

            rs = ps.executeQuery();

            if (rs.next()) {
                return rs.getLong(COUNTS);
            } else {
                return 0;
            }

        } catch (SQLException e) {
            throw new ESBException(ExceptionCode.MONITOR,
                    "getWebServiceStasticInfoCounts error while executing sql:" + sql.toString(), e);
        } catch (ESBException e) {
            throw new ESBException(ExceptionCode.MONITOR,
                    "getWebServiceStasticInfoCounts error while get db connection.", e);
        } finally {
            JDBCUtil.close(rs, ps, conn);

        }
    }

    /* (non-Javadoc)
     * @see com.fensalor.esb.base.monitor.IWSMonitorManager#getExceptionById(java.lang.String)
     */
    public String getExceptionById(String id) throws ESBException {

        // Returns the stored exception text for one log entry, or the empty string when no row
        // matches or the column is null.
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        Reader inStream = null;

        String exception = "";

        try {
            conn = DataSourceUtil.getSysConnection();
            ps = conn.prepareStatement(SQLConstants.GET_EXCEPTION_BY_ID_SQL);
            ps.setString(1, id);

            rs = ps.executeQuery();

            if (rs.next()) {

                Clob clob = rs.getClob("INVOKE_EXCEPTION");
                if (clob != null) {
                    inStream = clob.getCharacterStream();
                    // The buffer is sized to the CLOB's reported character count, cast to int.
                    char[] c = new char[(int) clob.length()];

                    int off = 0;
                    int n;
                    // A Reader may return fewer characters than asked, so reading repeats until
                    // the buffer is full or read returns zero or -1; off counts what was read,
                    // e.g. 4096 then 904 for a 5000-character CLOB.
                    while (off < c.length && (n = inStream.read(c, off, c.length - off)) > 0) {
                        off += n;
                    }

                    // Only the characters actually read are used, so a short stream yields a
                    // shorter string rather than trailing zero characters.
                    exception = new String(c, 0, off);

                }

            }

        } catch (SQLException e) {
            throw new ESBException(ExceptionCode.MONITOR,
                    "getExceptionById error while executing sql:"
                            + SQLConstants.GET_EXCEPTION_BY_ID_SQL, e);
        } catch (ESBException e) {
            throw new ESBException(ExceptionCode.MONITOR,
                    "getExceptionById error while get db connection.", e);
        } catch (IOException e) {
            throw new ESBException(ExceptionCode.MONITOR,
                    "getExceptionById error while executing sql:"
                            + SQLConstants.GET_EXCEPTION_BY_ID_SQL, e);
        } finally {
            JDBCUtil.close(rs, ps, conn);
            // The reader is closed after the JDBC resources; a failure while closing it is
            // ignored.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {

                }

            }

        }
        return exception;
    }

    /* (non-Javadoc)
     * @see com.fensalor.esb.base.monitor.IWSMonitorManager#getParameterById(java.lang.String)
     */
    public String getParameterById(String id) throws ESBException {

        // Returns the PARAMETER column of one log entry; "" when no row matches, and whatever
        // getString returns (null for SQL NULL) when the column is empty.
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            conn = DataSourceUtil.getSysConnection();
            ps = conn.prepareStatement(SQLConstants.GET_PARAMETER_BY_ID);
            ps.setString(1, id);

            rs = ps.executeQuery();

            if (rs.next()) {
                return rs.getString("PARAMETER");
            } else {
                return "";
            }

        } catch (SQLException e) {
            throw new ESBException(ExceptionCode.MONITOR,
                    "getParameterById error while executing sql:"
                            + SQLConstants.GET_PARAMETER_BY_ID, e);
        } catch (ESBException e) {
            throw new ESBException(ExceptionCode.MONITOR,
                    "getParameterById error while get db connection.", e);
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }

    }

    /* (non-Javadoc)
     * @see com.fensalor.esb.base.monitor.IWSMonitorManager#listStatisticChartInfos(java.lang.String, java.sql.Timestamp, java.sql.Timestamp, com.fensalor.esb.base.sr.model.ws.WSStatisticTimeType)
     */
    public List<WebServiceStatisticChart> listStatisticChartInfos(String serviceId,
            Timestamp startTime, Timestamp endTime, WSStatisticTimeType timeType)
            throws ESBException {

        // Splits the range into buckets by the chosen unit: the boundary list starts with
        // startTime, ends with endTime and holds each unit start strictly inside the range, then
        // each adjacent pair is queried as one bucket. A unit matching none of the branches leaves
        // the list empty and yields an empty result.
        List<Timestamp> times = new ArrayList<Timestamp>();
        Timestamp start = startTime;

        // A range from mid-year Y to mid-year Y+2 gives start, January 1 of Y+1, January 1 of Y+2,
        // end.
        if (timeType == WSStatisticTimeType.YEAR) {
            times.add(startTime);

            while (start.getYear() < endTime.getYear()) {
                // The deprecated Date API uses years since 1900 and months from 0 on both sides,
                // so getYear() + 1 with month 0 and day 1 is January 1 of the next year in the
                // local time zone.
                start = new Timestamp(start.getYear() + 1, 0, 1, 0, 0, 0, 0);
                if (start.before(endTime)) {
                    times.add(new Timestamp(start.getTime()));
                }
            }
            times.add(endTime);
        }

        // Steps month by month, first through each whole year before endTime's year, then through
        // the months of the final year.
        if (timeType == WSStatisticTimeType.MONTH) {
            times.add(startTime);

            // Set after jumping to January 1 of the next year, so that the next step adds that
            // January instead of moving to February first.
            boolean nextYear = false;
            while (start.getYear() < endTime.getYear()) {
                while (start.getMonth() < 11) {
                    if (nextYear) {
                        nextYear = false;
                    } else {
                        start = new Timestamp(start.getYear(), start.getMonth() + 1, 1, 0, 0, 0, 0);
                    }
                    if (start.before(endTime)) {
                        times.add(new Timestamp(start.getTime()));
                    }
                }
                start = new Timestamp(start.getYear() + 1, 0, 1, 0, 0, 0, 0);
                nextYear = true;
            }

            // Runs when the year loop ended on a January jump: from November of year Y to February
            // of Y+1 the list becomes start, December 1, January 1 of Y+1, then February 1 if
            // before the end, then end.
            if (nextYear && start.before(endTime)) {
                times.add(new Timestamp(start.getTime()));
                nextYear = false;
            }

            // Only months of endTime's year remain here; each step moves to the first of the next
            // month and keeps it only if it lies before endTime.
            while (start.getMonth() < endTime.getMonth()) {
                if (nextYear) {
                    nextYear = false;
                } else {
                    start = new Timestamp(start.getYear(), start.getMonth() + 1, 1, 0, 0, 0, 0);
                }
                if (start.before(endTime)) {
                    times.add(new Timestamp(start.getTime()));
                }
            }
            times.add(endTime);
        }

        if (timeType == WSStatisticTimeType.DAY) {
            times.add(startTime);
            // Whole days since the epoch, counted from midnight UTC by integer division.
            long startDay = startTime.getTime() / (1000 * 60 * 60 * 24);
            // Each candidate boundary is the next day start minus 8 hours: if startTime lies 20
            // hours into epoch day d, the first candidate is day d at 16 hours, which is before
            // startTime and skipped, then day d+1 at 16 hours is added.
            start = new Timestamp((startDay + 1) * (1000 * 60 * 60 * 24) - 8 * 1000 * 60 * 60);
            while (start.before(endTime)) {
                // The strict after check keeps the first boundary from duplicating or preceding
                // startTime.
                if (start.after(startTime)) {
                    times.add(start);
                }
                start = new Timestamp(start.getTime() + 1000 * 60 * 60 * 24);
            }
            times.add(endTime);
        }

        if (timeType == WSStatisticTimeType.HOUR) {
            times.add(startTime);
            long startHour = startTime.getTime() / (1000 * 60 * 60);
            // The next whole hour after startTime; a start exactly on an hour moves to the
            // following hour, so no zero-length bucket is produced at the front.
            start = new Timestamp((startHour + 1) * (1000 * 60 * 60));
            while (start.before(endTime)) {
                if (start.after(startTime)) {
                    times.add(start);
                }
                start = new Timestamp(start.getTime() + 1000 * 60 * 60);
            }
            times.add(endTime);
        }

        if (timeType == WSStatisticTimeType.MINUTE) {
            times.add(startTime);
            long startMinute = startTime.getTime() / (1000 * 60);
            // Same scheme as the hour split, truncating startTime to the minute and stepping 60
            // seconds.
            start = new Timestamp((startMinute + 1) * (1000 * 60));
            while (start.before(endTime)) {
                if (start.after(startTime)) {
                    times.add(start);
                }
                start = new Timestamp(start.getTime() + 1000 * 60);
            }
            times.add(endTime);
        }

        // Boundaries are ascending as long as startTime is before endTime, so each pair forms one
        // bucket.
        return queryStatisticChartInfos(serviceId, times);
    }

    /**
     * Queries one aggregate row per adjacent pair of boundaries on a single connection, binding
     * start, end and service id in that order; n boundaries give at most n-1 chart entries.
     */
    private List<WebServiceStatisticChart> queryStatisticChartInfos(String serviceId,
            List<Timestamp> times) throws ESBException {

        List<WebServiceStatisticChart> result = new ArrayList<WebServiceStatisticChart>();

        String sql = SQLConstants.QUERY_STATISTIC_CHART_INFOS_SQL;

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            conn = DataSourceUtil.getSysConnection();

            // The loop bound size - 2 makes an empty or one-element list run no queries.
            for (int i = 0; i <= times.size() - 2; i++) {

                ps = conn.prepareStatement(sql);

                Timestamp start = times.get(i);
                Timestamp end = times.get(i + 1);

                ps.setTimestamp(1, start);
                ps.setTimestamp(2, end);
                ps.setString(3, serviceId);

                rs = ps.executeQuery();

                // A bucket with no row adds nothing, so entries can be fewer than buckets; each
                // entry's startTime shows which bucket it belongs to.
                if (rs.next()) {
                    WebServiceStatisticChart statistic = new WebServiceStatisticChart();
                    statistic.setServiceName(rs.getString("SERVICE_NAME"));
                    statistic.setStartTime(start);
                    statistic.setAllTimes(rs.getLong("ALLTIMES"));
                    statistic.setFailTimes(rs.getLong("FAILTIMES"));
                    statistic.setSuccessTimes(rs.getLong("SUCCESSTIMES"));
                    result.add(statistic);
                }

                // Each bucket's statement and result set are closed before the next is prepared;
                // the finally block closes the last ones and the connection.
                JDBCUtil.close(rs, ps);
            }

        } catch (SQLException e) {
            throw new ESBException(ExceptionCode.MONITOR,
                    "queryStatisticChartInfos error while executing sql:" + sql, e);
        } catch (ESBException e) {
            throw new ESBException(ExceptionCode.MONITOR,
                    "queryStatisticChartInfos error while get db connection.", e);
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
        return result;
    }
}
