/*
 * Stores roles, their user assignments and their permission grants in the SR_ROLE, SR_USER_TO_ROLE
 * and SR_ROLE_PERMISSION tables over plain JDBC. Every public method opens its own connection from
 * SRService.createConnection, runs its statements and releases everything through JDBCUtil.close
 * in a finally block, turning SQL failures into SRException. Role listing builds one base query in
 * parseSql, which countRole wraps into a count query and listPageRole wraps into a
 * database-specific page sorted by NAME. Permission rows come in two kinds: SYSTEM rows leave the
 * resource columns null, while OBJECT rows name a resource id and type. Add methods append grants,
 * grant methods first delete the matching scope and then insert, and remove methods only delete.
 */
package com.fensalor.esb.sr.auth.role;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.trigger.template.LoadTemplateSqlConfig;
import com.fensalor.esb.base.resource.trigger.template.SortOrder;
import com.fensalor.esb.base.sr.RoleManager;
import com.fensalor.esb.base.sr.model.auth.Permission;
import com.fensalor.esb.base.sr.model.auth.PermissionInfo;
import com.fensalor.esb.base.sr.model.auth.PermissionType;
import com.fensalor.esb.base.sr.model.auth.Resource;
import com.fensalor.esb.base.sr.model.auth.ResourceType;
import com.fensalor.esb.base.sr.model.auth.SROperations;
import com.fensalor.esb.base.sr.model.auth.role.Role;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.db.jdbc.datasource.DataSourceUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.sr.auth.PermissionUtil;
import com.fensalor.esb.sr.mbean.SRService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RoleManagerImpl implements RoleManager {

	/**
	 * Column label read from the count query in countRole, so the SQL produced by
	 * LoadTemplateSqlConfig.parseCountSQLString has to expose the count under this name.
	 */
	public final static String COUNTS = "COUNTS";

	public void addRole(Role role) throws SRException {

		// The caller needs ADMINISTRATOR or ADD_ROLE; the check runs before a connection is
		// opened, so a refused call acquires nothing. The role id comes from the caller and is not
		// generated here.
		if (!PermissionUtil.hasAnySystemPermission(
				Permission.ADMINISTRATOR, Permission.ADD_ROLE)) {
			throw new SRException("没有权限添加角色");
		}

		Connection conn = SRService.createConnection();

		String sql = "INSERT INTO SR_ROLE(ROLE_ID,NAME,DESCRIPTION) VALUES(?,?,?)";
		PreparedStatement ps = null;

		try {
			ps = conn.prepareStatement(sql);
			ps.setString(1, role.getId());
			ps.setString(2, role.getRoleName());
			ps.setString(3, role.getDescription());
			ps.execute();

		} catch (SQLException e) {

			throw new SRException("添加角色失败:" + role, e);
		} finally {

			// Runs on success and on failure, so the statement and connection are released either
			// way.
			JDBCUtil.close(ps, conn);
		}
	}

	/**
	 * Returns the unfiltered query for a null or empty name, otherwise adds exactly one LIKE
	 * placeholder; setStatement and setPageStatement use the same emptiness test, which keeps the
	 * number of bound values equal to the number of placeholders.
	 */
	private String parseSql(String roleName) {
		String sql = "SELECT * FROM SR_ROLE";
		if (!StringUtil.isNullOrEmpty(roleName)) {
			sql += " WHERE NAME LIKE ? ";
		}
		return sql;
	}

	private void setStatement(PreparedStatement ps, String roleName)
			throws SQLException {

		if (!StringUtil.isNullOrEmpty(roleName)) {

			// Wraps the name for a substring match, e.g. "adm" is bound as "%adm%" and matches
			// both "admin" and "sysadmin".
			ps.setString(1, ("%" + roleName + "%"));
		}
	}

	/**
	 * Binds the same substring pattern as setStatement, but through LoadTemplateSqlConfig using
	 * the system database type, because the statement was prepared from the paged SQL that
	 * parsePageSQLString built for that type. Nothing is bound for an empty name, matching
	 * parseSql.
	 */
	private void setPageStatement(PreparedStatement ps, String roleName)
			throws SQLException, SRException {
		
		DBType dbType = null;
		try {
			dbType = DataSourceUtil.getSysDBType();
		} catch (ESBException e) {

			throw new SRException(
					"executeWSInvokeLogQuery error while get db connection.", e);
		}

		if (!StringUtil.isNullOrEmpty(roleName)) {

			LoadTemplateSqlConfig.setPageSqlStatement(dbType, ps,
					new Object[] { "%" + roleName + "%" });
		}
	}

	/**
	 * Wraps the base query in paging for the system database type, sorted ascending on the single
	 * given column; a failure to resolve that type is rethrown as SRException.
	 */
	private String parsePageSQLString(String sql, long currentpage,
			long pagesize, String sortfile) throws SRException {

		DBType dbType = null;
		try {
			dbType = DataSourceUtil.getSysDBType();
		} catch (ESBException e) {

			throw new SRException(
					"executeWSInvokeLogQuery error while get db connection.", e);
		}

		return LoadTemplateSqlConfig.parsePageSQLStringByDBType(sql,
				currentpage, pagesize, dbType, SortOrder.ASC,
				new String[] { sortfile });
	}

	/**
	 * Uses the same name filter as listPageRole, so the total matches the pages it serves; returns
	 * 0 if the count query yields no row.
	 */
	public long countRole(String roleName) throws SRException {
		
		Connection conn = SRService.createConnection();
		long count = 0;
		PreparedStatement ps = null;
		ResultSet rs = null;

		String sql = parseSql(roleName);
		try {

			// The count query is derived from the filtered base query, so the single placeholder
			// bound by setStatement at index 1 still applies.
			ps = conn.prepareStatement(LoadTemplateSqlConfig.parseCountSQLString(sql));
			setStatement(ps, roleName);

			rs = ps.executeQuery();

			if (rs.next()) {
				count = rs.getLong(COUNTS);
			}

		} catch (SQLException e) {

			throw new SRException("查询所有角色总数失败", e);
		} finally {

			JDBCUtil.close(rs, ps, conn);
		}

		return count;
	}

	/**
	 * Pages are ordered by NAME ascending. Because the catch takes any Exception, an SRException
	 * from parsePageSQLString, setPageStatement or setRoleOperations reaches the caller wrapped in
	 * a new SRException with this message.
	 */
	public List<Role> listPageRole(String roleName, int currentpage,
			int pagesize) throws SRException {

		List<Role> roles = new ArrayList<Role>();
		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			String sql = parseSql(roleName);
			ps = conn
					.prepareStatement(parsePageSQLString(sql, currentpage, pagesize, "NAME"));
			setPageStatement(ps, roleName);

			rs = ps.executeQuery();
			while (rs.next()) {

				Role role = new Role();
				role.setId(rs.getString("ROLE_ID"));
				role.setRoleName(rs.getString("NAME"));
				role.setDescription(rs.getString("DESCRIPTION"));
				roles.add(role);
				
				// The operations depend only on the current caller's system permissions, not on
				// the role read here, so every role in the page receives the same set.
				setRoleOperations(role);
			}

		} catch (Exception e) {
			throw new SRException("查询角色失败", e);
		} finally {
			JDBCUtil.close(rs, ps, conn);
		}

		return roles;
	}

	/*
	 * @see com.fensalor.esb.base.sr.RoleManager#getRole(java.lang.String)
	 */
	public Role getRole(String roleId) throws SRException {
		// Unlike getAllRole and getUserRoles, the returned role also carries the operations the
		// current caller may perform on it.
		Role role = new Role();

		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			ps = conn.prepareStatement("SELECT * FROM SR_ROLE WHERE ROLE_ID=?");
			ps.setString(1, roleId);

			rs = ps.executeQuery();
			if (rs.next()) {

				role.setId(roleId);
				role.setRoleName(rs.getString("NAME"));
				role.setDescription(rs.getString("DESCRIPTION"));
				
				setRoleOperations(role);
			} else {

				// An unknown id raises an exception instead of returning an empty Role.
				throw new SRException("角色：" + roleId + "不存在");
			}

		} catch (SQLException e) {

			throw new SRException("查询角色失败：" + roleId, e);
		} finally {

			JDBCUtil.close(rs, ps, conn);
		}

		return role;
	}

	/*
	 * @see com.fensalor.esb.base.sr.RoleManager#removeRole(java.lang.String)
	 */
	public void removeRole(String roleId) throws SRException {

		// The caller needs ADMINISTRATOR or DELETE_ROLE.
		if (!PermissionUtil.hasAnySystemPermission(
				Permission.ADMINISTRATOR, Permission.DELETE_ROLE)) {
			throw new SRException("没有权限删除角色");
		}

		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			ps = conn.prepareStatement("SELECT NAME FROM SR_ROLE WHERE ROLE_ID=?");
			ps.setString(1, roleId);

			rs = ps.executeQuery();
			if (rs.next()) {

				String name = rs.getString("NAME");
				// A role named exactly "admin" cannot be removed. This exception is thrown inside
				// the try, so the catch below wraps it in a second SRException with the removal
				// message. If no row is found, the deletes still run and simply affect nothing.
				if (name.equals("admin")) {

					throw new SRException("不允许删除admin角色。");
				}
			}
			// 删除Role
			String sql = "DELETE FROM SR_ROLE WHERE ROLE_ID=?";
			// Removes the role row, then its user assignments, then its permission rows, so no
			// link or grant is left pointing at the deleted role id.
			JDBCUtil.execute(conn, sql, new Object[] { roleId });

			// 删除用户与角色关系
			sql = "DELETE FROM SR_USER_TO_ROLE WHERE ROLE_ID=?";
			JDBCUtil.execute(conn, sql, new Object[] { roleId });

			// 删除角色相关权限
			sql = "DELETE FROM SR_ROLE_PERMISSION WHERE ROLE_ID=?";
			JDBCUtil.execute(conn, sql, new Object[] { roleId });

		} catch (Exception e) {

			throw new SRException("删除角色失败:" + roleId, e);
		} finally {

			JDBCUtil.close(rs, ps, conn);
		}

	}

	/*
	 * @see com.fensalor.esb.base.sr.RoleManager#updateRole(com.fensalor.esb.base.sr.model.auth.role.Role)
	 */
	public void updateRole(Role role) throws SRException {

		// The caller needs ADMINISTRATOR or MODIFY_ROLE.
		if (!PermissionUtil.hasAnySystemPermission(
				Permission.ADMINISTRATOR, Permission.MODIFY_ROLE)) {
			throw new SRException("没有权限更新角色");
		}

		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;

		try {

			// A missing role raises IllegalStateException, which is unchecked and is not caught by
			// the SQLException handler, so it reaches the caller unwrapped. Name uniqueness is not
			// checked here; existsRoleName offers that check separately.
			if (!JDBCUtil.isExistRecords(conn,
					"SELECT ROLE_ID FROM SR_ROLE WHERE ROLE_ID=?",
					new Object[] { role.getId() })) {

				throw new IllegalStateException("角色不存在:" + role);
			}

			String sql = "UPDATE SR_ROLE SET NAME=?,DESCRIPTION=? WHERE ROLE_ID=?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, role.getRoleName());
			ps.setString(2, role.getDescription());
			ps.setString(3, role.getId());
			ps.execute();

		} catch (SQLException e) {

			throw new SRException("更新角色失败:" + role, e);
		} finally {

			JDBCUtil.close(ps, conn);
		}
	}

	/*
	 * @see com.fensalor.esb.base.sr.RoleManager#existsRoleName(java.lang.String)
	 */
	public boolean existsRoleName(String roleName) throws SRException {

		// Tests for an exact name match, unlike the substring LIKE used by the listing methods.
		Connection conn = SRService.createConnection();
		try {

			String sql = "SELECT NAME FROM SR_ROLE WHERE NAME=?";
			return JDBCUtil.isExistRecords(conn, sql, new Object[] { roleName });
		} catch (Exception e) {

			throw new SRException(e);
		} finally {

			JDBCUtil.close(conn);
		}
	}

	/*
	 * @see
	 * com.fensalor.esb.base.sr.RoleManager#addObjectPermission(java.lang.String,
	 * com.fensalor.esb.base.sr.model.auth.Permission, java.util.List)
	 */
	public void addObjectPermission(String roleId, Permission permission,
			List<Resource> resources) throws SRException {

		// Inserts one OBJECT row per resource in a single batch, with no permission check and no
		// duplicate check; an empty list runs an empty batch.
		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;

		try {

			String sql = "INSERT INTO SR_ROLE_PERMISSION(ROLE_ID,PERMISSION_NAME,PERMISSION_TYPE,RESOURCE_ID,RESOURCE_TYPE) VALUES(?,?,?,?,?)";
			ps = conn.prepareStatement(sql);
			Resource resource = null;
			for (Iterator<Resource> it = resources.iterator(); it.hasNext();) {

				resource = it.next();
				ps.setString(1, roleId);
				ps.setString(2, permission.name());
				ps.setString(3, PermissionType.OBJECT.name());
				ps.setString(4, resource.getId());
				ps.setString(5, resource.getType().name());
				ps.addBatch();
			}

			ps.executeBatch();
		} catch (SQLException e) {

			throw new SRException("添加权限失败(" + roleId + ":" + permission.name()
					+ ")", e);
		} finally {

			JDBCUtil.close(ps, conn);
		}
	}

	/*
	 * @see
	 * com.fensalor.esb.base.sr.RoleManager#addSystemPermission(java.lang.String,
	 * com.fensalor.esb.base.sr.model.auth.Permission)
	 */
	public void addSystemPermission(String roleId, Permission permission)
			throws SRException {

		// Writes one SYSTEM row with null resource columns; unlike addSystemPermissions, it does
		// not look for an existing row first.
		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;

		try {

			int index = 1;
			String sql = "INSERT INTO SR_ROLE_PERMISSION(ROLE_ID,PERMISSION_NAME,PERMISSION_TYPE,RESOURCE_ID,RESOURCE_TYPE) VALUES(?,?,?,?,?)";
			ps = conn.prepareStatement(sql);
			ps.setString(index++, roleId);
			ps.setString(index++, permission.name());
			ps.setString(index++, PermissionType.SYSTEM.name());
			ps.setNull(index++, Types.VARCHAR);
			ps.setNull(index++, Types.VARCHAR);
			ps.execute();

		} catch (SQLException e) {

			throw new SRException("添加权限失败(" + roleId + ":" + permission.name()
					+ ")", e);
		} finally {

			JDBCUtil.close(ps, conn);
		}
	}

	/*
	 * @see com.fensalor.esb.base.sr.RoleManager#getRolePermissions(java.lang.String)
	 */
	public List<PermissionInfo> getRolePermissions(String roleId)
			throws SRException {

		// Sorting by name and then type places all rows of one permission next to each other, with
		// OBJECT before SYSTEM, and the grouping below depends on that order. A stored name that
		// is not a Permission, PermissionType or ResourceType constant makes valueOf throw
		// IllegalArgumentException, which the SQLException handler does not catch.
		List<PermissionInfo> permissions = new ArrayList<PermissionInfo>();

		Connection conn = SRService.createConnection();
		String sql = "SELECT * FROM SR_ROLE_PERMISSION WHERE ROLE_ID=? ORDER BY PERMISSION_NAME,PERMISSION_TYPE";
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			ps = conn.prepareStatement(sql);
			ps.setString(1, roleId);
			rs = ps.executeQuery();

			PermissionInfo info = null;
			PermissionInfo lastPermissionInfo = null;

			Permission permission = null;
			while (rs.next()) {

				permission = Permission.valueOf(rs.getString("PERMISSION_NAME"));

				PermissionType permissionType = PermissionType.valueOf(rs
						.getString("PERMISSION_TYPE"));

				// Each further OBJECT row for the same permission is added to the previous entry's
				// resources instead of starting a new entry. Example: rows (MODIFY_ROLE, OBJECT,
				// r1), (MODIFY_ROLE, OBJECT, r2), (MODIFY_ROLE, SYSTEM) yield two entries:
				// MODIFY_ROLE/OBJECT with [r1, r2], and MODIFY_ROLE/SYSTEM with no resources.
				if (permissionType == PermissionType.OBJECT
						&& lastPermissionInfo != null
						&& lastPermissionInfo.getPermission() == permission) {

					Resource resource = new Resource();
					resource.setId(rs.getString("RESOURCE_ID"));
					resource.setType(ResourceType.valueOf(rs
							.getString("RESOURCE_TYPE")));
					lastPermissionInfo.getResources().add(resource);
					continue;
				}

				info = new PermissionInfo();
				info.setPermission(permission);
				info.setPermissionType(permissionType);

				// Only OBJECT entries become the grouping target; SYSTEM entries keep an empty
				// resource list and leave lastPermissionInfo unchanged.
				if (permissionType == PermissionType.OBJECT) {

					Resource resource = new Resource();
					resource.setId(rs.getString("RESOURCE_ID"));
					resource.setType(ResourceType.valueOf(rs
							.getString("RESOURCE_TYPE")));
					info.getResources().add(resource);

					lastPermissionInfo = info;
				}

				permissions.add(info);
			}

		} catch (SQLException e) {

			throw new SRException("查询权限失败,角色：" + roleId, e);
		} finally {

			JDBCUtil.close(rs, ps, conn);
		}

		return permissions;
	}

	/*
	 * @see
	 * com.fensalor.esb.base.sr.RoleManager#getOrganizationPermissions(java.lang
	 * .String, java.lang.String)
	 */
	public List<Permission> getOrganizationPermissions(String roleId,
			String orgId) throws SRException {

		// Returns only OBJECT grants whose resource is the given organization, one entry per
		// stored row.
		List<Permission> permissions = new ArrayList<Permission>();

		Connection conn = SRService.createConnection();
		String sql = "SELECT * FROM SR_ROLE_PERMISSION WHERE ROLE_ID=? AND RESOURCE_ID=? AND PERMISSION_TYPE='OBJECT' AND RESOURCE_TYPE='ORGANIZATION'";
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			ps = conn.prepareStatement(sql);
			ps.setString(1, roleId);
			ps.setString(2, orgId);

			rs = ps.executeQuery();
			Permission permission = null;
			while (rs.next()) {

				permission = Permission.valueOf(rs.getString("PERMISSION_NAME"));
				permissions.add(permission);
			}

		} catch (SQLException e) {

			throw new SRException("查询权限失败,角色：" + roleId, e);
		} finally {

			JDBCUtil.close(rs, ps, conn);
		}

		return permissions;
	}

	/*
	 * @see
	 * com.fensalor.esb.base.sr.RoleManager#removeSystemPermissions(java.lang.String)
	 */
	public void removeSystemPermissions(String roleId) throws SRException {

		// Deletes only SYSTEM grants; the role's OBJECT grants remain.
		Connection conn = SRService.createConnection();
		String sql = "DELETE FROM SR_ROLE_PERMISSION WHERE ROLE_ID=? AND PERMISSION_TYPE='SYSTEM'";
		try {

			JDBCUtil.execute(conn, sql, new Object[] { roleId });
		} catch (Exception e) {

			throw new SRException("删除权限失败,角色:" + roleId, e);
		} finally {

			JDBCUtil.close(conn);
		}
	}

	/*
	 * @see
	 * com.fensalor.esb.base.sr.RoleManager#addOrgObjectPermissions(java.lang.String
	 * , java.lang.String, java.util.List)
	 */
	public void addOrgObjectPermissions(String roleId, String orgId,
			List<Permission> permissions) throws SRException {

		// Adds grants on one organization, leaving any existing grants in place. Each permission
		// is checked against the table on the same connection before it is queued, so stored
		// duplicates are skipped. Rows queued in the batch are not visible until executeBatch
		// runs, so a permission listed twice is inserted twice.
		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;

		try {

			String sql = "INSERT INTO SR_ROLE_PERMISSION(ROLE_ID,PERMISSION_NAME,PERMISSION_TYPE,RESOURCE_ID,RESOURCE_TYPE) VALUES(?,?,?,?,?)";
			ps = conn.prepareStatement(sql);
			for (Iterator<Permission> it = permissions.iterator(); it.hasNext();) {
				Permission p = it.next();

				if (!hasObjPermission(roleId, orgId, p, conn)) {
					ps.setString(1, roleId);
					ps.setString(2, p.name());
					ps.setString(3, PermissionType.OBJECT.name());
					ps.setString(4, orgId);
					ps.setString(5, ResourceType.ORGANIZATION.name());
					ps.addBatch();
				}
			}

			ps.executeBatch();
		} catch (SQLException e) {

			throw new SRException("添加权限失败(" + roleId + ":" + orgId + ")", e);
		} finally {

			JDBCUtil.close(ps, conn);
		}
	}
	
	/*
	 * @see
	 * com.fensalor.esb.base.sr.RoleManager#grantOrgObjectPermissions(java.lang.String
	 * , java.lang.String, java.util.List)
	 */
	public void grantOrgObjectPermissions(String roleId, String orgId,
			List<Permission> permissions) throws SRException {

		// Replaces the role's grants on the organization: every OBJECT grant on it is deleted
		// first, then the list is inserted. An empty list therefore leaves the role with no grants
		// on that organization.
		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;
		
		String delSql = "DELETE FROM SR_ROLE_PERMISSION WHERE ROLE_ID=? AND RESOURCE_ID=? AND RESOURCE_TYPE='ORGANIZATION' AND PERMISSION_TYPE='OBJECT'";
		String sql = "INSERT INTO SR_ROLE_PERMISSION(ROLE_ID,PERMISSION_NAME,PERMISSION_TYPE,RESOURCE_ID,RESOURCE_TYPE) VALUES(?,?,?,?,?)";
		try {

			JDBCUtil.execute(conn, delSql, new Object[] { roleId, orgId });
			
			ps = conn.prepareStatement(sql);
			
			for (Iterator<Permission> it = permissions.iterator(); it.hasNext();) {
				Permission p = it.next();

				ps.setString(1, roleId);
				ps.setString(2, p.name());
				ps.setString(3, PermissionType.OBJECT.name());
				ps.setString(4, orgId);
				ps.setString(5, ResourceType.ORGANIZATION.name());
				ps.addBatch();
			}

			ps.executeBatch();
		} catch (SQLException e) {

			throw new SRException("设置权限失败(" + roleId + ":" + orgId + ")", e);
		} finally {

			JDBCUtil.close(ps, conn);
		}
	}

	/**
	 * Matches on role, permission, resource id and OBJECT type, but not on resource type, so a
	 * grant on another kind of resource with the same id also counts. The connection belongs to
	 * the caller and is left open.
	 */
	private boolean hasObjPermission(String roleId, String orgId,
			Permission permission, Connection conn) throws SQLException {

		String sql = "SELECT * FROM SR_ROLE_PERMISSION WHERE ROLE_ID=? AND PERMISSION_NAME=? AND RESOURCE_ID=? AND PERMISSION_TYPE='OBJECT'";
		return JDBCUtil.isExistRecords(conn, sql, new Object[] { roleId,
				permission.name(), orgId });
	}

	/*
	 * @see
	 * com.fensalor.esb.base.sr.RoleManager#removeOrgObjectPermissions(java.lang
	 * .String, java.lang.String)
	 */
	public void removeOrgObjectPermissions(String roleId, String orgId)
			throws SRException {

		// Deletes every OBJECT grant the role holds on the organization, whatever the permission.
		Connection conn = SRService.createConnection();
		String sql = "DELETE FROM SR_ROLE_PERMISSION WHERE ROLE_ID=? AND RESOURCE_ID=? AND RESOURCE_TYPE='ORGANIZATION' AND PERMISSION_TYPE='OBJECT'";
		try {

			JDBCUtil.execute(conn, sql, new Object[] { roleId, orgId });
		} catch (Exception e) {

			throw new SRException("删除权限失败,角色:" + roleId + ",组织:" + orgId, e);
		} finally {

			JDBCUtil.close(conn);
		}
	}

	/*
	 * @see
	 * com.fensalor.esb.base.sr.RoleManager#addSystemPermissions(java.lang.String,
	 * java.util.List)
	 */
	public void addSystemPermissions(String roleId, List<Permission> permissions)
			throws SRException {

		// Adds SYSTEM grants and skips those already stored, using the same look-up-then-batch
		// approach and duplicate behavior as addOrgObjectPermissions.
		Connection conn = SRService.createConnection();

		PreparedStatement ps = null;

		try {
			int index;
			String sql = "INSERT INTO SR_ROLE_PERMISSION(ROLE_ID,PERMISSION_NAME,PERMISSION_TYPE,RESOURCE_ID,RESOURCE_TYPE) VALUES(?,?,?,?,?)";
			ps = conn.prepareStatement(sql);
			for (Iterator<Permission> it = permissions.iterator(); it.hasNext();) {
				Permission p = it.next();

				if (!hasSysPermission(roleId, p, conn)) {
					// Resets the parameter counter for each queued row, so positions 1 to 5 are
					// set again every time.
					index = 1;
					ps.setString(index++, roleId);
					ps.setString(index++, p.name());
					ps.setString(index++, PermissionType.SYSTEM.name());
					ps.setNull(index++, Types.VARCHAR);
					ps.setNull(index++, Types.VARCHAR);

					ps.addBatch();
				}
			}

			ps.executeBatch();
		} catch (SQLException e) {

			throw new SRException("添加权限失败(" + roleId + ")", e);
		} finally {

			JDBCUtil.close(ps, conn);
		}
	}
	
	/*
	 * @see
	 * com.fensalor.esb.base.sr.RoleManager#grantSystemPermissions(java.lang.String
	 * , java.util.List)
	 */
	public void grantSystemPermissions(String roleId, List<Permission> permissions)
			throws SRException {

		// Replaces the role's SYSTEM grants: all of them are deleted, then the list is inserted.
		// An empty list removes every SYSTEM grant the role holds, and OBJECT grants are left
		// untouched.
		Connection conn = SRService.createConnection();

		PreparedStatement ps = null;
		
		String delSql = "DELETE FROM SR_ROLE_PERMISSION WHERE ROLE_ID=? AND PERMISSION_TYPE='SYSTEM'";
		String sql = "INSERT INTO SR_ROLE_PERMISSION(ROLE_ID,PERMISSION_NAME,PERMISSION_TYPE,RESOURCE_ID,RESOURCE_TYPE) VALUES(?,?,?,?,?)";
		try {

			JDBCUtil.execute(conn, delSql, new Object[] { roleId });
			
			ps = conn.prepareStatement(sql);
		
			for (Iterator<Permission> it = permissions.iterator(); it.hasNext();) {
				Permission p = it.next();

				ps.setString(1, roleId);
				ps.setString(2, p.name());
				ps.setString(3, PermissionType.SYSTEM.name());
				ps.setNull(4, Types.VARCHAR);
				ps.setNull(5, Types.VARCHAR);

				ps.addBatch();
			}

			ps.executeBatch();
		} catch (SQLException e) {

			throw new SRException("设置权限失败(" + roleId + ")", e);
		} finally {

			JDBCUtil.close(ps, conn);
		}
	}

	/**
	 * Reports whether a SYSTEM row for this role and permission exists, using the caller's
	 * connection without closing it.
	 */
	private boolean hasSysPermission(String roleId, Permission permission,
			Connection conn) throws SQLException {

		String sql = "SELECT * FROM SR_ROLE_PERMISSION WHERE ROLE_ID=? AND PERMISSION_NAME=? AND PERMISSION_TYPE='SYSTEM'";
		return JDBCUtil.isExistRecords(conn, sql, new Object[] { roleId,
				permission.name() });
	}

	/**
	 * Returns every role in database order, without role operations, unlike listPageRole and
	 * getRole.
	 */
	@SuppressWarnings("resource")
	public List<Role> getAllRole() throws SRException {

		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Role> roles = new ArrayList<Role>();
		Connection conn = SRService.createConnection();
		try {

			ps = conn.prepareStatement("SELECT * FROM SR_ROLE ");
			rs = ps.executeQuery();
			while (rs.next()) {

				Role role = new Role();
				role.setId(rs.getString("ROLE_ID"));
				role.setRoleName(rs.getString("NAME"));
				role.setDescription(rs.getString("DESCRIPTION"));

				roles.add(role);
			}

		} catch (SQLException e) {

			throw new SRException("查询角色失败。", e);
		} finally {

			JDBCUtil.close(rs, ps, conn);
		}

		return roles;
	}

	/**
	 * Returns the roles assigned to the user, without role operations.
	 */
	public List<Role> getUserRoles(String userId) throws SRException {
	
		List<Role> roles = new ArrayList<Role>();
		Connection conn = SRService.createConnection();

		PreparedStatement ps = null;
		ResultSet rs = null;

		// ROLE_ID appears in both joined tables, but the join condition makes the two values
		// equal, so reading ROLE_ID by name gives the role id either way.
		String sql = "SELECT * FROM SR_ROLE R,SR_USER_TO_ROLE U WHERE U.USER_ID = ? AND U.ROLE_ID = R.ROLE_ID";

		try {

			ps = conn.prepareStatement(sql);

			ps.setString(1, userId);

			rs = ps.executeQuery();

			while (rs.next()) {

				Role role = new Role();
				role.setId(rs.getString("ROLE_ID"));
				role.setRoleName(rs.getString("NAME"));
				role.setDescription(rs.getString("DESCRIPTION"));

				roles.add(role);
			}

		} catch (Exception e) {

			throw new SRException("查询角色失败", e);
		} finally {

			JDBCUtil.close(rs, ps, conn);
		}

		return roles;
	}

	/**
	 * Builds the set of actions the current caller may take on a role. ADMINISTRATOR adds update,
	 * grant and delete, and each specific permission adds its single action; because the result is
	 * a set, overlaps collapse. Example: a caller holding only DELETE_ROLE and MODIFY_ROLE gets
	 * {ROLE_DELETE, ROLE_UPDATE} and no grant action.
	 */
	private void setRoleOperations(Role role) throws SRException {

		Set<SROperations> operations = new HashSet<SROperations>();
		if (PermissionUtil.hasSystemPermission(Permission.ADMINISTRATOR)) {
			operations.add(SROperations.ROLE_UPDATE);
			operations.add(SROperations.ROLE_PERMISSION_GRANT);
			operations.add(SROperations.ROLE_DELETE);
		}
		
		if (PermissionUtil
				.hasAnySystemPermission(Permission.DELETE_ROLE)) {
			operations.add(SROperations.ROLE_DELETE);
		} 

		if (PermissionUtil.hasSystemPermission(Permission.MODIFY_ROLE)) {
			operations.add(SROperations.ROLE_UPDATE);
		}
		
		if (PermissionUtil.hasSystemPermission(Permission.PERMISSION_GRANT)) {
			operations.add(SROperations.ROLE_PERMISSION_GRANT);
		}
		role.setRoleOperations(operations);
	}
}
