/*
 * Reads ETL monitoring logs from the system database and returns paged results for four views:
 * per-process statistics, per-instance detail, per-table statistics and per-table detail. Each
 * public listing method gets its total with a separate count query. It then adds optional filter
 * clauses into a base statement, wraps that statement in a database-specific paging query and
 * binds values in an order that must match the added placeholders. The statistics views join two
 * time windows that both end at endTime: aggregated data from startTime, and raw process data from
 * the last recorded statistics end time, or from startTime when none is recorded. Every query
 * opens its own system connection and closes it in a finally block.
 */
package com.fensalor.esb.config.process.monitor;

import com.fensalor.esb.base.constant.SQLConstants;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.monitor.IETLProcessLogManager;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.process.model.log.ETLBusinessDataLogInfo;
import com.fensalor.esb.base.resource.process.model.log.ETLBusinessStatisticInfo;
import com.fensalor.esb.base.resource.process.model.log.ETLTableDataLogInfo;
import com.fensalor.esb.base.resource.process.model.log.ETLTableStatisticInfo;
import com.fensalor.esb.base.resource.trigger.template.LoadTemplateSqlConfig;
import com.fensalor.esb.base.resource.trigger.template.SortOrder;
import com.fensalor.esb.base.resource.ws.model.PagingResult;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.db.jdbc.datasource.DataSourceUtil;
import com.fensalor.esb.base.util.lang.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ETL进程日志管理
 */
public class ETLProcessLogManager implements IETLProcessLogManager {

	/**
	 * Database type of the system data source. Each paged method writes it just before building
	 * its SQL, and parsePageSQLString reads it to choose the paging syntax, so it must be assigned
	 * before that call.
	 */
	private DBType dbtype;

	/**
	 * 以统计数据的形式返回过程数据
	 * 
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * 
	 * @return 过程数据
	 */
	public PagingResult<ETLBusinessStatisticInfo> listBusinessStatisticInfos(
			Timestamp startTime, Timestamp endTime, String pid,
			int currentpage, int pagesize) throws ESBException {
		// Builds one page of per-process statistics. The paged query picks distinct P_IDs in
		// ascending order. The counts for those P_IDs are then read from the aggregated statistics
		// and from raw data since the last statistics run, merged per P_ID and given process
		// names.
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		PagingResult<ETLBusinessStatisticInfo> pagingResult = new PagingResult<ETLBusinessStatisticInfo>();

		// Raw data after the last recorded statistics end time is read separately, so that instant
		// starts the raw-data window; with no recorded time the window starts at startTime
		// instead.
		Timestamp lastStatTimeFromDB = getLastStatEndTime();
		Timestamp lastStatEndTime = null;

		if (lastStatTimeFromDB != null) {
			lastStatEndTime = lastStatTimeFromDB;
		} else {
			lastStatEndTime = startTime;
		}
		// 首先获取总数
		long counts = getBusinessStatisticInfoCounts(pid, startTime,
				lastStatEndTime, endTime);
		// The total is the number of distinct P_IDs across both windows. It comes from
		// getBusinessStatisticInfoCounts, which uses the same base SQL and filter, so it matches
		// the P_IDs the paged query walks through.
		pagingResult.setTotalCount(counts);

		StringBuffer sql = new StringBuffer(
				SQLConstants.ETL_BUSINESS_STATISTIC_GET_PID_SQL);
		// With a pid filter, the same LIKE condition goes right after the first and the last WHERE
		// of the base statement. The offset of six skips "WHERE" plus one space, so each block
		// gets its own placeholder, and getObjectsWithFuzzy supplies the pattern twice in matching
		// positions.
		if (!StringUtil.isNullOrEmpty(pid)) {
			sql.insert(sql.indexOf("WHERE") + 6,
					"  UPPER(P_ID) LIKE ? AND  ");
			sql.insert(sql.lastIndexOf("WHERE") + 6,
					"  UPPER(P_ID) LIKE ? AND  ");
		}

		try {
			dbtype = DataSourceUtil.getSysDBType();
			List<ETLBusinessStatisticInfo> statisticInfos = new ArrayList<ETLBusinessStatisticInfo>();
			conn = DataSourceUtil.getSysConnection();
			// Paging applies to the ascending P_ID list, so one page holds pagesize processes
			// rather than pagesize log rows.
			sql = new StringBuffer(parsePageSQLString(sql.toString(), currentpage, pagesize, SortOrder.ASC, "P_ID"));
			ps = conn.prepareStatement(sql.toString());
			// Bind order: the uppercased %pid% pattern (only when pid is non-empty), startTime,
			// endTime, the pattern again, lastStatEndTime, endTime.
			LoadTemplateSqlConfig.setPageSqlStatement(dbtype, ps, getObjectsWithFuzzy(startTime, lastStatEndTime, endTime, pid, null));

			rs = ps.executeQuery();
			// The HashSet drops repeated P_IDs and loses the page order; the raw entries are put
			// back into ascending P_ID order by getRecentBusinessStatisticInfos.
			Set<String> pidSet = new HashSet<String>();
			while (rs.next()) {
				String id = rs.getString("P_ID");
				pidSet.add(id);
			}

			StringBuffer pid_sql = new StringBuffer();
			if (pidSet.size() > 0) {
				// Each id is inserted right after the opening parenthesis, so the list builds up
				// in reverse with a trailing comma, e.g. ids P1 then P2 give " P_ID IN
				// ('P2','P1',) AND ".
				pid_sql.append(" P_ID IN () AND ");
				for (String id : pidSet) {
					pid_sql.insert(pid_sql.indexOf("(") + 1, "'" + id + "',");
				}

				// The last comma is the one closing the final inserted id, directly before the
				// closing parenthesis, so removing it gives " P_ID IN ('P2','P1') AND ".
				pid_sql.deleteCharAt(pid_sql.lastIndexOf(","));

				// Aggregated counts use the whole startTime to endTime window and the literal IN
				// list, so only the two timestamps are bound in that query.
				List<ETLBusinessStatisticInfo> statInfos = getBusinessStatInfos(
						startTime, endTime, pid_sql);

				// Raw counts cover only lastStatEndTime to endTime and are narrowed to the same
				// P_IDs in Java.
				List<ETLBusinessStatisticInfo> recentInfos = getRecentBusinessStatisticInfos(
						lastStatEndTime, endTime, pidSet);

				// The aggregated list must come first, because its counts are added into the raw
				// entries and any process found only in aggregated data is appended to the raw
				// list.
				statisticInfos = unitDataBusinessStatisticInfos(statInfos,
						recentInfos, pid);
			}
			// When the page has no P_IDs, the empty list is returned without running the two
			// detail queries.
			pagingResult.setResult(statisticInfos);
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.MONITOR, "listBusinessStatisticInfos error while executing sql:" + sql.toString(), e);
		} catch (ESBException e) {
			// Any ESBException from the helpers, not only a connection failure, is rewrapped here
			// with this message.
			throw new ESBException(ExceptionCode.MONITOR, "listBusinessStatisticInfos error while get db connection", e);
		} catch (Exception e) {
			// unitDataBusinessStatisticInfos declares Exception through getPid2PnameMap, so any
			// other failure is wrapped here with an empty message.
			throw new ESBException(ExceptionCode.MONITOR, "", e);
		}finally{
			// Only the page query's own resources are closed here; each helper opens and closes
			// its own connection.
			JDBCUtil.close(rs, ps,conn);
		}

		return pagingResult;
	}

	public Map<String, String> getPid2PnameMap(String pid) throws Exception {
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		// Maps P_ID to P_NAME, optionally narrowed by the same case-insensitive substring match on
		// P_ID used by the statistics queries. If several rows share a P_ID, the last one read
		// wins in the HashMap.
		StringBuilder sql = new StringBuilder(
				" SELECT P_ID,P_NAME FROM ESB_MF_INFORMATION  ");
		Map<String, String> map = new HashMap<String, String>();

		if (!StringUtil.isNullOrEmpty(pid)) {
			sql.append(" WHERE  UPPER(P_ID) LIKE ? ");
		}
		try {
			conn = DataSourceUtil.getSysConnection();
			ps = conn.prepareStatement(sql.toString());
			if (!StringUtil.isNullOrEmpty(pid)) {
				ps.setString(1, "%" + pid.toUpperCase() + "%");
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				String id = rs.getString("P_ID");
				String name = rs.getString("P_NAME");
				map.put(id, name);
			}
		} catch (Exception e) {
			// Failures are rethrown as they are, unlike the other queries here, which wrap them in
			// ESBException.
			throw e;
		}finally{
			JDBCUtil.close(rs, ps, conn);
		}
		return map;

	}

	/**
	 * 将已统计的数据与最近的统计数据按PID合并，并填入过程名称
	 * 
	 * @param statisticsInfos
	 *            已统计的数据
	 * @param recentInfos
	 *            最近的统计数据
	 * @return 处理过程的统计数据集合
	 */
	private List<ETLBusinessStatisticInfo> unitDataBusinessStatisticInfos(
			List<ETLBusinessStatisticInfo> statisticsInfos,
			List<ETLBusinessStatisticInfo> recentInfos, String pid)
			throws Exception {

		// Each aggregated entry is added into the raw entry with the same P_ID. Raw entries come
		// from a map keyed by P_ID, so the first match is the only one and the loop can stop
		// there.
		for (ETLBusinessStatisticInfo statisticInfo : statisticsInfos) {
			boolean hasSameNameInfo = false;
			for (ETLBusinessStatisticInfo recentInfo : recentInfos) {
				if (!statisticInfo.getPid().equals(recentInfo.getPid())) {
					continue;
				}
				// Example: aggregated P1 with 5 inbound inserts and raw P1 with 3 leave the raw
				// entry at 8; the aggregated object itself is not changed.
				recentInfo.setInInsertCount(statisticInfo.getInInsertCount()
						+ recentInfo.getInInsertCount());
				recentInfo.setInUpdateCount(statisticInfo.getInUpdateCount()
						+ recentInfo.getInUpdateCount());
				recentInfo.setInDeleteCount(statisticInfo.getInDeleteCount()
						+ recentInfo.getInDeleteCount());
				recentInfo.setOutInsertCount(statisticInfo.getOutInsertCount()
						+ recentInfo.getOutInsertCount());
				recentInfo.setOutUpdateCount(statisticInfo.getOutUpdateCount()
						+ recentInfo.getOutUpdateCount());
				recentInfo.setOutDeleteCount(statisticInfo.getOutDeleteCount()
						+ recentInfo.getOutDeleteCount());
				hasSameNameInfo = true;
				break;
			}
			// Processes with aggregated data but no raw rows since the last run are appended after
			// the sorted raw entries, so they come last in the result.
			if (!hasSameNameInfo) {
				recentInfos.add(statisticInfo);
			}
		}

		// Names are looked up with the caller's pid filter; a process with no ESB_MF_INFORMATION
		// row gets a null name.
		Map<String, String> pid2name = getPid2PnameMap(pid);

		for (ETLBusinessStatisticInfo info : recentInfos) {
			info.setPname(pid2name.get(info.getPid()));
		}
		return recentInfos;

	}

	/**
	 * 查询统计数据
	 * 
	 * @param startTime
	 *            起始时间
	 * @param endTime
	 *            结束时间
	 * @param pid_sql
	 *            查询条件
	 * @return 统计数据
	 * @throws ESBException
	 */
	private List<ETLBusinessStatisticInfo> getBusinessStatInfos(
			Timestamp startTime, Timestamp endTime, StringBuffer pid_sql)
			throws ESBException {

		// Reads the aggregated statistics rows for startTime to endTime, restricted by the IN
		// clause. Each row becomes one entry, and nothing is merged by P_ID here.
		List<ETLBusinessStatisticInfo> dataProcessBusinessStatisticInfos = new ArrayList<ETLBusinessStatisticInfo>();

		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		StringBuilder sql = new StringBuilder(
				SQLConstants.ETL_BUSINESS_STATISTIC_SQL);
		try {
			conn = DataSourceUtil.getSysConnection();
			// replaceAll puts the IN clause after every WHERE in the constant. pid_sql ends with "
			// AND ", so the constant's own first condition follows it; "WHERE" has no regex
			// metacharacters, so it matches literally.
			String temp = sql.toString().replaceAll("WHERE",
					"WHERE " + pid_sql.toString());
			sql = new StringBuilder(temp);
			ps = conn.prepareStatement(sql.toString());
			// The P_ID restriction is literal text, so only the two timestamps are bound.
			ps.setTimestamp(1, startTime);
			ps.setTimestamp(2, endTime);
			rs = ps.executeQuery();

			while (rs.next()) {
				ETLBusinessStatisticInfo dataProcessBusinessStatisticInfo = new ETLBusinessStatisticInfo();
				dataProcessBusinessStatisticInfo.setPid(rs.getString("P_ID"));
				dataProcessBusinessStatisticInfo.setInInsertCount(rs
						.getInt("IN_INSERT_ROWS"));
				dataProcessBusinessStatisticInfo.setInDeleteCount(rs
						.getInt("IN_DELETE_ROWS"));
				dataProcessBusinessStatisticInfo.setInUpdateCount(rs
						.getInt("IN_UPDATE_ROWS"));
				dataProcessBusinessStatisticInfo.setOutDeleteCount(rs
						.getInt("OUT_DELETE_ROWS"));
				dataProcessBusinessStatisticInfo.setOutInsertCount(rs
						.getInt("OUT_INSERT_ROWS"));
				dataProcessBusinessStatisticInfo.setOutUpdateCount(rs
						.getInt("OUT_UPDATE_ROWS"));
				dataProcessBusinessStatisticInfos
						.add(dataProcessBusinessStatisticInfo);
			}
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.MONITOR,
					"getRecentBusinessStatisticInfos error while executing sql:"
							+ sql.toString(), e);
		} catch (ESBException e) {
			throw new ESBException(ExceptionCode.MONITOR,
					"getRecentBusinessStatisticInfos error while get db connection", e);
		} finally {
			JDBCUtil.close(rs, ps, conn);
		}
		return dataProcessBusinessStatisticInfos;
	}

	/**
	 * 查询PID在集合中的最近数据，按PID汇总并排序
	 * 
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @param pidSet
	 *            查询条件集合
	 * @return 统计数据集合
	 * @throws ESBException
	 */
	private List<ETLBusinessStatisticInfo> getRecentBusinessStatisticInfos(
			Timestamp startTime, Timestamp endTime, Set<String> pidSet)
			throws ESBException {
		List<ETLBusinessStatisticInfo> dataProcessBusinessStatisticInfos = new ArrayList<ETLBusinessStatisticInfo>();
		// An empty set returns an empty list without opening a connection.
		if (pidSet.size() == 0) {
			return dataProcessBusinessStatisticInfos;
		}

		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		StringBuilder sql = new StringBuilder(
				SQLConstants.ETL_BUSINESS_STATISTIC_RECENT_SQL);
		try {
			conn = DataSourceUtil.getSysConnection();
			ps = conn.prepareStatement(sql.toString());
			ps.setTimestamp(1, startTime);
			ps.setTimestamp(2, endTime);
			rs = ps.executeQuery();

			// Entries are keyed by P_ID, so all rows of one process feed a single object.
			Map<String, ETLBusinessStatisticInfo> map = new LinkedHashMap<String, ETLBusinessStatisticInfo>();

			while (rs.next()) {
				String pid = rs.getString("P_ID");
				// The query binds only the time window, so rows for processes outside the current
				// page are dropped here.
				if (!pidSet.contains(pid)) {
					continue;
				}
				ETLBusinessStatisticInfo dataProcessBusinessStatisticInfo;
				if (map.containsKey(pid)) {
					dataProcessBusinessStatisticInfo = map.get(pid);
				} else {
					dataProcessBusinessStatisticInfo = new ETLBusinessStatisticInfo();
					dataProcessBusinessStatisticInfo.setPid(pid);
					map.put(pid, dataProcessBusinessStatisticInfo);
				}

				// Counts are assigned rather than added. For each P_ID, the IN fields hold the
				// values of the last IN row read and the OUT fields those of the last OUT row; a
				// row with any other DATA_WAY only creates the entry.
				int insertRows = rs.getInt("INSERT_ROWS");
				int deleteRows = rs.getInt("DELETE_ROWS");
				int updateRows = rs.getInt("UPDATE_ROWS");

				String in_out = rs.getString("DATA_WAY");

				if ("IN".equals(in_out)) {
					dataProcessBusinessStatisticInfo.setInInsertCount(insertRows);
					dataProcessBusinessStatisticInfo.setInDeleteCount(deleteRows);
					dataProcessBusinessStatisticInfo.setInUpdateCount(updateRows);
				} else if ("OUT".equals(in_out)) {
					dataProcessBusinessStatisticInfo.setOutDeleteCount(deleteRows);
					dataProcessBusinessStatisticInfo.setOutInsertCount(insertRows);
					dataProcessBusinessStatisticInfo.setOutUpdateCount(updateRows);
				}
			}
			for (Map.Entry<String, ETLBusinessStatisticInfo> m : map.entrySet()) {
				dataProcessBusinessStatisticInfos.add(m.getValue());
			}

			// Sorting by P_ID with String.compareTo gives the same ascending order as the paged
			// P_ID query.
			Collections.sort(dataProcessBusinessStatisticInfos,
					new Comparator<ETLBusinessStatisticInfo>() {
						@Override
						public int compare(ETLBusinessStatisticInfo o1,
								ETLBusinessStatisticInfo o2) {
							return o1.getPid().compareTo(o2.getPid());
						}
					});
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.MONITOR,
					"getRecentBusinessStatisticInfos error while executing sql:"
							+ sql.toString(), e);
		} catch (ESBException e) {
			throw new ESBException(ExceptionCode.MONITOR,
					"getRecentBusinessStatisticInfos error while get db connection", e);
		} finally {
			JDBCUtil.close(rs, ps, conn);
		}
		return dataProcessBusinessStatisticInfos;
	}

	/**
	 * 返回上次统计的结束时间
	 * 
	 * @return 上次统计的结束时间
	 */
	private Timestamp getLastStatEndTime() throws ESBException {
        // Every row is read and the value from the last one is kept. No rows or a SQL NULL gives
        // null, which callers replace with startTime.
        Connection conn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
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
			throw new ESBException(ExceptionCode.MONITOR,
					"Get last stat endTime error while execute sql:"
							+ SQLConstants.QUERY_STATISTIC_STATE_SQL, e);
		} catch (ESBException e) {
			throw new ESBException(ExceptionCode.MONITOR, "Get last stat endTime error while get connection.", e);
		} finally {
			JDBCUtil.close(rs, ps, conn);
		}
	}

	/**
	 * 根据条件查出业务进程精细数据报表
	 * 
	 * 
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @param pid
	 *            进程ID
	 * @return 精细数据
	 */
	public PagingResult<ETLBusinessDataLogInfo> listBusinessDataInfosWithExactly(
			int currentpage, int pagesize, Timestamp startTime,
			Timestamp endTime, String pid) throws ESBException {
		// Without a pid, everything from the statement's last "AND P_ID" to its end is removed.
		// That leaves the two timestamp placeholders, matching getObjectsWithExactly, which adds
		// pid only when it is non-empty.
		StringBuffer sql = new StringBuffer(
				SQLConstants.ETL_BUSINESS_DETAIL_GET_I_ID_SQL);
		if (StringUtil.isNullOrEmpty(pid)) {
			sql.delete(sql.lastIndexOf("AND P_ID"), sql.length());
		}
		PagingResult<ETLBusinessDataLogInfo> pagingResult = new PagingResult<ETLBusinessDataLogInfo>();

		// The total is the number of distinct I_IDs counted by
		// getBusinessDataInfoWithExactlyCounts, run before the page query on its own connection.
		long counts = getBusinessDataInfoWithExactlyCounts(startTime, endTime,
				pid);
		pagingResult.setTotalCount(counts);

		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			dbtype = DataSourceUtil.getSysDBType();
			conn = DataSourceUtil.getSysConnection();

			// Paging is by instance, newest START_TIME first, so a page holds up to pagesize
			// instances from the I_ID query.
			sql = new StringBuffer(parsePageSQLString(sql.toString(),
					currentpage, pagesize, SortOrder.DESC, "START_TIME"));

			ps = conn.prepareStatement(sql.toString());

			LoadTemplateSqlConfig.setPageSqlStatement(dbtype, ps,
					getObjectsWithExactly(startTime, endTime, pid, null, null));

			rs = ps.executeQuery();

			List<ETLBusinessDataLogInfo> iidInfos = new ArrayList<ETLBusinessDataLogInfo>();
			List<ETLBusinessDataLogInfo> dataInfos = new ArrayList<ETLBusinessDataLogInfo>();

			// This first pass collects instance identity and times; the row counts come from a
			// second query keyed by these I_IDs.
			while (rs.next()) {
				ETLBusinessDataLogInfo info = new ETLBusinessDataLogInfo();
				info.setIid(rs.getString("I_ID"));
				info.setPid(rs.getString("P_ID"));
				info.setPname(rs.getString("P_NAME"));
				info.setStartTime(rs.getTimestamp("START_TIME"));
				info.setEndTime(rs.getTimestamp("END_TIME"));
				iidInfos.add(info);
			}

			sql = new StringBuffer(SQLConstants.ETL_BUSINESS_DETAIL_SQL);
			StringBuffer pid_sql = new StringBuffer();
			if (iidInfos.size() > 0) {
				// Built the same reversed way as the P_ID list, e.g. I1 then I2 end up as " I_ID
				// IN ('I2','I1') AND " once the trailing comma is removed.
				pid_sql.append(" I_ID IN () AND ");
				for (ETLBusinessDataLogInfo info : iidInfos) {
					pid_sql.insert(pid_sql.indexOf("(") + 1,
							"'" + info.getIid() + "',");
				}
				pid_sql.deleteCharAt(pid_sql.lastIndexOf(","));
				// The IN clause goes after every WHERE of the detail statement; nothing is bound
				// there, so these I_IDs are its only restriction.
				String temp = sql.toString().replaceAll("WHERE",
						" WHERE " + pid_sql.toString());
				sql = new StringBuffer(temp);
				// getInfos fills dataInfos, while iidInfos only supplies process and time fields.
				// An empty page leaves dataInfos empty with the total still set.
				getInfos(sql, iidInfos, dataInfos);
			}

			pagingResult.setResult(dataInfos);
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.MONITOR, "listBusinessDataInfosWithExactly error while executing sql:" + sql.toString(), e);
		} catch (ESBException e) {
			throw new ESBException(ExceptionCode.MONITOR, "listBusinessDataInfosWithExactly error while get db connection", e);
		}finally {
			JDBCUtil.close(rs, ps, conn);
		}
		return pagingResult;

	}

	/**
	 * Runs the given detail SQL on its own connection and appends one entry per row, in that
	 * query's row order. It then copies P_ID, P_NAME and the start and end times from the instance
	 * with the same I_ID; an entry whose I_ID matches no instance keeps those fields unset.
	 */
	private void getInfos(StringBuffer sql,
			List<ETLBusinessDataLogInfo> iidInfos,
			List<ETLBusinessDataLogInfo> dataInfos) throws  ESBException, SQLException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = DataSourceUtil.getSysConnection();
			ps = conn.prepareStatement(sql.toString());
			rs = ps.executeQuery();

			while (rs.next()) {
				ETLBusinessDataLogInfo info = new ETLBusinessDataLogInfo();
				info.setIid(rs.getString("I_ID"));
				info.setOutinsertoperation(rs.getInt("OUT_INSERT_ROWS"));
				info.setOutupdateoperation(rs.getInt("OUT_UPDATE_ROWS"));
				info.setOutdeleteoperation(rs.getInt("OUT_DELETE_ROWS"));

				info.setIninsertoperation(rs.getInt("IN_INSERT_ROWS"));
				info.setInupdateoperation(rs.getInt("IN_UPDATE_ROWS"));
				info.setIndeleteoperation(rs.getInt("IN_DELETE_ROWS"));
				dataInfos.add(info);
			}

			for (ETLBusinessDataLogInfo dataInfo : dataInfos) {
				for (ETLBusinessDataLogInfo iidInfo : iidInfos) {
					if (iidInfo.getIid().equals(dataInfo.getIid())) {
						dataInfo.setPid(iidInfo.getPid());
						dataInfo.setPname(iidInfo.getPname());
						dataInfo.setStartTime(iidInfo.getStartTime());
						dataInfo.setEndTime(iidInfo.getEndTime());
						break;
					}
				}
			}
		} catch (SQLException e) {
			// Exceptions pass through unchanged so the caller wraps them with its own message.
			throw e;
		} catch (ESBException e) {
			throw e;
		} finally {
			JDBCUtil.close(rs, ps, conn);
		}
	}

	/**
	 * 根据条件以统计形式列出表与处理过程的数据
	 * 
	 * 
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @param tableName
	 *            表名（模糊条件）
	 * @param sourceName
	 *            来源进程名（模糊条件）
	 * @return 统计数据
	 */
	public PagingResult<ETLTableStatisticInfo> listTableDataStatisticInfos(
			Timestamp startTime, Timestamp endTime, int currentpage,
			int pagesize, String tableName, String sourceName)
			throws ESBException {

		// Statistics per table, source process and direction. The inner UNION ALL sums aggregated
		// rows from ESB_DATA_STAT_TABLE and raw rows from ESB_PROCESS_DATA per group, and the
		// outer query adds the two sums.
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		PagingResult<ETLTableStatisticInfo> pagingResult = new PagingResult<ETLTableStatisticInfo>();

		long counts = getTableDataStatisticInfoCounts(tableName, sourceName,
				startTime, endTime);

		pagingResult.setTotalCount(counts);

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT A.TABLE_NAME, ");
		sql.append("A.PROCESS_SROUCE_NAME, ");
		sql.append("A.DATA_WAY, ");
		sql.append("SUM(A.TOTAL_INSERT_ROWS) TOTAL_INSERT_ROWS, ");
		sql.append("SUM(A.TOTAL_UPDATE_ROWS) TOTAL_UPDATE_ROWS, ");
		sql.append("SUM(A.TOTAL_DELETE_ROWS) TOTAL_DELETE_ROWS ");
		sql.append("FROM ");
		sql.append("(SELECT S.TABLE_NAME, ");
		sql.append("S.PROCESS_SROUCE_NAME, ");
		sql.append("S.DATA_WAY, ");
		sql.append("SUM(TOTAL_INSERT_ROWS) TOTAL_INSERT_ROWS, ");
		sql.append("SUM(TOTAL_UPDATE_ROWS) TOTAL_UPDATE_ROWS, ");
		sql.append("SUM(TOTAL_DELETE_ROWS) TOTAL_DELETE_ROWS ");
		sql.append("FROM ESB_DATA_STAT_TABLE S ");
		sql.append("WHERE S.STAT_TIME>? ");
		sql.append("AND S.STAT_TIME<? ");
		sql.append("GROUP BY S.TABLE_NAME, ");
		sql.append("S.PROCESS_SROUCE_NAME, ");
		sql.append("S.DATA_WAY ");
		sql.append("UNION ALL SELECT T.TABLE_NAME, ");
		sql.append("T.PROCESS_SROUCE_NAME, ");
		sql.append("T.DATA_WAY, ");
		sql.append("SUM(INSERT_ROWS) TOTAL_INSERT_ROWS, ");
		sql.append("SUM(UPDATE_ROWS) TOTAL_UPDATE_ROWS, ");
		sql.append("SUM(DELETE_ROWS) TOTAL_DELETE_ROWS ");
		sql.append("FROM ESB_PROCESS_DATA T ");
		sql.append("WHERE T.RUN_TIME>? ");
		sql.append("AND T.RUN_TIME<? ");
		sql.append("GROUP BY T.TABLE_NAME, ");
		sql.append("T.PROCESS_SROUCE_NAME, ");
		sql.append("T.DATA_WAY ) A ");
		sql.append("GROUP BY A.TABLE_NAME, ");
		sql.append("A.PROCESS_SROUCE_NAME, ");
		sql.append("A.DATA_WAY ");

		StringBuffer app = new StringBuffer();
		if (!StringUtil.isNullOrEmpty(tableName)) {
			app.append(" UPPER(TABLE_NAME) LIKE ? AND ");
		}

		if (!StringUtil.isNullOrEmpty(sourceName)) {
			app.append(" UPPER(PROCESS_SROUCE_NAME) LIKE ? AND ");
		}

		// The same filter text goes right after both WHEREs, and the second position is searched
		// again after the first insert, so both blocks get it. With tableName "ab" the first block
		// starts "WHERE  UPPER(TABLE_NAME) LIKE ? AND S.STAT_TIME>?"; with no filters the inserts
		// change nothing.
		sql.insert(sql.indexOf("WHERE") + 6, app);
		sql.insert(sql.lastIndexOf("WHERE") + 6, app);

		try {
			// Same fallback as in listBusinessStatisticInfos: no recorded statistics end time
			// means the raw window starts at startTime.
			Timestamp lastStatTimeFromDB = getLastStatEndTime();
			Timestamp lastStatEndTime = null;
			List<ETLTableStatisticInfo> statisticInfos = new ArrayList<ETLTableStatisticInfo>();
			if (lastStatTimeFromDB != null) {
				lastStatEndTime = lastStatTimeFromDB;
			} else {
				lastStatEndTime = startTime;
			}

			dbtype = DataSourceUtil.getSysDBType();
			conn = DataSourceUtil.getSysConnection();
			// Rows are sorted ascending by TABLE_NAME before the page is cut.
			sql = new StringBuffer(parsePageSQLString(
					sql.toString(), currentpage, pagesize, SortOrder.ASC,
					"TABLE_NAME"));
			ps = conn.prepareStatement(sql.toString());

			// With tableName "ab" and no source, the bound values are '%AB%', startTime, endTime,
			// '%AB%', lastStatEndTime, endTime. STAT_TIME thus gets startTime to endTime and
			// RUN_TIME gets lastStatEndTime to endTime.
			LoadTemplateSqlConfig.setPageSqlStatement(dbtype, ps,
					getObjectsWithFuzzy(startTime, lastStatEndTime, endTime,
							tableName, sourceName));

			rs = ps.executeQuery();
			while (rs.next()) {
				ETLTableStatisticInfo dataProcessTableStatisticInfo = new ETLTableStatisticInfo();
				dataProcessTableStatisticInfo.setTableName(rs
						.getString("TABLE_NAME"));
				dataProcessTableStatisticInfo.setProcessSourceName(rs
						.getString("PROCESS_SROUCE_NAME"));
				dataProcessTableStatisticInfo.setDataWay(rs
						.getString("DATA_WAY"));
				dataProcessTableStatisticInfo.setDeleteCount(rs
						.getInt("TOTAL_DELETE_ROWS"));
				dataProcessTableStatisticInfo.setInsertCount(rs
						.getInt("TOTAL_INSERT_ROWS"));
				dataProcessTableStatisticInfo.setUpdateCount(rs
						.getInt("TOTAL_UPDATE_ROWS"));
				statisticInfos.add(dataProcessTableStatisticInfo);
			}
			pagingResult.setResult(statisticInfos);

		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.MONITOR, "listTableDataStatisticInfos error while executing sql:" + sql.toString(), e);
		} catch (ESBException e) {
			throw new ESBException(ExceptionCode.MONITOR, "listTableDataStatisticInfos error while get db connection.", e);
		}finally {
			JDBCUtil.close(rs, ps, conn);
		}

		return pagingResult;
	}

	/**
	 * 根据条件列出表数据精细的数据
	 * 
	 * 
	 * @param currentpage
	 *            当前页
	 * @param pagesize
	 *            每页显示数量
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @param tableName
	 *            表名
	 * @param sourceName
	 *            来源进程名
	 * @param dataWay
	 *            流入流出方式
	 * @return 表精细数据集合
	 * @throws ESBException
	 */
	public PagingResult<ETLTableDataLogInfo> listTableDataInfosWithExactly(
			int currentpage, int pagesize, Timestamp startTime,
			Timestamp endTime, String tableName, String sourceName,
			String dataWay) throws ESBException {

		// Rows are grouped per instance, table, source process and direction, use exact matches
		// for the optional filters, and are paged newest START_TIME first. The instance END_TIME
		// must fall strictly inside the window.
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		long counts = getTableDataInfosWithExactlyCounts(startTime, endTime,
				tableName, sourceName, dataWay);

		StringBuffer sql = new StringBuffer(
				"SELECT B.I_ID,B.TABLE_NAME,B.PROCESS_SROUCE_NAME,A.START_TIME,A.END_TIME,"
						+ "B.DATA_WAY,SUM(INSERT_ROWS)  INSERT_ROWS,SUM(UPDATE_ROWS)  UPDATE_ROWS,"
						+ "SUM(DELETE_ROWS)  DELETE_ROWS FROM "
						+ "ESB_MF_INFORMATION A,ESB_PROCESS_DATA B WHERE A.I_ID=B.I_ID  AND  "
						+ "A.END_TIME>? AND A.END_TIME<?  "
						+ " GROUP BY B.I_ID,B.TABLE_NAME,B.PROCESS_SROUCE_NAME,B.DATA_WAY,A.START_TIME,A.END_TIME");

		// Each filter goes right after the last placeholder, so the filters follow the order
		// tableName, sourceName, dataWay, which is also the bind order. For example, tableName and
		// dataWay give "A.END_TIME<? AND B.TABLE_NAME = ? AND B.DATA_WAY = ?" before GROUP BY,
		// bound as startTime, endTime, tableName, dataWay.
		if (!StringUtil.isNullOrEmpty(tableName)) {
			sql.insert(sql.lastIndexOf("?") + 2,
					" AND  B.TABLE_NAME = ? ");
		}
		if (!StringUtil.isNullOrEmpty(sourceName)) {
			sql.insert(sql.lastIndexOf("?") + 2,
					" AND  B.PROCESS_SROUCE_NAME = ? ");
		}
		if (!StringUtil.isNullOrEmpty(dataWay)) {
			sql.insert(sql.lastIndexOf("?") + 2,
					" AND  B.DATA_WAY = ? ");
		}
		PagingResult<ETLTableDataLogInfo> pagingResult = new PagingResult<ETLTableDataLogInfo>();
		pagingResult.setTotalCount(counts);
		try {
			dbtype = DataSourceUtil.getSysDBType();
			conn = DataSourceUtil.getSysConnection();
			sql = new StringBuffer(parsePageSQLString(
					sql.toString(), currentpage, pagesize, SortOrder.DESC,
					"START_TIME"));
			ps = conn.prepareStatement(sql.toString());

			LoadTemplateSqlConfig.setPageSqlStatement(dbtype, ps,
					getObjectsWithExactly(startTime, endTime, tableName,
							sourceName, dataWay));

			rs = ps.executeQuery();
			List<ETLTableDataLogInfo> tableInfos = new ArrayList<ETLTableDataLogInfo>();
			while (rs.next()) {
				ETLTableDataLogInfo tableInfo = new ETLTableDataLogInfo();
				tableInfo.setStartTime(rs.getTimestamp("START_TIME"));
				tableInfo.setEndTime(rs.getTimestamp("END_TIME"));
				tableInfo.setName(rs.getString("TABLE_NAME"));
				tableInfo.setSourceName(rs.getString("PROCESS_SROUCE_NAME"));
				// Only the exact value "IN" is shown as 流入; every other value is shown as 流出.
				tableInfo.setWay((rs.getString("DATA_WAY")).equals("IN") ? "流入"
						: "流出");
				tableInfo.setInsertoperation(rs.getInt("INSERT_ROWS"));
				tableInfo.setUpdateoperation(rs.getInt("UPDATE_ROWS"));
				tableInfo.setDeleteoperation(rs.getInt("DELETE_ROWS"));
				tableInfos.add(tableInfo);
			}
			pagingResult.setResult(tableInfos);

		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.MONITOR, "listTableDataInfosWithExactly error while executing sql:" + sql.toString(), e);
		} catch (ESBException e) {
			throw new ESBException(ExceptionCode.MONITOR, "listTableDataInfosWithExactly error while get db connection.", e);
		}finally {
			JDBCUtil.close(rs, ps, conn);
		}

		return pagingResult;
	}

	public long getTableDataInfosWithExactlyCounts(Timestamp startTime,
			Timestamp endTime, String tableName, String sourceName,
			String dataWay) throws ESBException {
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		// Wraps the listing's grouped query in COUNT(*), so the total is the number of groups the
		// listing pages through.
		StringBuffer sql = new StringBuffer(
				"SELECT COUNT(*) TOTALCOUNT "
						+ "FROM (SELECT B.I_ID "
						+ "FROM ESB_MF_INFORMATION A,ESB_PROCESS_DATA B WHERE A.I_ID=B.I_ID  AND  "
						+ "A.END_TIME>? AND A.END_TIME<?  "
						+ " GROUP BY B.I_ID,B.TABLE_NAME,B.PROCESS_SROUCE_NAME,B.DATA_WAY,A.START_TIME,A.END_TIME) C");

		if (!StringUtil.isNullOrEmpty(tableName)) {
			// This uses the same insertion rule as the listing query, so each filter goes in
			// before the GROUP BY of the inner query.
			sql.insert(sql.lastIndexOf("?") + 2,
					" AND  B.TABLE_NAME = ? ");
		}
		if (!StringUtil.isNullOrEmpty(sourceName)) {
			sql.insert(sql.lastIndexOf("?") + 2,
					" AND  B.PROCESS_SROUCE_NAME = ? ");
		}
		if (!StringUtil.isNullOrEmpty(dataWay)) {
			sql.insert(sql.lastIndexOf("?") + 2,
					" AND  B.DATA_WAY = ? ");
		}
		try {
			conn = DataSourceUtil.getSysConnection();
			ps = conn.prepareStatement(sql.toString());
			setStatementWithExactly(startTime, endTime, tableName, sourceName,
					dataWay, ps);
			rs = ps.executeQuery();
			// A missing result row gives 0.
			if (rs.next()) {
				long counts = rs.getLong("TOTALCOUNT");
				return counts;
			}
			return 0;
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.MONITOR, "getTableDataInfosWithExactlyCounts error while executing sql:" + sql.toString(), e);
		} catch (ESBException e) {
			throw new ESBException(ExceptionCode.MONITOR, "getTableDataInfosWithExactlyCounts error while get db connection.", e);
		}finally {
			JDBCUtil.close(rs, ps, conn);
		}
	}

	public long getBusinessStatisticInfoCounts(String pid,
			Timestamp startTime, Timestamp lastStatEndTime, Timestamp endTime)
			throws ESBException {
		// Counts distinct P_IDs by reading every P_ID row into a set rather than counting in SQL.
		// It uses the same base statement and filter splicing as listBusinessStatisticInfos.
		Set<String> result = new HashSet<String>();
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		StringBuffer sql = new StringBuffer(
				SQLConstants.ETL_BUSINESS_STATISTIC_GET_PID_SQL);

		try {
			dbtype = DataSourceUtil.getSysDBType();
			if (!StringUtil.isNullOrEmpty(pid)) {
				sql.insert(sql.indexOf("WHERE") + 6,
						"  UPPER(P_ID) LIKE ? AND  ");
				sql.insert(sql.lastIndexOf("WHERE") + 6,
						"  UPPER(P_ID) LIKE ? AND  ");
			}
			conn = DataSourceUtil.getSysConnection();
			ps = conn.prepareStatement(sql.toString());
			// Bound directly, without paging, as '%PID%', startTime, endTime, '%PID%',
			// lastStatEndTime, endTime, with the patterns only for a non-empty pid.
			setStatementWithFuzzy(startTime, lastStatEndTime, endTime,
					pid, null, ps);
			rs = ps.executeQuery();
			while (rs.next()) {
				result.add(rs.getString("P_ID"));
			}
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.MONITOR, "getBusinessStatisticInfoCounts error while executing sql:" + sql.toString(), e);
		} catch (ESBException e) {
			throw new ESBException(ExceptionCode.MONITOR, "getBusinessStatisticInfoCounts error while get db connection.", e);
		}finally {
			JDBCUtil.close(rs, ps, conn);
		}
		return result.size();
	}

	public long getBusinessDataInfoWithExactlyCounts(Timestamp startTime,
			Timestamp endTime, String pid) throws ESBException {
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		// The pid placeholder is added only for a non-empty pid, since
		// setStatementWithExactly binds the third one only for a non-empty value.
		StringBuffer sql = new StringBuffer(
				"SELECT COUNT(DISTINCT(A.I_ID)) TOTALCOUNT "
						+ "FROM ESB_PROCESS_DATA A "
						+ "WHERE  A.RUN_TIME>? "
						+ "AND A.RUN_TIME<? ");
		if (!StringUtil.isNullOrEmpty(pid)) {
			sql.append("AND A.P_ID = ?");
		}

		try {
			conn = DataSourceUtil.getSysConnection();
			ps = conn.prepareStatement(sql.toString());
			setStatementWithExactly(startTime, endTime, pid, null, null, ps);
			rs = ps.executeQuery();
			// Counts distinct I_IDs in ESB_PROCESS_DATA whose RUN_TIME lies strictly inside the
			// window; pid is an exact match here, and no row gives 0.
			if (rs.next()) {
				long counts = rs.getLong("TOTALCOUNT");
				return counts;
			}
			return 0;
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.MONITOR, "getBusinessDataInfoWithExactlyCounts error while executing sql:" + sql.toString(), e);
		} catch (ESBException e) {
			throw new ESBException(ExceptionCode.MONITOR, "getBusinessDataInfoWithExactlyCounts error while get db connection.", e);
		}finally {
			JDBCUtil.close(rs, ps, conn);
		}
	}

	public long getTableDataStatisticInfoCounts(String tableName,
			String sourceName, Timestamp startTime, Timestamp endTime)
			throws ESBException {
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		long total = 0;

		// Looks up the last statistics end time itself, so the count uses the same raw-data window
		// as listTableDataStatisticInfos.
		Timestamp lastStatTimeFromDB = getLastStatEndTime();
		Timestamp lastStatEndTime = null;

		if (lastStatTimeFromDB != null) {
			lastStatEndTime = lastStatTimeFromDB;
		} else {
			lastStatEndTime = startTime;
		}

		StringBuffer sql = new StringBuffer(
				SQLConstants.ETL_TABLE_STATISTIC_COUNT_SQL);

		StringBuffer app = new StringBuffer();
		if (!StringUtil.isNullOrEmpty(tableName)) {
			app.append(" UPPER(TABLE_NAME) LIKE ? AND ");
		}

		if (!StringUtil.isNullOrEmpty(sourceName)) {
			app.append(" UPPER(PROCESS_SROUCE_NAME) LIKE ? AND ");
		}

		// Filter text goes after the first and the last WHERE of the count constant, as in the
		// listing query, so setStatementWithFuzzy binds the patterns twice.
		sql.insert(sql.indexOf("WHERE") + 6, app);
		sql.insert(sql.lastIndexOf("WHERE") + 6, app);
		try {
			conn = DataSourceUtil.getSysConnection();
			ps = conn.prepareStatement(sql.toString());
			setStatementWithFuzzy(startTime, lastStatEndTime, endTime,
					tableName, sourceName, ps);
			rs = ps.executeQuery();
			if (rs.next()) {
				// TOTAL is read as a string and parsed, and no row leaves 0. A SQL NULL would make
				// Long.parseLong throw NumberFormatException, which is not wrapped in
				// ESBException.
				total = Long.parseLong(rs.getString("TOTAL"));
			}
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.MONITOR, "getTableDataStatisticInfoCounts error while executing sql:" + sql.toString(), e);
		} catch (ESBException e) {
			throw new ESBException(ExceptionCode.MONITOR, "getTableDataStatisticInfoCounts error while get db connection.", e);
		}finally {
			JDBCUtil.close(rs, ps, conn);
		}

		return total;
	}

	private void setStatementWithExactly(Timestamp startTime,
			Timestamp endTime, String name, String sourceName, String dataWay,
			PreparedStatement ps) throws SQLException {
		// startTime goes to position 1 and endTime to 2. Each non-empty value of name, sourceName
		// and dataWay then takes the next position, e.g. name "T1", no source and dataWay "OUT"
		// bind 3 = "T1" and 4 = "OUT".
		ps.setTimestamp(1, startTime);
		ps.setTimestamp(2, endTime);
		int i = 3;
		if (!StringUtil.isNullOrEmpty(name)) {
			ps.setString(i++, name);
		}
		if (!StringUtil.isNullOrEmpty(sourceName)) {
			ps.setString(i++, sourceName);
		}
		if (!StringUtil.isNullOrEmpty(dataWay)) {
			ps.setString(i++, dataWay);
		}
	}

	private void setStatementWithFuzzy(Timestamp startTime,
			Timestamp lastStatEndTime, Timestamp endTime, String name,
			String sourceName, PreparedStatement ps) throws SQLException {
		// Values are uppercased and wrapped in % to match UPPER(column) LIKE ?, and each appears
		// twice because the filter was added to both WHERE blocks. Example: name "ab" alone gives
		// 1 '%AB%', 2 startTime, 3 endTime, 4 '%AB%', 5 lastStatEndTime, 6 endTime.
		int i = 1;
		if (!StringUtil.isNullOrEmpty(name)) {
			ps.setString(i++, "%" + name.toUpperCase() + "%");
		}
		if (!StringUtil.isNullOrEmpty(sourceName)) {
			ps.setString(i++, "%" + sourceName.toUpperCase() + "%");
		}
		ps.setTimestamp(i++, startTime);
		ps.setTimestamp(i++, endTime);
		if (!StringUtil.isNullOrEmpty(name)) {
			ps.setString(i++, "%" + name.toUpperCase() + "%");
		}
		if (!StringUtil.isNullOrEmpty(sourceName)) {
			ps.setString(i++, "%" + sourceName.toUpperCase() + "%");
		}
		ps.setTimestamp(i++, lastStatEndTime);
		ps.setTimestamp(i++, endTime);
	}

	private Object[] getObjectsWithExactly(Timestamp startTime,
			Timestamp endTime, String name, String sourceName, String dataWay) {
		// Holds the same values in the same order as setStatementWithExactly, returned as an array
		// for LoadTemplateSqlConfig.setPageSqlStatement to bind on the paged statement.
		List<Object> objects = new ArrayList<Object>();
		objects.add(startTime);
		objects.add(endTime);
		if (!StringUtil.isNullOrEmpty(name)) {
			objects.add(name);
		}
		if (!StringUtil.isNullOrEmpty(sourceName)) {
			objects.add(sourceName);
		}
		if (!StringUtil.isNullOrEmpty(dataWay)) {
			objects.add(dataWay);
		}
		return objects.toArray();
	}

	private Object[] getObjectsWithFuzzy(Timestamp startTime,
			Timestamp lastStatEndTime, Timestamp endTime, String name,
			String sourceName) {
		// Holds the same values in the same order as setStatementWithFuzzy, returned as an array
		// for the paged statement.
		List<Object> objects = new ArrayList<Object>();
		if (!StringUtil.isNullOrEmpty(name)) {
			objects.add("%" + name.toUpperCase() + "%");
		}
		if (!StringUtil.isNullOrEmpty(sourceName)) {
			objects.add("%" + sourceName.toUpperCase() + "%");
		}
		objects.add(startTime);
		objects.add(endTime);
		if (!StringUtil.isNullOrEmpty(name)) {
			objects.add("%" + name.toUpperCase() + "%");
		}
		if (!StringUtil.isNullOrEmpty(sourceName)) {
			objects.add("%" + sourceName.toUpperCase() + "%");
		}
		objects.add(lastStatEndTime);
		objects.add(endTime);
		return objects.toArray();
	}

	private String parsePageSQLString(String sql, int currentpage,
			int pagesize, SortOrder order, String sortfile) {
		// Wraps the SQL in the paging form for the current dbtype, sorted by the single given
		// column, so dbtype must already be set by the caller.
		return LoadTemplateSqlConfig.parsePageSQLStringByDBType(sql,
				currentpage, pagesize, dbtype, order, new String[] { sortfile });
	}
}
