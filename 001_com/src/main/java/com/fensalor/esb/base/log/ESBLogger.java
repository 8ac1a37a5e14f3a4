/*
 * Writes operation-log rows into the ESB_OPERATION_LOG table of the esb_db data source. log first
 * skips any operation type absent from a comma-separated system property read at class load. It
 * then gathers the user, client address and source node from the current contexts, takes the next
 * LOG_ID as the table maximum plus one, and inserts one row. SQL and ESB exceptions are logged,
 * not rethrown. transformCategoryToResource maps category types to the resource types stored in
 * the log.
 */
package com.fensalor.esb.base.log;

import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.communication.ClientInfo;
import com.fensalor.esb.base.communication.CommContext;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.communication.UserContext;
import com.fensalor.esb.base.communication.UserToken;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.datasource.IDataSourceConfigManager;
import com.fensalor.esb.base.resource.datasource.model.DataSourceInfo;
import com.fensalor.esb.base.usermanager.model.ESBUserToken;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.db.jdbc.datasource.DataSourceUtil;
import com.fensalor.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ESBLogger {
	/**
	 * System property listing the operation types to record, such as "commit,deploy". Entries must
	 * be lowercase with no spaces, because they are matched against the lowercased enum name
	 * without trimming, so " deploy" never matches.
	 */
	private static final String ESB_LOG_OPERATION = "com.fensalor.esb.log.operation";
	private static final Logger logger = Logger.getLogger(ESBLogger.class
			.getName());

	private static final String TABLE_NAME = "ESB_OPERATION_LOG";
	private static final String sql = "insert into " + TABLE_NAME
			+ "(LOG_ID, OPERATION_TYPE, RESOURCE_TYPE, RESOURCE_ID, RESOURCE_NAME, USER_NAME, OPERATION_TIME, CLIENT_IP, DETAIL,SOURCE_NODE_ID,SOURCE_NODE_NAME) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?,?,?)";

	private static final Set<String> OPERATION;

	private static final String USER_NAME = "system";
	static {
		// Runs once at class load, so the property must already be set. If it is absent,
		// getProperty returns null, the split call throws, and class initialization fails.
		String[] array = System.getProperty(ESB_LOG_OPERATION).split(",");
		OPERATION = new HashSet<String>(Arrays.asList(array));
	}

	/**
	 * Synchronized on the class so that, within this JVM, two calls cannot interleave between
	 * reading the maximum LOG_ID and inserting the next one. operationType and type must be
	 * non-null, since toString is called on both.
	 */
	public static synchronized void log(OperationType operationType, String resourceId,
			String resourceName, ResourceType type, String detail) {
		if (!OPERATION.contains(operationType.toString().toLowerCase())) {
			return;
		}
		UserToken userToken = UserContext.getCurrentUserToken();
		// The client address starts empty. It becomes ip:port from the communication context when
		// one is present, and is replaced by the token's ip:port when the user token is an
		// ESBUserToken.
		String clientIp = "";
		ClientInfo clientInfo = CommContext.getCurrentClientInfo();
		if (clientInfo != null) {
			clientIp = clientInfo.getClientIp() + ":"
					+ clientInfo.getClientPort();
		}
		// Without an ESBUserToken, the user column gets the system user name and the source node
		// columns get empty strings rather than NULL.
		String userName = "";
		String sourceNodeId = "";
		String sourceNodeName = "";
		if (userToken instanceof ESBUserToken) {
			ESBUserToken esbUserToken = (ESBUserToken) userToken;
			userName = esbUserToken.getUserName();
			sourceNodeId = esbUserToken.getNodeID();
			sourceNodeName = esbUserToken.getRouterName();
			clientIp = esbUserToken.getIp() + ":" + esbUserToken.getPort();
		} else {
			userName = USER_NAME;
		}
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			IDataSourceConfigManager dataSourceManager = CommInvoker
					.getLocalService(IDataSourceConfigManager.class);
			DataSourceInfo dsInfo = dataSourceManager
					.getDataSource("esb_db");
			conn = DataSourceUtil.getConnection(dsInfo);
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, getMaxLogId(conn));
			stmt.setString(2, operationType.toString());
			stmt.setString(3, type.toString());
			stmt.setString(4, resourceId);
			stmt.setString(5, resourceName);
			stmt.setString(6, userName);
			stmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
			stmt.setString(8, clientIp);
			stmt.setString(9, detail);
			stmt.setString(10, sourceNodeId);
			stmt.setString(11, sourceNodeName);
			stmt.execute();
		} catch (ESBException e) {
			logger.error("获取系统数据源连接失败", e);
		} catch (SQLException e) {
			logger.error(e.getMessage());
		} finally {
			JDBCUtil.close(stmt);
			JDBCUtil.close(conn);
		}
	}

	/**
	 * Returns one more than the largest LOG_ID, so 41 gives 42. On an empty table max returns SQL
	 * NULL, which getInt reads as 0, giving 1. On a query error it returns 0.
	 */
	private static int getMaxLogId(Connection conn) {
		Statement stmt = null;
		ResultSet rs = null;
		int id = 0;
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("select max(LOG_ID) from " + TABLE_NAME);
			if (rs.next()) {
				id = rs.getInt(1) + 1;
			}
		} catch (SQLException e) {
			logger.error(e.getMessage());
		} finally {
			JDBCUtil.close(rs);
			JDBCUtil.close(stmt);
		}
		return id;
	}

	/**
	 * 分类类型转换为资源类型
	 */
	public static ResourceType transformCategoryToResource(
			CategoryType categoryType) throws ESBException {
		// Maps each listed category to the resource type of the same name, except MESSAGEFLOW,
		// which becomes PROCESS. Any other category throws ESBException with BASE_CATEGORY.
		// NOSQLDS and OPCADAPTER are never produced here.
		switch (categoryType) {
		case MESSAGEFLOW:
			return ResourceType.PROCESS;
		case WS:
			return ResourceType.WS;
		case DATASOURCE:
			return ResourceType.DATASOURCE;
		case CDC:
			return ResourceType.CDC;
		case FLASHBACK:
			return ResourceType.FLASHBACK;
		case MESSAGESET:
			return ResourceType.MESSAGESET;
		case SCHEMAS:
			return ResourceType.SCHEMAS;
		case CSV:
			return ResourceType.CSV;
		case EDI:
			return ResourceType.EDI;
		case FIXLENGTH:
			return ResourceType.FIXLENGTH;
		case WSDL:
			return ResourceType.WSDL;
		case OTHER_RESOURCES:
			return ResourceType.OTHER_RESOURCES;
		case CERTIFICATE:
			return ResourceType.CERTIFICATE;
		case SOCKETPROXY_CLIENT:
			return ResourceType.SOCKETPROXY_CLIENT;
		case SOCKETPROXY_SERVER:
			return ResourceType.SOCKETPROXY_SERVER;
		case TRIGGER:
			return ResourceType.TRIGGER;
		case CLIENT_KEYSTORE:
			return ResourceType.CLIENT_KEYSTORE;
		case CLIENT_TRUSTLIST:
			return ResourceType.CLIENT_TRUSTLIST;
		case SERVER_KEYSTORE:
			return ResourceType.SERVER_KEYSTORE;
		case SERVER_TRUSTLIST:
			return ResourceType.SERVER_TRUSTLIST;
		default:
			throw new ESBException(ExceptionCode.BASE_CATEGORY, "无此类型资源");
		}
	}
}
