/*
 * Implements UserManager over the SR_USER, SR_CONTACT and SR_PERMISSION tables using connections
 * from SRService. Each public method opens its own connection and closes it in finally, while
 * saveContact and getContact work on the caller's connection and leave it open. Write operations
 * check system permissions through PermissionUtil, or whether the caller is the target user as
 * read from UserLoginManager's current session, so those paths need a bound session. Passwords are
 * stored as hex text of the given bytes. Listing and counting build on one base query that
 * LoadTemplateSqlConfig rewrites for the system database type, and each returned user carries the
 * set of operations the current caller may perform on it.
 */
package com.fensalor.esb.sr.auth.user;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.trigger.template.LoadTemplateSqlConfig;
import com.fensalor.esb.base.resource.trigger.template.SortOrder;
import com.fensalor.esb.base.sr.UserManager;
import com.fensalor.esb.base.sr.model.auth.Contact;
import com.fensalor.esb.base.sr.model.auth.Permission;
import com.fensalor.esb.base.sr.model.auth.SROperations;
import com.fensalor.esb.base.sr.model.auth.user.SRUserToken;
import com.fensalor.esb.base.sr.model.auth.user.User;
import com.fensalor.esb.base.util.codec.binary.HexUtil;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.db.jdbc.datasource.DataSourceUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.sr.auth.PermissionUtil;
import com.fensalor.esb.sr.mbean.SRService;
import com.fensalor.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserMangerImpl implements UserManager {

	/**
	 * Used by getContact to report a missing contact row.
	 */
	private static final Logger logger = Logger.getLogger(UserMangerImpl.class
			.getName());
	/**
	 * Column label countUser reads from the count query's result.
	 */
	public static final String COUNTS = "COUNTS";

	/**
	 * Requires ADMINISTRATOR or ADD_USER. When a contact is given, its row is inserted first on
	 * the same connection so the user row can store its id.
	 */
	@Override
	public void addUser(User user, byte[] password) throws SRException {
		if (!PermissionUtil.hasAnySystemPermission(Permission.ADMINISTRATOR,
				Permission.ADD_USER)) {
			throw new SRException("用户没有权限添加用户");
		}
		Connection conn = SRService.createConnection();
		String sql = "INSERT INTO SR_USER"
				+ "(USER_ID,USER_NAME,PASSWORD,CONTACT_ID,DESCRIPTION)"
				+ " VALUES(?,?,?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setString(1, user.getId());
			ps.setString(2, user.getUserName());
			// Stored as hex text; UserLoginManager.login decodes it back to bytes before
			// comparing.
			ps.setString(3, HexUtil.byteArrToHexStr(password));

			Contact contact = user.getContact();
			if (contact == null) {
				ps.setNull(4, Types.VARCHAR);
			} else {
				saveContact(contact, conn);
				ps.setString(4, contact.getId());
			}
			ps.setString(5, user.getDescription());
			ps.execute();
		} catch (SQLException e) {
			throw new SRException("添加用户失败:" + user, e);
		} finally {
			JDBCUtil.close(ps, conn);
		}
	}

	/**
	 * Inserts one contact row with the caller-supplied id and closes only its own statement,
	 * leaving the connection to the caller.
	 */
	private void saveContact(Contact contact, Connection conn)
			throws SQLException {
		String sql = "INSERT INTO SR_CONTACT"
				+ "(CONTACT_ID,PERSON_NAME,PHONE,EMAIL,ADDRESS,DESCRIPTION) VALUES(?,?,?,?,?,?)";
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			ps.setString(1, contact.getId());
			ps.setString(2, contact.getPersonName());
			ps.setString(3, contact.getPhone());
			ps.setString(4, contact.getEmail());
			ps.setString(5, contact.getAddress());
			ps.setString(6, contact.getDescription());
			ps.execute();
		} finally {
			JDBCUtil.close(ps);
		}
	}

	/**
	 * Only the user of the current session may change their own password, and only after the
	 * stored hex value decodes to bytes equal to oldPassword. The catch takes Exception, so the
	 * not-found and wrong-password IllegalStateExceptions also reach the caller wrapped in
	 * SRException.
	 */
	@Override
	public void changePassword(String userId, byte[] oldPassword, byte[] password)
			throws SRException {
		UserStatus status = UserLoginManager.getCurrentUserStatus();
		if (status.getUserId().equals(userId)) {
			Connection conn = SRService.createConnection();
			PreparedStatement psUser = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				psUser = conn.prepareStatement("SELECT * FROM SR_USER WHERE USER_ID=?");
				ps = conn.prepareStatement("UPDATE SR_USER SET PASSWORD=? WHERE USER_ID=?");
				psUser.setString(1, userId);
				rs = psUser.executeQuery();
				if (!rs.next()) {
					throw new IllegalStateException("用户：" + userId + "不存在");
				}
				byte[] p = HexUtil.hexStrToByteArr(rs.getString("PASSWORD"));
				if(!byteEquals(p, oldPassword)){
					throw new IllegalStateException("旧密码错误，用户ID："+userId);
				}
				ps.setString(1, HexUtil.byteArrToHexStr(password));
				ps.setString(2, userId);
				ps.execute();
			} catch (Exception e) {
				throw new SRException("修改密码失败,用户ID:" + userId, e);
			} finally {
				JDBCUtil.close(rs, psUser, ps, conn);
			}
		} else {
			throw new SRException("只有当前用户可修改密码");
		}
	}
	
	/**
	 * Administrator reset: no old password is checked. An unknown userId updates zero rows and
	 * raises no error.
	 */
	@Override
	public void changePassword(String userId, byte[] password)
			throws SRException {
		if (PermissionUtil.hasAnySystemPermission(Permission.ADMINISTRATOR)) {
			Connection conn = SRService.createConnection();
			PreparedStatement ps = null;
			try {
				ps = conn.prepareStatement("UPDATE SR_USER SET PASSWORD=? WHERE USER_ID=?");
				ps.setString(1, HexUtil.byteArrToHexStr(password));
				ps.setString(2, userId);
				ps.execute();
			} catch (SQLException e) {
				throw new SRException("修改密码失败,用户ID:" + userId, e);
			} finally {
				JDBCUtil.close(ps, conn);
			}
		} else {
			throw new SRException("用户没有权限设置密码");
		}
	}
	
	/**
	 * Byte-by-byte equality in which a null on either side, including both null, yields false, so
	 * a missing stored password never matches.
	 */
	private boolean byteEquals(byte[] b1,byte[] b2){
		if(b1 == null || b2 == null){
			return false;
		}
		if(b1.length != b2.length){
			return false;
		}
		for(int i=0;i<b1.length;i++){
			if(b1[i] != b2[i]){
				return false;
			}
		}
		return true;
	}
	

	/**
	 * Returns only ids, with no permission check; an empty table gives an empty list.
	 */
	@Override
	public List<String> getAllUser() throws SRException {
		List<String> userIds = new ArrayList<String>();
		Connection conn = SRService.createConnection();
		Statement st = null;
		ResultSet rs = null;
		try {
			st = conn.createStatement();
			rs = st.executeQuery("SELECT USER_ID FROM SR_USER");
			while (rs.next()) {
				userIds.add(rs.getString(1));
			}
		} catch (SQLException e) {
			throw new SRException("查询所有用户失败", e);
		} finally {
			JDBCUtil.close(rs, st, conn);
		}
		return userIds;
	}

	/**
	 * 解析sql语句
	 * 
	 * @param userName
	 * @return
	 */
	private String parseSql(String userName) {
		// Base query shared by countUser and listPageUser. The LIKE clause is added only for a
		// non-empty name, which keeps the placeholder count in step with setStatement and
		// setPageStatement.
		String sql = "SELECT * FROM SR_USER";
		if (!StringUtil.isNullOrEmpty(userName)) {
			sql += " WHERE USER_NAME LIKE ? ";
		}
		return sql;
	}

	/**
	 * 设置变量
	 * 
	 * @param ps
	 * @param userName
	 * @throws SQLException
	 */
	private void setStatement(PreparedStatement ps, String userName)
			throws SQLException {
		if (!StringUtil.isNullOrEmpty(userName)) {
			// Substring match: "adm" becomes "%adm%" and matches any name containing it.
			ps.setString(1, "%" + userName + "%");
		}
	}

	/**
	 * 设置变量
	 * 
	 * @param ps
	 * @param userName
	 * @throws SQLException
	 * @throws SRException
	 */
	private void setPageStatement(PreparedStatement ps, String userName)
			throws SRException, SQLException {
		// Parameter binding is handed to LoadTemplateSqlConfig because the paged statement is
		// built per database type. An empty name binds nothing.
		DBType dbType = null;
		try {
			dbType = DataSourceUtil.getSysDBType();
		} catch (ESBException e) {
			// 这里捕捉一下异常，把它转成SRException
			throw new SRException(
					"executeWSInvokeLogQuery error while get db connection.", e);
		}
		if (!StringUtil.isNullOrEmpty(userName)) {
			LoadTemplateSqlConfig.setPageSqlStatement(dbType, ps,
					new Object[] { "%" + userName + "%" });
		}
	}

	/**
	 * 按数据库类型生成分页查询的SQL语句字符串。
	 * 
	 * @param sql
	 * @param currentpage
	 * @param pagesize
	 * @param sortfile
	 * @return
	 * @throws SRException
	 */
	private String parsePageSQLString(String sql, long currentpage,
			long pagesize, String sortfile) throws SRException {
		// Sorts ascending by the single given column.
		DBType dbType = null;
		try {
			dbType = DataSourceUtil.getSysDBType();
		} catch (ESBException e) {
			// 这里捕捉一下异常，把它转成SRException
			throw new SRException(
					"executeWSInvokeLogQuery error while get db connection.", e);
		}
		return LoadTemplateSqlConfig.parsePageSQLStringByDBType(sql,
				currentpage, pagesize, dbType, SortOrder.ASC,
				new String[] { sortfile });
	}

	/**
	 * Returns 0 when the count query yields no row.
	 */
	@Override
	public long countUser(String userName) throws SRException {

		Connection conn = SRService.createConnection();
		long count = 0;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = parseSql(userName);
		try {
			ps = conn.prepareStatement(LoadTemplateSqlConfig
					.parseCountSQLString(sql));
			setStatement(ps, userName);
			rs = ps.executeQuery();
			if (rs.next()) {
				count = rs.getLong(COUNTS);
			}
		} catch (SQLException e) {
			throw new SRException("查询所有用户总数失败", e);
		} finally {
			JDBCUtil.close(rs, ps, conn);
		}
		return count;
	}

	/**
	 * Pages are sorted by USER_NAME. Contacts are read on the same connection while the user
	 * result set is still open. Any failure, including a missing session inside setUserOperations,
	 * is wrapped in SRException.
	 */
	@Override
	public List<User> listPageUser(String userName, int currentpage,
			int pagesize) throws SRException {

		List<User> users = new ArrayList<User>();
		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String sql = parseSql(userName);
			ps = conn.prepareStatement(parsePageSQLString(sql, currentpage,
					pagesize, "USER_NAME"));
			setPageStatement(ps, userName);
			rs = ps.executeQuery();
			while (rs.next()) {
				User user = new User();
				user.setId(rs.getString("USER_ID"));
				user.setUserName(rs.getString("USER_NAME"));
				user.setDescription(rs.getString("DESCRIPTION"));
				String contactId = rs.getString("CONTACT_ID");
				if (!StringUtil.isNullOrEmpty(contactId)) {
					user.setContact(getContact(contactId, conn));
				}
				setUserOperations(user);
				users.add(user);
			}
		} catch (Exception e) {
			throw new SRException("查询用户失败", e);
		} finally {
			JDBCUtil.close(rs, ps, conn);
		}
		return users;
	}

	/**
	 * An unknown id throws SRException. The contact and the allowed operations are filled as in
	 * listPageUser.
	 */
	@Override
	public User getUser(String userId) throws SRException {
		User user = new User();
		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement("SELECT * FROM SR_USER WHERE USER_ID=?");
			ps.setString(1, userId);
			rs = ps.executeQuery();
			if (!rs.next()) {
				throw new SRException("用户：" + userId + "不存在");
			}
			user.setId(userId);
			user.setUserName(rs.getString("USER_NAME"));
			user.setDescription(rs.getString("DESCRIPTION"));
			String contactId = rs.getString("CONTACT_ID");
			if (!StringUtil.isNullOrEmpty(contactId)) {
				user.setContact(getContact(contactId, conn));
			}
			setUserOperations(user);
		} catch (SQLException e) {
			throw new SRException("查询用户失败：" + userId, e);
		} finally {
			JDBCUtil.close(rs, ps, conn);
		}
		return user;
	}

	/**
	 * A missing contact row is only logged; the method then returns a Contact with no fields set
	 * rather than null.
	 */
	public static Contact getContact(String contactId, Connection conn)
			throws SRException, SQLException {
		Contact contact = new Contact();
		PreparedStatement ps = conn
				.prepareStatement("SELECT * FROM SR_CONTACT WHERE CONTACT_ID=?");
		ResultSet rs = null;
		try {
			ps.setString(1, contactId);
			rs = ps.executeQuery();
			if (rs.next()) {
				contact.setId(contactId);
				contact.setPersonName(rs.getString("PERSON_NAME"));
				contact.setPhone(rs.getString("PHONE"));
				contact.setEmail(rs.getString("EMAIL"));
				contact.setAddress(rs.getString("ADDRESS"));
				contact.setDescription(rs.getString("DESCRIPTION"));
			} else {
				logger.error("联系方式：" + contactId + "不存在");
			}
		} finally {
			JDBCUtil.close(rs, ps);
		}
		return contact;
	}

	/**
	 * Allowed for ADMINISTRATOR or DELETE_USER holders, or for the user themselves. The user named
	 * admin is refused, and that refusal is wrapped again by the catch below.
	 */
	@Override
	public void removeUser(String userId) throws SRException {
		if (!PermissionUtil.hasAnySystemPermission(Permission.ADMINISTRATOR,
				Permission.DELETE_USER)
				&& !UserLoginManager.getCurrentUserStatus().getUserId()
						.equals(userId)) {
			throw new SRException("用户没有权限删除用户");
		}
		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn
					.prepareStatement("SELECT USER_NAME FROM SR_USER WHERE USER_ID=?");
			ps.setString(1, userId);
			rs = ps.executeQuery();
			if (rs.next()) {
				String name = rs.getString("USER_NAME");
				if (name.equals("admin")) {
					throw new SRException("不允许删除admin用户。");
				}
			}
			// Must run before the SR_USER row is deleted, because the subquery reads the contact
			// id from that row.
			String sql = "DELETE FROM SR_CONTACT"
					+ " WHERE CONTACT_ID=(SELECT CONTACT_ID FROM SR_USER WHERE USER_ID=?)";
			JDBCUtil.execute(conn, sql, new Object[] { userId });

			sql = "DELETE FROM SR_PERMISSION WHERE USER_ID=?";
			JDBCUtil.execute(conn, sql, new Object[] { userId });

			sql = "DELETE FROM SR_USER WHERE USER_ID=?";
			JDBCUtil.execute(conn, sql, new Object[] { userId });
		} catch (Exception e) {
			throw new SRException("删除用户失败:" + userId, e);
		} finally {
			JDBCUtil.close(rs, ps, conn);
		}
	}

	/**
	 * Allowed for ADMINISTRATOR or MODIFY_USER holders, or for the user themselves. A missing user
	 * throws IllegalStateException, which the SQLException catch does not wrap.
	 */
	@Override
	public void updateUser(User user) throws SRException {
		if (!PermissionUtil.hasAnySystemPermission(Permission.ADMINISTRATOR,
				Permission.MODIFY_USER)
				&& !UserLoginManager.getCurrentUserStatus().getUserId()
						.equals(user.getId())) {
			throw new SRException("用户没有权限更新用户");
		}
		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;
		try {
			String sql = "SELECT USER_ID FROM SR_USER WHERE USER_ID=?";
			if (!JDBCUtil.isExistRecords(conn, sql, new Object[] { user.getId() })) {
				throw new IllegalStateException("用户不存在:" + user);
			}
			// The old contact is removed through the user's current CONTACT_ID before the update
			// overwrites that id; a new contact, if given, is then inserted fresh.
			sql = "DELETE FROM SR_CONTACT"
					+ " WHERE CONTACT_ID=(SELECT CONTACT_ID FROM SR_USER WHERE USER_ID=?)";
			JDBCUtil.execute(conn, sql, new Object[] { user.getId() });

			sql = "UPDATE SR_USER SET USER_NAME=?,CONTACT_ID=?,DESCRIPTION=? WHERE USER_ID=?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, user.getUserName());

			Contact contact = user.getContact();
			if (contact == null) {
				ps.setNull(2, Types.VARCHAR);
			} else {
				saveContact(contact, conn);
				ps.setString(2, contact.getId());
			}
			ps.setString(3, user.getDescription());
			ps.setString(4, user.getId());
			ps.execute();
		} catch (SQLException e) {
			throw new SRException("更新用户失败:" + user, e);
		} finally {
			JDBCUtil.close(ps, conn);
		}
	}

	/**
	 * Exact, case as stored, match on the name, unlike the LIKE search in parseSql.
	 */
	@Override
	public boolean existsUserName(String userName) throws SRException {
		Connection conn = SRService.createConnection();
		try {
			String sql = "SELECT USER_NAME FROM SR_USER WHERE USER_NAME=?";
			return JDBCUtil.isExistRecords(conn, sql, new Object[] { userName });
		} catch (Exception e) {
			throw new SRException(e);
		} finally {
			JDBCUtil.close(conn);
		}
	}

	/**
	 * Delegates to UserLoginManager, which keeps the session table.
	 */
	@Override
	public SRUserToken login(String user, byte[] password) throws SRException {
		return UserLoginManager.login(user, password);
	}

	@Override
	public void logout() throws SRException {
		UserLoginManager.logout();
	}

	/**
	 * Order matters: permission grants come first, self rules then add and remove, and the
	 * admin-name rule runs last. Example, an administrator viewing their own admin record: the
	 * grants give UPDATE, PERMISSION_GRANT, SET_PASSWORD and DELETE; the self rule adds
	 * CHANGE_PASSWORD and drops DELETE and SET_PASSWORD; the admin rule drops PERMISSION_GRANT,
	 * leaving UPDATE and CHANGE_PASSWORD.
	 */
	private void setUserOperations(User user) throws SRException {
		Set<SROperations> operations = new HashSet<SROperations>();
		if (PermissionUtil.hasSystemPermission(Permission.ADMINISTRATOR)) {
			// 管理员
			operations.add(SROperations.USER_UPDATE);
			operations.add(SROperations.USER_PERMISSION_GRANT);
			operations.add(SROperations.USER_SET_PASSWORD);
		}
		if (PermissionUtil.hasAnySystemPermission(Permission.ADMINISTRATOR,
				Permission.DELETE_USER)) {
			operations.add(SROperations.USER_DELETE);
		}
		if (PermissionUtil.hasSystemPermission(Permission.MODIFY_USER)) {
			operations.add(SROperations.USER_UPDATE);
		}
		if (PermissionUtil.hasSystemPermission(Permission.PERMISSION_GRANT)) {
			operations.add(SROperations.USER_PERMISSION_GRANT);
		}
		if (UserLoginManager.getCurrentUserStatus().getUserId()
				.equals(user.getId())) {
			/*
			 * 用户自己修改自己的基本信息
			 */
			operations.add(SROperations.USER_UPDATE);
			operations.add(SROperations.USER_CHANGE_PASSWORD);
			operations.remove(SROperations.USER_DELETE);
			operations.remove(SROperations.USER_SET_PASSWORD);
		}
		if (user.getUserName().equals("admin")) {
			operations.remove(SROperations.USER_PERMISSION_GRANT);
			operations.remove(SROperations.USER_DELETE);
		}
		user.setUserOperations(operations);
	}

}
