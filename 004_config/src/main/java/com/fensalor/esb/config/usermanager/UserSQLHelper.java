/*
 * Holds the SQL text for the user-manager table and runs it against the data source named
 * "esb_db". Every read goes through executeQuerySQL, which opens its own connection, binds string
 * parameters in order, copies each row's columns into a UserInfo and closes everything; writes go
 * through executeUpdateSQL. The single-user lookups return the first row or null, and selectUsers
 * follows the PARENT column down to gather every descendant. Most selects drop rows whose
 * USER_TYPE is OUTSIDE but keep rows with a null type, while the outside lookup returns only
 * OUTSIDE rows.
 */
package com.fensalor.esb.config.usermanager;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.datasource.model.DataSourceInfo;
import com.fensalor.esb.base.usermanager.ESBUserType;
import com.fensalor.esb.base.usermanager.model.UserInfo;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserSQLHelper {
	private static final Logger logger = Logger.getLogger(UserSQLHelper.class.getName());

	/**
	 * The SQL strings below concatenate these names once, when the class is initialized, so
	 * assigning a new table name later does not change the statements already built.
	 */
	public static String USER_MANAGER_TABLE = "ESB_USER_MANAGER";
	public static String USER_PERMISSION_TABLE = "ESB_USER_PERMISSION";

	/**
	 * 在ESB中添加用户SQL
	 */
	public static String INSERT_USER_MANAGER_SQL = "INSERT INTO " + USER_MANAGER_TABLE
			+ " (ID,USER_NAME,PASSWORD,LINKMAN,PHONE,EMAIL,CREATE_TIME,UPDATE_TIME, PARENT,SHOW_WELCOME_PAGE) VALUES(?,?,?,?,?,?,?,?,?,?)";
	/**
	 * 在ESB中删除用户SQL
	 */
	public static String DELETE_USER_MANAGER_SQL = "DELETE FROM " + USER_MANAGER_TABLE + " WHERE ID = ?";
	/**
	 * 修改ESB中的用户SQL（只能修改用户名字登录密码等）
	 */
	public static String UPDATE_USER_MANAGER_SQL = "UPDATE " + USER_MANAGER_TABLE + " SET USER_NAME = ?, PASSWORD = ?, "
			+ "LINKMAN = ?, PHONE = ?, EMAIL = ?, " + "UPDATE_TIME = ?, SHOW_WELCOME_PAGE=? WHERE ID = ?";

	/**
	 * Parameters are bound as the new flag value, then the user ID.
	 */
	public static String UPDATE_SHOW_WELCOME_PAGE_SQL = "UPDATE " + USER_MANAGER_TABLE + " SET SHOW_WELCOME_PAGE=? WHERE ID = ?";
	/**
	 * 在ESB中查询所有ESB用户SQL
	 */
	public static String SELECT_ALL_USER_MANAGER_SQL = "SELECT * FROM " + USER_MANAGER_TABLE
			+ " where (USER_TYPE <>'" + ESBUserType.OUTSIDE.toString() + "' OR USER_TYPE is null)";
	/**
	 * 查询该父用户下的所有用户信息
	 */
	public static String SELECT_USER_INFO_BY_PARENT_SQL = "SELECT * FROM " + USER_MANAGER_TABLE + " WHERE PARENT = ? AND (USER_TYPE <>'" + ESBUserType.OUTSIDE.toString() + "' OR USER_TYPE is null)";
	/**
	 * 通过用户名查询用户信息
	 */
	public static String SELECT_USER_INFO_BY_USER_NAME_SQL = "SELECT * FROM " + USER_MANAGER_TABLE + " WHERE USER_NAME = ? AND (USER_TYPE <>'" + ESBUserType.OUTSIDE.toString() + "' OR USER_TYPE is null)";
	/**
	 * 查询外部系统同步用户信息
	 */
	public static String SELECT_OUTSIDE_USER_INFO_BY_USER_NAME_SQL = "SELECT * FROM " + USER_MANAGER_TABLE + " WHERE USER_NAME = ? AND USER_TYPE ='" + ESBUserType.OUTSIDE.toString() + "'";
	/**
	 * 通过ID查询用户信息
	 */
	public static String SELECT_USER_INFO_BY_ID_SQL = "SELECT * FROM " + USER_MANAGER_TABLE + " WHERE ID = ? AND (USER_TYPE <>'" + ESBUserType.OUTSIDE.toString() + "' OR USER_TYPE is null)";
	/**
	 * 登录的操作SQL
	 */
	public static String IDENTIFY_USER_MANAGER_SQL = "SELECT * FROM " + USER_MANAGER_TABLE
			+ " WHERE USER_NAME = ? AND PASSWORD = ?";

	/**
	 * A 24-hour pattern giving 19-character text, ordered year, month, day, then hour, minute and
	 * second, for CREATE_TIME and UPDATE_TIME style values.
	 */
	public static String SYSTEM_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Opens a fresh connection per call and returns the affected-row count from JDBCUtil; the
	 * connection is closed in finally even when the update fails, and the SQLException is passed
	 * on unwrapped, unlike the queries.
	 */
	static int executeUpdateSQL(String sql, Object[] parameters) throws SQLException, ESBException {

		DataSourceInfo dsInfo = DataSourceConfigManager.getInstance().getDataSource("esb_db");
		Connection conn = DataSourceUtil.getConnection(dsInfo);
		try {
			return JDBCUtil.executeUpdate(conn, sql, parameters);
		} finally {
			JDBCUtil.close(conn);
		}
	}

	static List<UserInfo> selectAllUser() throws ESBException {
		return executeQuerySQL(SELECT_ALL_USER_MANAGER_SQL, null);
	}

	/**
	 * Starts the walk with an empty visited set.
	 */
	static List<UserInfo> selectUsers(String parentUser) throws ESBException {
		return selectUsers(parentUser, new HashSet<String>());
	}

	private static List<UserInfo> selectUsers(String parentUser, Set<String> visited) throws ESBException {
		List<UserInfo> results = new ArrayList<UserInfo>();
		if (StringUtil.isNullOrEmpty(parentUser)) {
			return results;
		}
		// Marking the parent before querying stops cycles: if A is B's parent and B is A's,
		// selectUsers("A") adds B, recurses into B, adds A, skips A as visited, and returns [B,
		// A].
		visited.add(parentUser);
		List<String> parameters = new ArrayList<String>();
		parameters.add(parentUser);
		List<UserInfo> users = executeQuerySQL(SELECT_USER_INFO_BY_PARENT_SQL, parameters);
		// All direct children are added before any of their descendants, so the list is grouped by
		// level within each branch rather than strictly depth-first.
		results.addAll(users);
		for(UserInfo user : users) {
			// A row naming itself as parent, or a name already walked, is still kept in the
			// results but not queried again.
			if(parentUser.equals(user.getUserName()) || visited.contains(user.getUserName())) {
				continue;
			}
			results.addAll(selectUsers(user.getUserName(), visited));
		}
		return results;
	}

	/**
	 * A null parameter list binds nothing; indexes are shifted by one because JDBC parameters
	 * start at 1. No rows gives an empty list, and any SQLException is wrapped in an ESBException
	 * with CONF_USER_MANAGER.
	 */
	static List<UserInfo> executeQuerySQL(String sql, List<String> parameters) throws ESBException {
		List<UserInfo> infos = new ArrayList<UserInfo>();
		DataSourceInfo dsInfo = DataSourceConfigManager.getInstance().getDataSource("esb_db");
		Connection conn = DataSourceUtil.getConnection(dsInfo);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = conn.prepareStatement(sql);
			if (parameters != null) {
				for (int i = 0; i < parameters.size(); i++) {
					pstmt.setObject(i + 1, parameters.get(i));
				}
			}
			rs = pstmt.executeQuery();
			while (rs.next()) {
				UserInfo info = new UserInfo();
				info.setId(rs.getString("ID"));
				info.setUserName(rs.getString("USER_NAME"));
				info.setPassword(rs.getString("PASSWORD"));
				info.setLinkMan(rs.getString("LINKMAN"));
				info.setPhone(rs.getString("PHONE"));
				info.setEmail(rs.getString("EMAIL"));
				info.setCreateTime(rs.getString("CREATE_TIME"));
				info.setUpdateTime(rs.getString("UPDATE_TIME"));
				info.setParent(rs.getString("PARENT"));
				info.setShowWelcomePage(rs.getString("SHOW_WELCOME_PAGE"));
				infos.add(info);
			}
		} catch (SQLException e) {
			if (logger.isLoggable(Level2.DEBUG)) {
				logger.error("查询用户信息失败", e);
			}
			throw new ESBException(ExceptionCode.CONF_USER_MANAGER, e);
		} finally {
			// rs and pstmt may still be null here if prepareStatement or executeQuery threw.
			JDBCUtil.close(rs, pstmt, conn);
		}
		return infos;
	}

	static UserInfo getUserInfoByUserName(String userName) throws ESBException {
		if (StringUtil.isNullOrEmpty(userName)) {
			return null;
		}
		List<String> parameters = new ArrayList<String>();
		parameters.add(userName);
		List<UserInfo> userInfos = executeQuerySQL(SELECT_USER_INFO_BY_USER_NAME_SQL, parameters);
		if (userInfos.isEmpty()) {
			return null;
		}
		// If several rows share the name, whichever the database returns first is used.
		return userInfos.get(0);
	}

	/**
	 * Unlike the lookup above, a row with a null USER_TYPE does not match here.
	 */
	static UserInfo getOutSideUserInfoByUserName(String userName) throws ESBException {
		if (StringUtil.isNullOrEmpty(userName)) {
			return null;
		}
		List<String> parameters = new ArrayList<String>();
		parameters.add(userName);
		List<UserInfo> userInfos = executeQuerySQL(SELECT_OUTSIDE_USER_INFO_BY_USER_NAME_SQL, parameters);
		if (userInfos.isEmpty()) {
			return null;
		}
		return userInfos.get(0);
	}

	static UserInfo getUserInfoById(String id) throws ESBException {
		if (StringUtil.isNullOrEmpty(id)) {
			return null;
		}
		List<String> parameters = new ArrayList<String>();
		parameters.add(id);
		List<UserInfo> userInfos = executeQuerySQL(SELECT_USER_INFO_BY_ID_SQL, parameters);
		if (userInfos.isEmpty()) {
			return null;
		}
		return userInfos.get(0);
	}

	/**
	 * A new SimpleDateFormat per call avoids sharing that non-thread-safe formatter; the time is
	 * taken in the default time zone.
	 */
	static String getCurrentSystemTime(String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		Calendar cld = Calendar.getInstance();
		return sdf.format(cld.getTime());
	}
}
