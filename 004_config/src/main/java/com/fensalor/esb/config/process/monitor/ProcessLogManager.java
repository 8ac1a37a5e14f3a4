/*
 * Reads process-instance rows from ESB_MF_INFORMATION in the system database and turns them into
 * per-process statistics or paged lists of instances. Each public method opens its own connection
 * and builds SQL by adding optional filter clauses. A helper then binds the parameters, and it
 * must add values in the same order as those clauses. Resources are closed in finally blocks.
 * Instance lists are paged by the database through LoadTemplateSqlConfig, while statistics are
 * grouped and paged in memory. SQL and connection errors are rethrown as ESBException with the
 * MONITOR code.
 */
package com.fensalor.esb.config.process.monitor;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.monitor.IProcessLogManager;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.process.model.log.ProcessLogInfo;
import com.fensalor.esb.base.resource.process.model.log.ProcessStasticLogInfo;
import com.fensalor.esb.base.resource.trigger.template.LoadTemplateSqlConfig;
import com.fensalor.esb.base.resource.trigger.template.SortOrder;
import com.fensalor.esb.base.resource.ws.model.PagingResult;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.db.jdbc.datasource.DataSourceUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.logging.Logger;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 流程日志记录处理
 *
 */
public class ProcessLogManager implements IProcessLogManager {

    private static final Logger logger = Logger.getLogger(ProcessLogManager.class.getName());


    /**
     * Shared state: getLogInfos sets it just before parsePageSQLString reads it. The other methods
     * use a local database type instead.
     */
    private DBType dbtype;

    /**
     * 获取流程实例统计日志数据
     *
     * @param names 流程名称集合
     * @return 流程统计日志
     * @throws ESBException 抛出的异常
     */
    public <T> Map<String, ProcessStasticLogInfo> getStatisticLog(List<String> names) throws ESBException {
        Map<String, ProcessStasticLogInfo> infos = new HashMap<String, ProcessStasticLogInfo>();
        // An empty list returns an empty map without touching the database.
        if (names.size() < 1) {
            return infos;
        }

        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement ps = null;

        ProcessStasticLogInfo stasticLogInfo = null;

        // Every requested name is given a zeroed entry first, so names with no rows still appear;
        // duplicate names collapse into one entry.
        for (String processName : names) {
            stasticLogInfo = new ProcessStasticLogInfo();
            stasticLogInfo.setProcessName(processName);
            infos.put(processName, stasticLogInfo);
        }
        // No time filter is applied, and rows are grouped by P_ID and state. Requested names are
        // matched against P_ID values, and rows for other IDs are skipped.
        StringBuilder sql = new StringBuilder("SELECT P.P_ID as PID, P.State as STATE, COUNT(1) as COUNT FROM ESB_MF_INFORMATION P GROUP BY P.P_ID, P.State ");

        try {
            conn = DataSourceUtil.getSysConnection();
            ps = conn.prepareStatement(sql.toString());
            rs = ps.executeQuery();
            while (rs.next()) {
                String pName = rs.getString("PID");
                if (infos.containsKey(pName)) {
                	String state = rs.getString("STATE");
                	long count = rs.getLong("COUNT");
                	stasticLogInfo = infos.get(pName);
                	// Rows (A, ended, 5), (A, exception, 2) and (A, running, 1) give normal 5,
                	// exception 2 and total 8; states other than "ended" and "exception" only add
                	// to the total.
                	if("ended".equals(state))
                		stasticLogInfo.setNormalCount(count);
                	else if("exception".equals(state))
                		stasticLogInfo.setExceptionCount(count);
                	stasticLogInfo.setTotalCount(stasticLogInfo.getTotalCount()+count);
                }
            }
        } catch (SQLException e) {
            throw new ESBException(ExceptionCode.MONITOR, "getMFStatisticLog error while executing sql:" + sql.toString(), e);
        } catch (ESBException e) {
        	// The stack trace is printed to stderr before the exception is wrapped.
        	e.printStackTrace();
            throw new ESBException(ExceptionCode.MONITOR, "getMFStatisticLog error while get db connection", e);
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
        return infos;
    }


    /**
     * 获取流程实例日志数据.
     * @param processName   流程名称
     * @param state   流程状态
     * @param currentpage   当前分页从0开始编码
     * @param pagesize      页面尺寸
     * @param startTime     开始时间
     * @param endTime       结束时间
     * @return 流程实例日志信息对象集合
     * @throws ESBException 抛出的异常
    */
    public PagingResult<ProcessLogInfo> getLogInfos(String processName, String state, int currentpage, int pagesize, Timestamp startTime, Timestamp endTime)
            throws ESBException {

        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement ps = null;

        PagingResult<ProcessLogInfo> result = new PagingResult<ProcessLogInfo>();

        // END_TIME must lie strictly between the two bounds; rows exactly at either bound are
        // excluded.
        StringBuilder sql = new StringBuilder("SELECT P.I_ID,P.P_ID,P.P_NAME,P.START_TIME ,P.END_TIME,P.STATE,P.RUNTIME_EXCEPTION,P.EXCEPTION_DATA FROM ESB_MF_INFORMATION P WHERE P.END_TIME> ? AND P.END_TIME< ?");
        // appendSql compares processName against P_ID, not P_NAME, and then adds the state filter.
        sql = appendSql(sql, processName, state);
        try {

            // This must be set before the paging rewrite on the next lines, which reads it through
            // parsePageSQLString.
            dbtype = DataSourceUtil.getSysDBType();
            conn = DataSourceUtil.getSysConnection();
            // Rewrites the query in the database's own dialect to return page currentpage (counted
            // from 0) of pagesize rows, ordered by START_TIME descending.
            sql = new StringBuilder(parsePageSQLString(sql.toString(), currentpage, pagesize, SortOrder.DESC, "START_TIME"));
            ps = conn.prepareStatement(sql.toString());
            // Parameters come in the order start, end, name, state, matching the clause order
            // appendSql produced.
            LoadTemplateSqlConfig.setPageSqlStatement(dbtype, ps, getObjectsWithExactly(startTime, endTime, processName, state));
            rs = ps.executeQuery();
            List<ProcessLogInfo> messageFlowInstanceLogInfos = new ArrayList<ProcessLogInfo>();
            while (rs.next()) {
                ProcessLogInfo flowInstanceLogInfo = new ProcessLogInfo();
                flowInstanceLogInfo.setProcessInstanceId(rs.getString("I_ID"));
                flowInstanceLogInfo.setProcessId(rs.getString("P_ID"));
                flowInstanceLogInfo.setProcessName(rs.getString("P_NAME"));
                flowInstanceLogInfo.setStartTime(rs.getTimestamp("START_TIME"));
                flowInstanceLogInfo.setEndTime(rs.getTimestamp("END_TIME"));
                flowInstanceLogInfo.setState(rs.getString("STATE"));
                Clob runtimeException = rs.getClob("RUNTIME_EXCEPTION");
                if(runtimeException != null){
                    // Clob positions start at 1, so this reads the whole text; the length is cast
                    // to int.
                    flowInstanceLogInfo.setRuntimeException(runtimeException.getSubString(1, (int) runtimeException.length()));
                }

                Clob exceptionData = rs.getClob("EXCEPTION_DATA");
                if(exceptionData != null){
                    flowInstanceLogInfo.setExceptionData(exceptionData.getSubString(1, (int) exceptionData.length()));
                }

                messageFlowInstanceLogInfos.add(flowInstanceLogInfo);
            }

            result.setResult(messageFlowInstanceLogInfos);
            // The total comes from a separate count query with the same filters on its own
            // connection. It can differ from the page if rows change between the two queries.
            result.setTotalCount(getLogInfoCounts(startTime, endTime, processName, state));

            return result;
        } catch (ESBException e) {
            // This branch also catches failures from getLogInfoCounts, because it throws
            // ESBException.
            logger.error("listMFLogInfos error", e);
            throw new ESBException(ExceptionCode.MONITOR, "getLogInfos error.", e);
        } catch (SQLException e) {
            logger.error("listMFLogInfos error while executing sql:" + sql.toString(), e);
            throw new ESBException(ExceptionCode.MONITOR, "getLogInfos error while executing sql:" + sql.toString(), e);
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
    }

    /**
     * 获取流程实例日志信息条目总数
     * @param startTime     开始时间
     * @param endTime       结束时间
     * @param name     流程名称
     * @param state   流程状态
     * @return 流程实例日志条目总数
     * @throws ESBException 抛出的异常
     */
    public long getLogInfoCounts(Timestamp startTime, Timestamp endTime, String name, String state) throws ESBException {

        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;

        // Uses the same WHERE clause as getLogInfos, so the count matches that query's unpaged
        // result.
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) TOTALCOUNT FROM ESB_MF_INFORMATION P WHERE P.END_TIME> ? AND P.END_TIME< ?");
        sql = appendSql(sql, name, state);
        try {
            conn = DataSourceUtil.getSysConnection();
            ps = conn.prepareStatement(sql.toString());
            // Binds the two timestamps, then name and state only if they are present, in the same
            // order that appendSql added the clauses.
            prepareStatementsWithExactly(ps, startTime, endTime, name, state);
            rs = ps.executeQuery();
            // A missing row is treated as a count of zero.
            if (!rs.next()) {
                return 0L;
            } else {
                return rs.getLong("TOTALCOUNT");
            }
        } catch (SQLException e) {
            logger.error("getMFLogInfoCounts error while executing sql:" + sql.toString(), e);
            throw new ESBException(ExceptionCode.MONITOR,
                    "getMFLogInfoCounts error while executing sql." + ":" + sql.toString(), e);
        } catch (ESBException e) {
            throw new ESBException(ExceptionCode.MONITOR, "getMFLogInfoCounts error while get db connection.", e);
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
    }
    
    /**
     * 分页获取流程统计日志数据
     * @param   startTime 开始时间
     * @param   endTime 结束时间
     * @param   processId 流程编号
     * @param   processName 流程名称
     * @param   currentpage 查询页数
     * @param   pagesize 页面尺寸
     * @return  流程统计日志
     * @throws  ESBException
     */
    public PagingResult<ProcessStasticLogInfo> getStasticLogInfos(Timestamp startTime, Timestamp endTime, String processId, String processName, int currentpage, int pagesize) throws ESBException {

        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement ps = null;

        // Rows are grouped per ID, name and state, so one process may return several rows.
        StringBuffer sql = new StringBuffer("SELECT P.P_ID AS PID, P.P_NAME AS PNAME, P.State AS STATE, COUNT(1) as count FROM ESB_MF_INFORMATION P WHERE P.END_TIME> ? AND P.END_TIME< ? GROUP BY P.P_ID, P.P_NAME, P.State ");

        if (!StringUtil.isNullOrEmpty(processId)) {
        	// Inserting at the last "GROUP BY" places each filter inside the WHERE clause. The ID
        	// filter goes in first and the name filter after it, which matches the value order in
        	// getObjectsWithFuzzy.
        	sql.insert(sql.lastIndexOf("GROUP BY"), " AND  UPPER(P.P_ID) LIKE ? ");
        }
        if (!StringUtil.isNullOrEmpty(processName)) {
        	sql.insert(sql.lastIndexOf("GROUP BY"), " AND  UPPER(P.P_NAME) LIKE ? ");
        }
        try{
            DBType dbType = DataSourceUtil.getSysDBType();
            conn = DataSourceUtil.getSysConnection();
            ps = conn.prepareStatement(sql.toString());
            // The state is passed as null, so only the timestamps and the wildcard ID and name
            // values are bound. For example, processId "ord" becomes "%ORD%" and is matched
            // against UPPER(P_ID).
            LoadTemplateSqlConfig.setPageSqlStatement(dbType, ps, getObjectsWithFuzzy(startTime, endTime, processId, processName, null));
            rs = ps.executeQuery();
            Map<String, ProcessStasticLogInfo> map = new HashMap<String, ProcessStasticLogInfo>();
            ProcessStasticLogInfo stasticLogInfo = null;
            while (rs.next()) {
            	String pid = rs.getString("PID");
            	String pName = rs.getString("PNAME");
            	// Rows are merged by P_ID. The name is taken from the first row seen for that ID,
            	// and counts add up across rows, including rows with different P_NAME values under
            	// the same ID.
            	if(map.containsKey(pid)){
            		stasticLogInfo = map.get(pid);
            	}else{
            		stasticLogInfo = new ProcessStasticLogInfo();
            		stasticLogInfo.setProcessId(pid);
            		stasticLogInfo.setProcessName(pName);
            		map.put(pid, stasticLogInfo);
            	}
            	
            	String state = rs.getString("STATE");
            	long count = rs.getLong("COUNT");
            	if("ended".equals(state))
            		stasticLogInfo.setNormalCount(stasticLogInfo.getNormalCount()+count);
            	else if("exception".equals(state))
            		stasticLogInfo.setExceptionCount(stasticLogInfo.getExceptionCount()+count);
            	stasticLogInfo.setTotalCount(stasticLogInfo.getTotalCount()+count);
            }
            
            List<ProcessStasticLogInfo> statisticInfos = new ArrayList<ProcessStasticLogInfo>();
            for(Map.Entry<String, ProcessStasticLogInfo> entry : map.entrySet()){
            	statisticInfos.add(entry.getValue());
            }
            
            // Sorting by process ID keeps page contents stable between calls; every P_ID must be
            // non-null for compareTo.
            Collections.sort(statisticInfos, new Comparator<ProcessStasticLogInfo>(){
				public int compare(ProcessStasticLogInfo o1,
						ProcessStasticLogInfo o2) {
					return o1.getProcessId().compareTo(o2.getProcessId());
				}
            });
            
            List<ProcessStasticLogInfo> curPageInfos = new ArrayList<ProcessStasticLogInfo>();
            // Paging in memory: with pagesize 10 and currentpage 2 this takes indices 20 to 29. It
            // stops early at the list size, so a page past the end is empty.
            for(int i = pagesize*currentpage; i < pagesize*currentpage + pagesize && i< statisticInfos.size() ; i++){
            	curPageInfos.add(statisticInfos.get(i));
            }            	
            
            PagingResult<ProcessStasticLogInfo> pagingResult = new PagingResult<ProcessStasticLogInfo>();
            pagingResult.setResult(curPageInfos);
            // The total is the number of distinct process IDs after filtering, not the number of
            // database rows.
            pagingResult.setTotalCount(statisticInfos.size());
            return pagingResult;
        } catch (SQLException e) {
            throw new ESBException(ExceptionCode.MONITOR, "listMFInstanceStasticLogInfos error while executing sql:" + sql.toString(), e);
        } catch (ESBException e) {
            throw new ESBException(ExceptionCode.MONITOR,
                    "listMFInstanceStasticLogInfos error while get db connection", e);
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
    }

    /**
     * 按流程编号分组统计流程实例统计日志条目总数
     *
     * @param startTime    开始时间
     * @param endTime      结束时间
     * @param processId    流程编号
     * @param processName  流程名称
     * @return 统计日志条目总数
     * @throws ESBException 抛出的异常
     */
    public long getStasticLogInfoCounts(Timestamp startTime, Timestamp endTime, String processId, String processName) throws ESBException {
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement ps = null;

        // Counts the distinct P_ID groups in the time range. The derived table is given the alias
        // A.
        StringBuffer sql = new StringBuffer("SELECT COUNT(*) TOTALCOUNT FROM (SELECT P.P_ID FROM ESB_MF_INFORMATION P WHERE P.END_TIME> ? AND P.END_TIME< ?  GROUP BY P.P_ID ) A ");

        try {
        	
            if (!StringUtil.isNullOrEmpty(processId)) {
            	// There is only one "GROUP BY", inside the subquery, so the filters land in the
            	// subquery's WHERE clause.
            	sql.insert(sql.lastIndexOf("GROUP BY"), " AND  UPPER(P.P_ID) LIKE ? ");
            }
            if (!StringUtil.isNullOrEmpty(processName)) {
            	sql.insert(sql.lastIndexOf("GROUP BY"), " AND  UPPER(P.P_NAME) LIKE ? ");
            }

            conn = DataSourceUtil.getSysConnection();
            ps = conn.prepareStatement(sql.toString());
            // Binds values in the same ID-then-name order as the inserted clauses; the state is
            // null, so it adds nothing.
            prepareStatementsWithFuzzy(ps, startTime, endTime, processId, processName, null);
            rs = ps.executeQuery();
            if (!rs.next()) {
                return 0L;
            } else {
                return rs.getLong("TOTALCOUNT");
            }
        } catch (SQLException e) {
            logger.error("getMFInstanceStasticLogInfoCounts getCountTableData error while executing sql:" + sql.toString(), e);
            throw new ESBException(ExceptionCode.MONITOR, "getMFInstanceStasticLogInfoCounts error while executing sql:" + sql.toString(), e);
        } catch (ESBException e) {
            throw new ESBException(ExceptionCode.MONITOR, "getMFInstanceStasticLogInfoCounts error while get connection.", e);
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
    }

    /**
     * 根据流程ID获取相关信息.
     * @param processId     流程编号
     * @param processName 流程名称
     * @param startDate     开始时间
     * @param endDate       结束时间
     * @return 相关信息
     * @throws ESBException 抛出的异常
     */
    public String getRunInfoByProcessesId(String processId, String processName, Date startDate, Date endDate)
            throws ESBException {
        return null;
    }

    /**
     * 构建查询SQL语句.
     * @param sql   SQL语句
     * @param processInstanceName   流程实例名称
     * @param state  流程状态
     * @return 构建后的SQL语句
     */
    private StringBuilder appendSql(StringBuilder sql, String processInstanceName, String state) {
        // The first argument is compared against P_ID. The clause order here, ID first and state
        // second, is the order both exact binding helpers follow.
        if (!StringUtil.isNullOrEmpty(processInstanceName)) {
            sql.append(" AND P.P_ID = ? ");
        }
        if (!StringUtil.isNullOrEmpty(state)) {
            sql.append(" AND STATE = ? ");
        }
        return sql;
    }

    /**
     * 根据查询条件构建参数对象，包括开始时间，结束时间，流程名称，流程状态.<br>
     *     使用了精确查询
     * @param startTime
     * @param endTime
     * @param processName
     * @param state
     * @return 生成的参数对象数组
     */
    private Object[] getObjectsWithExactly(Timestamp startTime, Timestamp endTime, String processName, String state) {
        List<Object> objects = new ArrayList<Object>();
        objects.add(startTime);
        objects.add(endTime);
        // Only non-empty values are added, so the array holds 2 to 4 entries, one for each
        // placeholder appendSql produced.
        if (!StringUtil.isNullOrEmpty(processName)) {
            objects.add(processName);
        }
        if (!StringUtil.isNullOrEmpty(state)) {
            objects.add(state);
        }
        return objects.toArray();
    }

    private Object[] getObjectsWithFuzzy(Timestamp startTime, Timestamp endTime, String processId, String processName, String state) {
        List<Object> objects = new ArrayList<Object>();
        objects.add(startTime);
        objects.add(endTime);
        if (!StringUtil.isNullOrEmpty(processId)) {
            // Upper-casing the value and wrapping it in % gives a case-insensitive substring match
            // against the UPPER(...) LIKE clauses.
            objects.add("%" + processId.toUpperCase() + "%");
        }
        if (!StringUtil.isNullOrEmpty(processName)) {
            objects.add("%" + processName.toUpperCase() + "%");
        }
        if (!StringUtil.isNullOrEmpty(state)) {
            objects.add("%" + state.toUpperCase() + "%");
        }
        return objects.toArray();
    }


    /**
     * 构建SQL语句的参数值.<br>
     *    使用了模糊查询
     * @param ps
     * @param startTime
     * @param endTime
     * @param processId
     * @param processName
     * @param state
     * @throws SQLException
     */
    private void prepareStatementsWithFuzzy(PreparedStatement ps, Timestamp startTime, Timestamp endTime, String processId, String processName, String state) throws SQLException {
        ps.setTimestamp(1, startTime);
        ps.setTimestamp(2, endTime);
        // Indexes 1 and 2 hold the timestamps, and each filter that is present takes the next
        // index from 3 onward.
        int i = 3;
        if (!StringUtil.isNullOrEmpty(processId)) {
            ps.setString(i++, "%" + processId.toUpperCase() + "%");
        }
        if (!StringUtil.isNullOrEmpty(processName)) {
            ps.setString(i++, "%" + processName.toUpperCase() + "%");
        }
        if (!StringUtil.isNullOrEmpty(state)) {
            ps.setString(i++, "%" + state.toUpperCase() + "%");
        }
    }

    /**
     * 构建SQL语句的参数值.<br>
     *    使用了精确查询
     * @param ps
     * @param startTime
     * @param endTime
     * @param serviceName
     * @param state
     * @throws SQLException
     */
    private void prepareStatementsWithExactly(PreparedStatement ps, Timestamp startTime, Timestamp endTime, String serviceName, String state) throws SQLException {
        ps.setTimestamp(1, startTime);
        ps.setTimestamp(2, endTime);
        // Same numbering as the fuzzy version, but values are bound as given, for equality
        // matching.
        int i = 3;
        if (!StringUtil.isNullOrEmpty(serviceName)) {
            ps.setString(i++, serviceName);
        }
        if (!StringUtil.isNullOrEmpty(state)) {
            ps.setString(i++, state);
        }
    }

    private String parsePageSQLString(String sql, int currentpage, int pagesize, SortOrder order, String sortfile) {
        // Reads the dbtype field, so it depends on getLogInfos having set it first; the single
        // sort column is wrapped in an array.
        return LoadTemplateSqlConfig.parsePageSQLStringByDBType(sql, currentpage, pagesize, dbtype, order, new String[]{sortfile});
    }
}
