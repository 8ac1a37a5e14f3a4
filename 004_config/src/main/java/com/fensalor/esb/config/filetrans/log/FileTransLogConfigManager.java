/*
 * Answers file-transfer log queries against the system database's transport table and builds
 * per-pool statistics. Log listing and log counting share execQuery, which builds a WHERE clause
 * from the optional filters with a matching placeholder list, then either pages a SELECT * ordered
 * by START_TIME descending or runs a COUNT, and passes the ResultSet to a wrapper. Pool statistics
 * take the pool names from the file pool manager, local ones first and then remote ones, each
 * sorted. They cut one page from that list and fill its per-status counts with a single grouped
 * query. Totals are counted separately from the page.
 */
package com.fensalor.esb.config.filetrans.log;

import com.fensalor.esb.base.common.wrapper.ResultSetWrapper;
import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.constant.MQFileTransConstant;
import com.fensalor.esb.base.constant.SQLConstants;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.mq.IAMQFilePoolManager;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.filetrans.log.IFileTransLogConfigManager;
import com.fensalor.esb.base.resource.filetrans.log.model.EDAFileTransport;
import com.fensalor.esb.base.resource.filetrans.log.model.FileTransStatisticInfo;
import com.fensalor.esb.base.resource.trigger.template.LoadTemplateSqlConfig;
import com.fensalor.esb.base.resource.trigger.template.SortOrder;
import com.fensalor.esb.base.resource.ws.model.PagingResult;
import com.fensalor.esb.base.util.MQUtil;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.db.jdbc.datasource.DataSourceUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.logging.Logger;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileTransLogConfigManager implements IFileTransLogConfigManager {

	private static final Logger logger = Logger.getLogger(FileTransLogConfigManager.class.getName());

	@Override
	public long getAMQFileTransLogInfoCounts(final MQFileTransConstant.AMQTransFileStatus status, final String nodeName,
			final String fileName, final String poolName, final Timestamp startTime, final Timestamp endTime)
					throws ESBException {

		long countNum = 0;
		try {
			// Page arguments are 0 because isCount skips paging; COUNT always returns one row, so
			// the wrapper calls next() without checking it and boxes the int COUNTNUM into a Long.
			Long countNumOB = this.execQuery(status, nodeName, fileName, poolName, 0, 0, startTime, endTime,
					new ResultSetWrapper<Long>() {
						@Override
						public Long convert(ResultSet rs) throws SQLException {
							rs.next();
							return new Long(rs.getInt("COUNTNUM"));
						}
			}, true);
			countNum = (countNumOB != null) ? countNumOB.longValue() : 0L;
		} catch (ESBException e) {
			throw new ESBException(ExceptionCode.BASE_FILE_TRANSFER_LOG,
					"getAMQFileTransLogInfoCounts error while get db connection", e);
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.BASE_FILE_TRANSFER_LOG,
					"getAMQFileTransLogInfoCounts error while executing sql", e);
		}
		return countNum;
	}

	@Override
	public PagingResult<EDAFileTransport> getAMQFileTransLogInfo(final MQFileTransConstant.AMQTransFileStatus status,
			final String nodeName, final String fileName, final String poolName, int currentpage, int pagesize,
			final Timestamp startTime, final Timestamp endTime) throws ESBException {

		PagingResult<EDAFileTransport> pr = new PagingResult<EDAFileTransport>();
		List<EDAFileTransport> rsList = null;
		try {
			// Fetches the page rows first, then runs a second query with the same filters to get
			// the total across all pages.
			rsList = this.execQuery(status, nodeName, fileName, poolName, currentpage, pagesize, startTime, endTime,
					new FileTransWrapper(), false);
			pr.setResult(rsList);
			long totalCount = this.getAMQFileTransLogInfoCounts(status, nodeName, fileName, poolName, startTime,
					endTime);
			pr.setTotalCount(totalCount);
		} catch (ESBException e) {
			FileTransLogConfigManager.logger.error("getAMQFileTransLogInfo error while get db connection", e);
			throw new ESBException(ExceptionCode.BASE_FILE_TRANSFER_LOG,
					"getAMQFileTransLogInfo error while get db connection", e);
		} catch (SQLException e) {
			FileTransLogConfigManager.logger.error("getAMQFileTransLogInfo error while executing sql", e);
			throw new ESBException(ExceptionCode.BASE_FILE_TRANSFER_LOG,
					"getAMQFileTransLogInfo error while executing sql", e);
		}
		return pr;
	}

	private <T> T execQuery(MQFileTransConstant.AMQTransFileStatus status, String nodeName, String fileName,
			String poolName, int currentpage, int pagesize, Timestamp startTime, Timestamp endTime,
			ResultSetWrapper<T> wrapper, boolean isCount) throws ESBException, SQLException {

		// With no node given, results are limited to this router's own node; the node filter is
		// dropped only if the router name is itself empty.
		if (StringUtil.isNullOrEmpty(nodeName)) {
			nodeName = MQUtil.getRouterName();
		}
		DBType dbtype = null;
		Connection conn = null;
		PreparedStatement pstmt = null;

		ResultSet rs = null;
		try {
			// The database type picks the dialect used to wrap the query for paging.
			dbtype = DataSourceUtil.getSysDBType();
			conn = DataSourceUtil.getSysConnection();
			// Values must be added in the same order as their "?" are appended, because they are
			// bound by position.
			List<Object> placeHolderList = new ArrayList<Object>();
			StringBuilder sqlBuffer = new StringBuilder();
			if (isCount) {
				sqlBuffer.append("SELECT COUNT(ID) AS COUNTNUM FROM ")
				.append(SQLConstants.TABLE_NAME_EDA_FILE_TRANSPORT);
				// "1=1" lets every optional filter below start with AND, whichever of them are
				// present.
				sqlBuffer.append(" where 1=1");
			} else {
				sqlBuffer.append("SELECT * FROM ").append(SQLConstants.TABLE_NAME_EDA_FILE_TRANSPORT);
				sqlBuffer.append(" where 1=1");
			}

			if (status != null) {
				sqlBuffer.append(" AND FILE_STATUS=?");
				placeHolderList.add(status.getDescription());
			}

			if (!StringUtil.isNullOrEmpty(nodeName)) {
				sqlBuffer.append(" AND NODE_NAME = ?");
				placeHolderList.add(nodeName);
			}

			if (!StringUtil.isNullOrEmpty(fileName)) {
				sqlBuffer.append(" AND FILE_NAME LIKE ?");
				// Substring match: fileName "rep" becomes "%rep%" and matches "daily_report.txt".
				placeHolderList.add("%" + fileName + "%");
			}

			if (!StringUtil.isNullOrEmpty(poolName)) {
				sqlBuffer.append(" AND POOL_NAME = ?");
				placeHolderList.add(poolName);
			}

			if (startTime != null) {
				sqlBuffer.append(" AND START_TIME >= ?");
				placeHolderList.add(startTime);
			}

			// Both bounds test START_TIME and are inclusive, so endTime limits when a transfer
			// began, not when it ended.
			if (endTime != null) {
				sqlBuffer.append(" AND START_TIME <= ?");
				placeHolderList.add(endTime);
			}

			if (!isCount) {
				// Wraps the filtered query for the page and sorts it by START_TIME newest first;
				// the helper below binds the collected filter values to the wrapped statement.
				String exeSql = LoadTemplateSqlConfig.parsePageSQLStringByDBType(sqlBuffer.toString(), currentpage,
						pagesize, dbtype, SortOrder.DESC, new String[] { "START_TIME" });

				sqlBuffer.setLength(0);
				sqlBuffer.append(exeSql);
				pstmt = conn.prepareStatement(sqlBuffer.toString());
				LoadTemplateSqlConfig.setPageSqlStatement(dbtype, pstmt, placeHolderList.toArray());
			} else {
				pstmt = conn.prepareStatement(sqlBuffer.toString());
				// JDBC parameters are 1-based, hence i + 1.
				for (int i = 0; i < placeHolderList.size(); i++) {
					pstmt.setObject(i + 1, placeHolderList.get(i));
				}
			}

			rs = pstmt.executeQuery();
			// The wrapper must read everything it needs here, because the finally block closes the
			// result set before the caller sees the value.
			return wrapper.convert(rs);
		} finally {
			JDBCUtil.close(rs, pstmt, conn);
		}

	}

	/**
	 * Returns null if reaching the AMQ server fails with IOException; the error is logged and
	 * callers treat null as "no pools".
	 */
	private IAMQFilePoolManager getIAMQFilePoolManager() {
		IAMQFilePoolManager manager = null;
		try {
			manager = InterfaceManager.getDefault().getAMQServer().getAMQFilePoolManager();
		} catch (IOException e) {
			logger.error("", e);
		}
		return manager;
	}

	@Override
	public PagingResult<FileTransStatisticInfo> getAMQFileTransStatisticInfo(String poolName, int currentpage,
			int pagesize) throws ESBException {

		IAMQFilePoolManager manager = this.getIAMQFilePoolManager();
		if (manager == null) {
			// Without a pool manager there is nothing to list, so the result is returned empty.
			return new PagingResult<FileTransStatisticInfo>();
		}
		PagingResult<FileTransStatisticInfo> pr = new PagingResult<FileTransStatisticInfo>();
		List<String> allLocalPools = manager.getAllLocalPoolName();
		List<String> allRemotePools = manager.getAllRemotePoolName();

		List<String> lPools = new ArrayList<String>();
		List<String> rPools = new ArrayList<String>();
		// An empty filter keeps every pool; otherwise a case-sensitive substring match is applied,
		// the same rule getAMQFileTransStatisticInfoCounts uses, so page contents and total agree.
		if (StringUtil.isNullOrEmpty(poolName)) {
			lPools.addAll(allLocalPools);
			rPools.addAll(allRemotePools);
		} else {
			for (String lp : allLocalPools) {
				if (lp.contains(poolName))
					lPools.add(lp);
			}

			for (String rp : allRemotePools) {
				if (rp.contains(poolName))
					rPools.add(rp);
			}
		}

		// Sorting gives every call the same order, so consecutive pages neither overlap nor skip
		// pools.
		Collections.sort(lPools);
		Collections.sort(rPools);
		if (lPools.isEmpty() && rPools.isEmpty())
			return pr;

		List<FileTransStatisticInfo> infos = new ArrayList<FileTransStatisticInfo>();
		// currentpage is zero-based over the local pools followed by the remote ones: with 3 local
		// and 5 remote pools, page 0 of size 5 takes indices 0 to 2 from the local list and 3 to 4
		// as remote entries 0 and 1; the loop stops at the first index past both lists.
		for (int i = (currentpage * pagesize); i < ((currentpage + 1) * pagesize); i++) {
			FileTransStatisticInfo info = new FileTransStatisticInfo();
			if (i < lPools.size()) {
				info.setPoolName(lPools.get(i));
				info.setPoolType(FileTransStatisticInfo.FilePoolType.LOCAL_POOL);
				infos.add(info);
			} else if (i < lPools.size() + rPools.size()) {
				info.setPoolName(rPools.get(i - lPools.size()));
				info.setPoolType(FileTransStatisticInfo.FilePoolType.REMOTE_POOL);
				infos.add(info);
			} else {
				break;
			}
		}

		try {
			// Counts are written into the same info objects; the total is then recomputed from the
			// pool manager with the same filter.
			infos = this.queryStatisticInfos(infos);
			pr.setResult(infos);
			long totalCount = this.getAMQFileTransStatisticInfoCounts(poolName);
			pr.setTotalCount(totalCount);
		} catch (Exception e) {
			// Any failure here, including an ESBException, is rewrapped with the file-transfer log
			// code.
			throw new ESBException(ExceptionCode.BASE_FILE_TRANSFER_LOG, "query pools statitsitc info fail", e);
		}
		return pr;
	}

	private List<FileTransStatisticInfo> queryStatisticInfos(List<FileTransStatisticInfo> infos) throws ESBException {
		// Returning early means no query with an empty IN () list is ever built.
		if (infos.isEmpty()) {
			return infos;
		}

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = DataSourceUtil.getSysConnection();
			// Returns one row per pool that has log rows on this node; COUNT ignores the NULLs
			// from CASE, so each column counts only rows in that status.
			String sql = "SELECT POOL_NAME, "
					+ "COUNT(CASE WHEN FILE_STATUS = 'SENDING' THEN 1 ELSE NULL END) SENDING, "
					+ "COUNT(CASE WHEN FILE_STATUS = 'SEND_SUCCESS' THEN 1 ELSE NULL END) SEND_SUCCESS, "
					+ "COUNT(CASE WHEN FILE_STATUS = 'SEND_FAIL' THEN 1 ELSE NULL END) SEND_FAIL, "
					+ "COUNT(CASE WHEN FILE_STATUS = 'RECEIVING' THEN 1 ELSE NULL END) RECEIVING, "
					+ "COUNT(CASE WHEN FILE_STATUS = 'RECEIVE_SUCCESS' THEN 1 ELSE NULL END) RECEIVE_SUCCESS, "
					+ "COUNT(CASE WHEN FILE_STATUS = 'RECEIVE_FAIL' THEN 1 ELSE NULL END) RECEIVE_FAIL FROM "
					+ SQLConstants.TABLE_NAME_EDA_FILE_TRANSPORT + " WHERE POOL_NAME IN(" + this.getConditionStr(infos)
					+ ") " + "AND NODE_NAME = ? GROUP BY POOL_NAME";

			try {
				stmt = conn.prepareStatement(sql);
				// pool names fill the IN placeholders, the router name the last one
				int index = 1;
				for (FileTransStatisticInfo info : infos) {
					stmt.setString(index++, info.getPoolName());
				}
				stmt.setString(index, MQUtil.getRouterName());
				rs = stmt.executeQuery();
				this.convertPoolStatistic(rs, infos);
			} catch (SQLException e) {
				// The SQL text is put in the message; the bound values are not.
				throw new ESBException(ExceptionCode.BASE_FILE_TRANSFER_LOG, "queryStatisticInfos fail, sql : " + sql,
						e);
			}
		} finally {
			JDBCUtil.close(rs, stmt, conn);
		}
		return infos;
	}

	/**
	 * One placeholder per pool with the trailing comma removed, e.g. 3 pools give "?,?,?".
	 */
	private String getConditionStr(List<FileTransStatisticInfo> infos) {
		if (infos.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < infos.size(); i++) {
			sb.append("?,");
		}
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * Matches each result row to its info by pool name, stopping at the first match; pools with no
	 * log rows get no row, so their counts are never set here.
	 */
	private void convertPoolStatistic(ResultSet rs, List<FileTransStatisticInfo> infos) throws SQLException {
		while (rs.next()) {
			String poolName = rs.getString("POOL_NAME");
			for (FileTransStatisticInfo info : infos) {
				if (poolName.equals(info.getPoolName())) {

					info.setSendingCount(rs.getInt("SENDING"));
					info.setSendSuccessCount(rs.getInt("SEND_SUCCESS"));
					info.setSendFailCount(rs.getInt("SEND_FAIL"));

					info.setRcvingCount(rs.getInt("RECEIVING"));
					info.setRcvSuccessCount(rs.getInt("RECEIVE_SUCCESS"));
					info.setRcvFailCount(rs.getInt("RECEIVE_FAIL"));

					break;
				}
			}
		}
	}

	/**
	 * Counts pools with the same substring rule as the page builder so the paging total lines up;
	 * it is 0 when the pool manager cannot be reached.
	 */
	@Override
	public long getAMQFileTransStatisticInfoCounts(String poolName) throws ESBException {

		IAMQFilePoolManager manager = this.getIAMQFilePoolManager();
		if (manager == null) {
			return 0;
		}
		List<String> allLocalPools = manager.getAllLocalPoolName();
		List<String> allRemotePools = manager.getAllRemotePoolName();

		long count = 0;
		if (StringUtil.isNullOrEmpty(poolName)) {
			count = allLocalPools.size() + allRemotePools.size();
		} else {
			for (String pool : allLocalPools) {
				if (pool.contains(poolName))
					count++;
			}
			for (String pool : allRemotePools) {
				if (pool.contains(poolName))
					count++;
			}
		}
		return count;
	}

}
