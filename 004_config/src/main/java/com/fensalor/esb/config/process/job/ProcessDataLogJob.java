/*
 * Quartz job that turns per-instance process data rows into hourly statistic rows. Each run reads
 * the last statistic end time from a state table and rounds it down to the hour. It then walks
 * forward one hour at a time, as long as a whole hour lies before the current time. For each hour
 * it sums ESB_PROCESS_DATA rows whose instance END_TIME falls in the window, once per process and
 * once per table, source and data direction. It inserts those totals stamped with the hour's end
 * and advances the state. Failures are wrapped in ESBException and logged by execute.
 */
package com.fensalor.esb.config.process.job;

import com.fensalor.esb.base.constant.SQLConstants;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.process.model.log.ETLBusinessStatisticInfo;
import com.fensalor.esb.base.resource.process.model.log.ETLTableStatisticInfo;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.db.jdbc.datasource.DataSourceUtil;
import com.fensalor.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ProcessDataLogJob implements Job {
	private static final Logger logger = Logger
			.getLogger(ProcessDataLogJob.class.getName());
	/**
	 * Besides logging, format-then-Timestamp.valueOf round trips use this pattern to drop
	 * milliseconds; it matches the "yyyy-mm-dd hh:mm:ss" form that valueOf parses.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
	 */
	private static final long INTERVAL_TIME = 60*60*1000;

	/**
	 * Only ESBException is caught, so a failed run is logged and the job returns normally instead
	 * of throwing JobExecutionException; the next scheduled run resumes from the stored state.
	 */
	@Override
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		logger.info("Start to statistic process data log . Current local time is: "
				+ dateFormat.format(System.currentTimeMillis()));
		try {
			Timestamp lastStatTime = statisticProcessDataLogPerHour(); //按小时抽取数据并计算数据量
			// This runs only after every hour has been written. Each written hour also stores its end
			// time, so after an exception the next run starts from the first hour not written.
			UpdateProcessDataLogState(lastStatTime); //更新状态表
			logger.info("Statistic process data log successfully. Current local time is: "
					+ dateFormat.format(System.currentTimeMillis()));
		} catch (ESBException e) {
			logger.error("Statistic process data log failed.", e);
		}

	}

	/**
	 * Returns the start of the first hour not yet processed. Example: the stored end is 10:25:13,
	 * so start becomes 10:00:00; now is 12:40:00. Since 11:00 < 12:40, the window [10:00, 11:00)
	 * is processed. Since 12:00 < 12:40, [11:00, 12:00) is processed. 13:00 is not before 12:40,
	 * so it stops and returns 12:00. If no whole hour has passed, the loop does not run and the
	 * rounded start is returned.
	 */
	private Timestamp statisticProcessDataLogPerHour() throws ESBException {
		Timestamp lastStatEndTime = getLastStatEndTime();//上次统计的结束时间
		Timestamp startTime = getTimeWithoutMinutesAndSeconds(lastStatEndTime);//抽取日志开始时间
		Timestamp endTime = null;
		// Truncated to whole seconds so the loop compares against the same precision as the
		// formatted window ends.
		Timestamp currentTime = Timestamp.valueOf(dateFormat.format(System.currentTimeMillis()));
		long currentTimes = currentTime.getTime();
		long tempTimes = 0;
		// The comparison is strict, so at exactly 13:00:00 the 12:00 to 13:00 hour waits for the
		// next run.
		while(startTime.getTime() + INTERVAL_TIME < currentTimes){
			tempTimes = startTime.getTime() + INTERVAL_TIME;
			endTime = Timestamp.valueOf(dateFormat.format(tempTimes));
			// Each insert method opens and commits its own connection. The state moves to endTime
			// only after both have committed, so a failure here leaves the stored time at this
			// hour's start.
			recordProcessBusinessDataPerHour(startTime, endTime);
			recordProcessTableDataPerHour(startTime, endTime);
			UpdateProcessDataLogState(endTime);
			// The end of one window becomes the start of the next. With the queries' inclusive
			// start and exclusive end, consecutive hours neither overlap nor leave gaps.
			startTime = endTime;
		}
		return startTime;
	}

	/**
	 * Modifies the passed Timestamp in place through the deprecated Date setters and returns the
	 * same object, e.g. 10:25:13 becomes 10:00:00.
	 */
	private static Timestamp getTimeWithoutMinutesAndSeconds(Timestamp lastStatEndTime) {
		lastStatEndTime.setMinutes(0);
		lastStatEndTime.setSeconds(0);
		return lastStatEndTime;
	}

	/**
	 * Gets the hour's per-table totals on a separate connection, then inserts one row per total in
	 * a single batch and one commit.
	 */
	private void recordProcessTableDataPerHour(Timestamp startTime, Timestamp endTime) throws ESBException {
		Connection conn = null;		
		PreparedStatement ps = null;			
		try {
			conn = DataSourceUtil.getSysConnection();
			// Auto-commit is off so every row for the hour becomes visible together at the commit
			// below.
			conn.setAutoCommit(false);	
			ps = conn.prepareStatement(SQLConstants.STATISTIC_TABLE_LOG_INSERT_SQL);
			List<ETLTableStatisticInfo> infos = setTablePreparedStatements(startTime, endTime);
			for(ETLTableStatisticInfo info : infos){
				// Each row gets a fresh random UUID as its key; parameter indexes follow the
				// placeholder order of the insert statement.
				ps.setString(1, UUID.randomUUID().toString());
				ps.setString(2, info.getTableName());
				ps.setString(3, info.getProcessSourceName());
				ps.setString(4, info.getDataWay());
				ps.setInt(5, info.getInsertCount());
				ps.setInt(6, info.getUpdateCount());
				ps.setInt(7, info.getDeleteCount());
				// Rows are stamped with the window end, the same value later stored as the last
				// statistic end time.
				ps.setTimestamp(8, endTime);
				ps.addBatch();
			}
			ps.executeBatch();
			conn.commit();
		} catch (SQLException e){
			// Both SQL and connection failures are rethrown as MONITOR ESBExceptions; only the
			// message tells the two apart.
			throw new ESBException(
					ExceptionCode.MONITOR,
					"Record process table data per hour error while execute sql.",
					e);
		}catch (ESBException e){
			throw new ESBException(
					ExceptionCode.MONITOR,
					"Record process table data per hour error while get connection.",
					e);
		}  finally {
			JDBCUtil.close(null, ps, conn);
		}
	}
	
	/**
	 * Same pattern as the table insert, with ten parameters per row: key, process id and name, IN
	 * insert/update/delete, OUT insert/update/delete, then the window end.
	 */
	private void recordProcessBusinessDataPerHour(Timestamp startTime, Timestamp endTime) throws ESBException {		
		Connection conn = null;		
		PreparedStatement ps = null;			
		try {
			conn = DataSourceUtil.getSysConnection();
			conn.setAutoCommit(false);	
			ps = conn.prepareStatement(SQLConstants.STATISTIC_BUSINESS_LOG_INSERT_SQL);
			List<ETLBusinessStatisticInfo> infos = setBusinessPreparedStatements(startTime, endTime);
			for(ETLBusinessStatisticInfo info : infos){
				ps.setString(1, UUID.randomUUID().toString());
				ps.setString(2, info.getPid());
				ps.setString(3, info.getPname());
				ps.setInt(4, info.getInInsertCount());
				ps.setInt(5, info.getInUpdateCount());
				ps.setInt(6, info.getInDeleteCount());
				ps.setInt(7, info.getOutInsertCount());
				ps.setInt(8, info.getOutUpdateCount());
				ps.setInt(9, info.getOutDeleteCount());
				ps.setTimestamp(10, endTime);
				ps.addBatch();
			}
			ps.executeBatch();
			conn.commit();
		} catch (SQLException e){
			throw new ESBException(
					ExceptionCode.MONITOR,
					"Record process business data per hour error while execute sql.",
					e);
		}catch (ESBException e){
			throw new ESBException(
					ExceptionCode.MONITOR,
					"Record process business data per hour error while get connection.",
					e);
		} finally {
			JDBCUtil.close(null, ps, conn);
		}
	}

	/**
	 * Runs the per-table aggregation for one window on its own connection and returns the rows as
	 * a list. The query groups by table name, source name and data direction.
	 */
	private List<ETLTableStatisticInfo> setTablePreparedStatements(Timestamp startTime, Timestamp endTime) throws ESBException{
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			conn = DataSourceUtil.getSysConnection();
			// The start bound is inclusive and the end bound is exclusive.
			ps = conn
					.prepareStatement("SELECT E.TABLE_NAME,E.PROCESS_SROUCE_NAME,E.DATA_WAY, SUM(E.INSERT_ROWS) TOTAL_INSERT_ROWS,SUM(E.UPDATE_ROWS) TOTAL_UPDATE_ROWS,SUM(E.DELETE_ROWS) TOTAL_DELETE_ROWS FROM (SELECT T.* FROM ESB_PROCESS_DATA T,ESB_MF_INFORMATION I WHERE T.I_ID=I.I_ID AND I.END_TIME>=? AND I.END_TIME<?) E GROUP BY E.TABLE_NAME,E.PROCESS_SROUCE_NAME,E.DATA_WAY");
			ps.setTimestamp(1, startTime);
			ps.setTimestamp(2, endTime);
			rs = ps.executeQuery();
			// The list must be built here, while the result set is still open, because the finally
			// block closes it.
			return convert2ETLTableStatisticInfo(rs);
		} catch (SQLException e) {
			throw new ESBException(
					ExceptionCode.MONITOR,
					"Set table prepared statements error while execute sql.",
					e);
		} catch (ESBException e){
				throw new ESBException(
						ExceptionCode.MONITOR,
						"Set table prepared statements error while get connection.",
						e);
		} finally {
			JDBCUtil.close(rs, ps, conn);
		}
	}

	/**
	 * Maps each grouped row; getInt returns 0 for a SQL NULL sum, so the counts are never null.
	 */
	private List<ETLTableStatisticInfo> convert2ETLTableStatisticInfo(
			ResultSet rs) throws SQLException {
		List<ETLTableStatisticInfo> statisticInfos = new ArrayList<ETLTableStatisticInfo>();
		while (rs.next()) {
			ETLTableStatisticInfo info = new ETLTableStatisticInfo();
			info.setDataWay(rs.getString("DATA_WAY"));
			info.setDeleteCount(rs.getInt("TOTAL_DELETE_ROWS"));
			info.setInsertCount(rs.getInt("TOTAL_INSERT_ROWS"));
			info.setUpdateCount(rs.getInt("TOTAL_UPDATE_ROWS"));
			info.setProcessSourceName(rs.getString("PROCESS_SROUCE_NAME"));
			info.setTableName(rs.getString("TABLE_NAME"));
			statisticInfos.add(info);
		}
		return statisticInfos;
	}

	/**
	 * Runs the per-process aggregation for one window. Each instance's OUT and IN rows are first
	 * summed separately by I_ID, then totalled per process id and name.
	 */
	private List<ETLBusinessStatisticInfo> setBusinessPreparedStatements(Timestamp startTime, Timestamp endTime) throws ESBException{
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			conn = DataSourceUtil.getSysConnection();
			// Both ESB_PROCESS_DATA subqueries are inner-joined, so only instances with both IN
			// and OUT rows are counted. The start bound is inclusive and the end bound is exclusive.
			ps = conn
					.prepareStatement("SELECT K.P_ID ,K.P_NAME,SUM(K.OUT_INSERT_ROWS) TOTAL_OUT_INSERT,SUM(K.OUT_UPDATE_ROWS) TOTAL_OUT_UPDATE,SUM(K.OUT_DELETE_ROWS) TOTAL_OUT_DELETE,SUM(K.IN_INSERT_ROWS) TOTAL_IN_INSERT,SUM(K.IN_UPDATE_ROWS) TOTAL_IN_UPDATE,SUM(K.IN_DELETE_ROWS) TOTAL_IN_DELETE FROM (SELECT A.I_ID,A.P_ID,A.P_NAME,A.START_TIME,A.END_TIME,'流出' OUTDATA,B.OUT_INSERT_ROWS,B.OUT_UPDATE_ROWS,B.OUT_DELETE_ROWS ,'流入' INDATA,C.IN_INSERT_ROWS,C.IN_UPDATE_ROWS,C.IN_DELETE_ROWS FROM ESB_MF_INFORMATION A,(SELECT I_ID,SUM(INSERT_ROWS) OUT_INSERT_ROWS,SUM(UPDATE_ROWS) OUT_UPDATE_ROWS,SUM(DELETE_ROWS) OUT_DELETE_ROWS FROM ESB_PROCESS_DATA WHERE DATA_WAY='OUT' GROUP BY I_ID) B,( SELECT I_ID,SUM(INSERT_ROWS) IN_INSERT_ROWS,SUM(UPDATE_ROWS) IN_UPDATE_ROWS,SUM(DELETE_ROWS) IN_DELETE_ROWS FROM ESB_PROCESS_DATA WHERE DATA_WAY='IN' GROUP BY I_ID) C WHERE A.I_ID=B.I_ID AND A.I_ID=C.I_ID AND A.END_TIME>=? AND A.END_TIME<? ) K GROUP BY K.P_ID,K.P_NAME");
			ps.setTimestamp(1, startTime);
			ps.setTimestamp(2, endTime);
			rs = ps.executeQuery();
			// Converted before the finally block closes the result set.
			return convert2ETLBusinessStatisticInfo(rs);
		} catch (SQLException e) {
			throw new ESBException(
					ExceptionCode.MONITOR,
					"Set business prepared statements error while execute sql.",
					e);
		}catch (ESBException e){
			throw new ESBException(
					ExceptionCode.MONITOR,
					"Set business prepared statements error while get connection.",
					e);
	} finally {
			JDBCUtil.close(rs, ps, conn);
		}
	}

	/**
	 * One object per process group. Column labels match the aliases in the business query, e.g.
	 * TOTAL_IN_DELETE.
	 */
	private List<ETLBusinessStatisticInfo> convert2ETLBusinessStatisticInfo(ResultSet rs) throws SQLException{
		List<ETLBusinessStatisticInfo> statisticInfos = new ArrayList<ETLBusinessStatisticInfo>();
		while(rs.next()){
			ETLBusinessStatisticInfo etlBusinessStatisticInfo = new ETLBusinessStatisticInfo();
			etlBusinessStatisticInfo.setPid(rs.getString("P_ID"));
			etlBusinessStatisticInfo.setPname(rs.getString("P_NAME"));
			etlBusinessStatisticInfo.setInDeleteCount(rs.getInt("TOTAL_IN_DELETE"));
			etlBusinessStatisticInfo.setInInsertCount(rs.getInt("TOTAL_IN_INSERT"));
			etlBusinessStatisticInfo.setInUpdateCount(rs.getInt("TOTAL_IN_UPDATE"));
			etlBusinessStatisticInfo.setOutDeleteCount(rs.getInt("TOTAL_OUT_DELETE"));
			etlBusinessStatisticInfo.setOutInsertCount(rs.getInt("TOTAL_OUT_INSERT"));
			etlBusinessStatisticInfo.setOutUpdateCount(rs.getInt("TOTAL_OUT_UPDATE"));
			statisticInfos.add(etlBusinessStatisticInfo);
		}
		return statisticInfos;
	}

	/**
	 * Stores the given time as the last statistic end time. It is called after each processed hour
	 * and once more by execute with the loop's final start.
	 */
	private void UpdateProcessDataLogState(Timestamp lastStatTime) throws ESBException {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = DataSourceUtil.getSysConnection();
			ps = conn.prepareStatement(SQLConstants.STATISTIC_LOG_STATE_UPDATE_SQL);
			ps.setTimestamp(1, lastStatTime);
			ps.execute();
		} catch (ESBException e) {
			throw new ESBException(
					ExceptionCode.MONITOR,
					"Record process data log state failed.",
					e);
		} catch (SQLException e){
			throw new ESBException(
					ExceptionCode.MONITOR,
					"Record process data log state error while get connection.",
					e);
		} finally {
			JDBCUtil.close(ps, conn);
		}
	}

	/**
	 * Reads the statistic state. If several rows come back, the last one read wins; with no rows
	 * the result is null.
	 */
	private Timestamp getLastStatEndTime() throws ESBException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = DataSourceUtil.getSysConnection();
			ps = conn.prepareStatement(SQLConstants.QUERY_STATISTIC_STATE_SQL);
			rs = ps.executeQuery();
			Timestamp result = null;
			while (rs.next()) {
				result = rs.getTimestamp("LAST_STAT_END_TIME");
			}
			return result;
		} catch (SQLException e) {
			throw new ESBException(
					ExceptionCode.MONITOR,
					"Get last stat endTime error while execute sql.",
					e);
		} catch (ESBException e){
			throw new ESBException(
					ExceptionCode.MONITOR,
					"Get last stat endTime error while get connection.",
					e);
	} finally {
			JDBCUtil.close(rs, ps, conn);
		}
	}
}
