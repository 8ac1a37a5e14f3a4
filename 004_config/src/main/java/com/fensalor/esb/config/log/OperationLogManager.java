/*
 * Reads operation log records from the ESB_OPERATION_LOG table in three ways: all rows at once,
 * one page at a time, or filtered by the fields of an OperationLogInfo plus a time window.
 * Filtered queries first go through generateSelectSql, which returns the SQL text and its ordered
 * bind values in one map. Paged queries then wrap that SQL through LoadTemplateSqlConfig and pair
 * the page with a total from getCounts, run on the unpaged SQL. getOperationLogs runs the
 * statement and maps each row to an OperationLogInfo, turning the type columns into enum
 * constants. JDBC failures are wrapped in an ESBException with the CONF_OPERATION_LOG code.
 */
package com.fensalor.esb.config.log;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.log.OperationType;
import com.fensalor.esb.base.log.ResourceType;
import com.fensalor.esb.base.monitor.IOperationLogManager;
import com.fensalor.esb.base.monitor.model.OperationLogInfo;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.datasource.model.DataSourceInfo;
import com.fensalor.esb.base.resource.trigger.template.LoadTemplateSqlConfig;
import com.fensalor.esb.base.resource.trigger.template.SortOrder;
import com.fensalor.esb.base.resource.ws.model.PagingResult;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.db.jdbc.datasource.DataSourceUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.datasource.DataSourceConfigManager;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class OperationLogManager implements IOperationLogManager {

	private static final Logger logger = Logger
			.getLogger(OperationLogManager.class.getName());

	/**
	 * Base query shared by every read; filters are appended to it, and the paging and counting SQL
	 * are built from it.
	 */
	private static String SELECT_ESB_OPERATION_LOG_SQL = "SELECT * FROM ESB_OPERATION_LOG";

	/**
	 * Map keys under which generateSelectSql hands the SQL string and its bind-value list back to
	 * the query methods.
	 */
	private static String SELECT_SQL_KEY = "selectSql";

	private static String PARAMETERS_KEY = "parameters";

	/**
	 * Column label that getCounts reads the total from by name, so the count SQL must expose its
	 * result under this label.
	 */
	private static String COUNTS = "COUNTS";

	@Override
	public List<OperationLogInfo> getOperationLogs() throws ESBException {
		// No filter, no parameters and no paging, so every row of the table is returned.
		return getOperationLogs(SELECT_ESB_OPERATION_LOG_SQL, null, null, false);
	}

	@Override
	public PagingResult<OperationLogInfo> listOperationLogs(int currentPage,
			int pageSize) throws ESBException {
		DBType dbtype = DataSourceUtil.getSysDBType();
		// LOG_ID follows OPERATION_TIME so rows with equal times keep a fixed order across pages,
		// newest first.
		String[] sortField = {"OPERATION_TIME", "LOG_ID"};
		String parsePageSql = LoadTemplateSqlConfig.parsePageSQLStringByDBType(
				SELECT_ESB_OPERATION_LOG_SQL, currentPage, pageSize, dbtype, SortOrder.DESC,
				sortField);
		List<OperationLogInfo> infos = getOperationLogs(parsePageSql, dbtype, null, true);
		// The total is counted on the unpaged SQL so it covers all rows, not just the current
		// page.
		long count = getCounts(SELECT_ESB_OPERATION_LOG_SQL, null);
		PagingResult<OperationLogInfo> result = new PagingResult<OperationLogInfo>();
		result.setResult(infos);
		result.setTotalCount(count);
		return result;
	}

	@Override
	public List<OperationLogInfo> queryOperationLogs(OperationLogInfo info, Timestamp startTime,
			Timestamp endTime) throws ESBException {
		// With a null info the SQL has no WHERE clause and the parameter list is empty.
		Map<String, Object> resultMap = generateSelectSql(info, startTime, endTime);
		String sql = (String) resultMap.get(SELECT_SQL_KEY);
		@SuppressWarnings("unchecked")
		List<Object> parameters = (List<Object>) resultMap.get(PARAMETERS_KEY);
		DBType dbtype = DataSourceUtil.getSysDBType();
		return getOperationLogs(sql, dbtype, parameters, false);
	}

	@Override
	public PagingResult<OperationLogInfo> queryListOperationLogs(OperationLogInfo info,
			Timestamp startTime, Timestamp endTime, int currentPage, int pageSize)
			throws ESBException {
		Map<String, Object> resultMap = generateSelectSql(info, startTime, endTime);
		String sql = (String) resultMap.get(SELECT_SQL_KEY);
		@SuppressWarnings("unchecked")
		List<Object> parameters = (List<Object>) resultMap.get(PARAMETERS_KEY);
		DBType dbtype = DataSourceUtil.getSysDBType();
		String sortField = "OPERATION_TIME";
		String parsePageSql = LoadTemplateSqlConfig.parsePageSQLStringByDBType(
				sql, currentPage, pageSize,	dbtype, SortOrder.DESC,	new String[] { sortField });
		List<OperationLogInfo> infos = getOperationLogs(parsePageSql, dbtype, parameters, true);
		// Counts with the same filter SQL and bind values as the page, so the total matches the
		// filtered set.
		long count = getCounts(sql, parameters);
		PagingResult<OperationLogInfo> result = new PagingResult<OperationLogInfo>();
		result.setResult(infos);
		result.setTotalCount(count);
		return result;
	}

	/**
	 * 根据传来的sql和参数动态获取查询数量
	 */
	private long getCounts(String sql, List<Object> parameters) throws ESBException {
		// Parameters are bound by position in list order, so the count SQL must keep the
		// placeholders of the query it is derived from.
		String parseSQL = LoadTemplateSqlConfig.parseCountSQLString(sql);
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = DataSourceUtil.getSysConnection();
			ps = conn.prepareStatement(parseSQL);
			if (parameters != null) {
				for (int i = 0; i < parameters.size(); i++) {
					ps.setObject(i + 1, parameters.get(i));
				}
			}
			rs = ps.executeQuery();
			// An empty result is reported as a total of 0 rather than an error.
			if (!rs.next()) {
				return 0;
			}
			return rs.getLong(COUNTS);
		} catch (SQLException e) {
			if (logger.isLoggable(Level2.DEBUG)) {
				logger.error("查询操作日志信息总数失败", e);
			}
			throw new ESBException(ExceptionCode.CONF_OPERATION_LOG, e);
		} finally {
			JDBCUtil.close(rs, ps, conn);
		}
	}

	/**
	 * 动态生成查询的sql以及参数
	 */
	private Map<String, Object> generateSelectSql(OperationLogInfo info, Timestamp startTime,
			Timestamp endTime) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		// Conditions are collected in subSql and bind values in parameters, always in the same
		// order, so each placeholder matches its value by position.
		StringBuffer sql = new StringBuffer(SELECT_ESB_OPERATION_LOG_SQL);
		List<Object> parameters = new ArrayList<Object>();
		if (info != null) {
			StringBuffer subSql = new StringBuffer();
			if (info.getOperationTypes() != null && !info.getOperationTypes().isEmpty()) {
				// Several types are joined with OR inside parentheses so the group binds tighter
				// than the AND clauses that follow; a single type needs no parentheses.
				boolean hasMultiTypes = info.getOperationTypes().size() > 1;
				if (hasMultiTypes) {
					subSql.append(" (");
				}
				for (String type : info.getOperationTypes()) {
					// A trailing placeholder means an earlier type was already written, so OR goes
					// before every type after the first.
					if (subSql.toString().endsWith("?")) {
						subSql.append(" OR");
					}
					subSql.append(" OPERATION_TYPE = ?");
					parameters.add(type);
				}
				if (hasMultiTypes) {
					subSql.append(")");
				}
			}
			if (info.getResourceTypes() != null && !info.getResourceTypes().isEmpty()) {
				// Every condition adds at least one bind value, so a non-empty list means an
				// earlier condition exists and AND is needed.
				if (!parameters.isEmpty()) {
					subSql.append(" AND");
				}
				boolean hasMultiTypes = info.getResourceTypes().size() > 1;
				if (hasMultiTypes) {
					subSql.append(" (");
				}
				for (String type : info.getResourceTypes()) {
					if (subSql.toString().endsWith("?")) {
						subSql.append(" OR");
					}
					subSql.append(" RESOURCE_TYPE = ?");
					parameters.add(type);
				}
				if (hasMultiTypes) {
					subSql.append(")");
				}
			}
			if (!StringUtil.isNullOrEmpty(info.getResourceId())) {
				if (!parameters.isEmpty()) {
					subSql.append(" AND");
				}
				subSql.append(" UPPER(RESOURCE_ID) LIKE ?");
				// Column and value are both upper-cased and the value is wrapped in %, making this
				// a case-insensitive substring match; for example "ab" is bound as "%AB%".
				parameters.add("%" + info.getResourceId().toUpperCase() + "%");
			}
			if (!StringUtil.isNullOrEmpty(info.getResourceName())) {
				if (!parameters.isEmpty()) {
					subSql.append(" AND");
				}
				subSql.append(" UPPER(RESOURCE_NAME) LIKE ?");
				parameters.add("%" + info.getResourceName().toUpperCase() + "%");
			}
			if (!StringUtil.isNullOrEmpty(info.getSourceNodeName())) {
				if (!parameters.isEmpty()) {
					subSql.append(" AND");
				}
				subSql.append(" UPPER(SOURCE_NODE_NAME) LIKE ?");
				parameters.add("%" + info.getSourceNodeName().toUpperCase() + "%");
			}
			if (!StringUtil.isNullOrEmpty(info.getUserName())) {
				if (!parameters.isEmpty()) {
					subSql.append(" AND");
				}
				subSql.append(" UPPER(USER_NAME) LIKE ?");
				parameters.add("%" + info.getUserName().toUpperCase() + "%");
			}
			// Time bounds are exclusive, and like the other filters they apply only when info is
			// non-null.
			if (startTime != null) {
				if (!parameters.isEmpty()) {
					subSql.append(" AND");
				}
				subSql.append(" OPERATION_TIME > ?");
				parameters.add(startTime);
			}
			if (endTime != null) {
				if (!parameters.isEmpty()) {
					subSql.append(" AND");
				}
				subSql.append(" OPERATION_TIME < ?");
				parameters.add(endTime);
			}
			// WHERE is added only when some condition was written. For example, operation types A
			// and B plus user name "x" give " WHERE ( OPERATION_TYPE = ? OR OPERATION_TYPE = ?)
			// AND UPPER(USER_NAME) LIKE ?" with bind values [A, B, "%X%"].
			if (!parameters.isEmpty()) {
				sql.append(" WHERE").append(subSql);
			}
		}
		resultMap.put(SELECT_SQL_KEY, sql.toString());
		resultMap.put(PARAMETERS_KEY, parameters);
		return resultMap;
	}

	/**
	 * 根据传来的sql和参数获取对应信息
	 */
	private List<OperationLogInfo> getOperationLogs(String sql, DBType dbtype,
			List<Object> parameters, boolean isParsePage) throws ESBException {
		List<OperationLogInfo> infos = new ArrayList<OperationLogInfo>();
		// Rows are read through the data source configured as esb_db, while getCounts uses the
		// system connection.
		DataSourceInfo dsInfo = DataSourceConfigManager.getInstance()
				.getDataSource("esb_db");
		Connection conn = DataSourceUtil.getConnection(dsInfo);
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(sql);
			if (parameters != null) {
				// Paged SQL gets its bind values through setPageSqlStatement for the given
				// database type; plain SQL binds them by position starting at 1; a null list binds
				// nothing.
				if (isParsePage) {
					if (dbtype != null) {
						LoadTemplateSqlConfig.setPageSqlStatement(dbtype, ps, parameters.toArray());
					}
				} else {
					for (int i = 0; i < parameters.size(); i++) {
						ps.setObject(i + 1, parameters.get(i));
					}
				}
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				OperationLogInfo info = new OperationLogInfo();
				info.setLogId(rs.getInt("LOG_ID"));
				// Type columns hold text that is mapped back to enum constants; empty or unknown
				// text becomes null.
				info.setOperationType(getOperationType(rs.getString("OPERATION_TYPE")));
				info.setResourceType(getResourceType(rs.getString("RESOURCE_TYPE")));
				info.setResourceId(rs.getString("RESOURCE_ID"));
				info.setResourceName(rs.getString("RESOURCE_NAME"));
				info.setUserName(rs.getString("USER_NAME"));
				info.setOperationTime(rs.getTimestamp("OPERATION_TIME"));
				info.setClientAddress(rs.getString("CLIENT_IP"));
				info.setDetail(rs.getString("DETAIL"));
				info.setSourceNodeName(rs.getString("SOURCE_NODE_NAME"));
				infos.add(info);
			}
		} catch (SQLException e) {
			if (logger.isLoggable(Level2.DEBUG)) {
				logger.error("查询操作日志信息失败", e);
			}
			throw new ESBException(ExceptionCode.CONF_OPERATION_LOG, e);
		} finally {
			// Result set, statement and connection are closed here on both success and failure.
			JDBCUtil.close(rs, ps, conn);
		}
		return infos;
	}

	/**
	 * 根据操作名称获取对应的操作类型
	 */
	private OperationType getOperationType(String operationTypeName) {
		if (StringUtil.isNullOrEmpty(operationTypeName)) {
			return null;
		}
		// Compares the stored text with each constant's name ignoring case, so text that differs
		// only in letter case still maps to that constant; with no match, null is returned.
		for (OperationType type : OperationType.values()) {
			if (StringUtils.equalsIgnoreCase(type.name(), operationTypeName)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * 根据资源名称获取对应的资源类型
	 */
	private ResourceType getResourceType(String resourceTypeName) {
		if (StringUtil.isNullOrEmpty(resourceTypeName)) {
			return null;
		}
		// Same case-insensitive name lookup as getOperationType, returning null for empty or
		// unmatched text.
		for (ResourceType type : ResourceType.values()) {
			if (StringUtils.equalsIgnoreCase(type.name(), resourceTypeName)) {
				return type;
			}
		}
		return null;
	}

}
