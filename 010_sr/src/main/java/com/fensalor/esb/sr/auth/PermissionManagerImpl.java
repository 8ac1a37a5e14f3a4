/*
 * Stores user permission grants in SR_PERMISSION and user-role links in SR_USER_TO_ROLE.
 * Permission questions are answered by combining the user's direct grants with the grants of the
 * user's roles in SR_ROLE_PERMISSION. Each database method opens its own connection from SRService
 * and closes it in a finally block, so no connection or statement outlives a call. Many write
 * methods first run the same gate: an ADMINISTRATOR holder passes, a PERMISSION_GRANT holder
 * passes only for permissions it holds itself, and anyone else gets an SRException before any row
 * changes. An OBJECT row names a resource id and type, while a SYSTEM row leaves both resource
 * columns null.
 */
package com.fensalor.esb.sr.auth;

import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.sr.PermissionManager;
import com.fensalor.esb.base.sr.model.auth.Permission;
import com.fensalor.esb.base.sr.model.auth.PermissionInfo;
import com.fensalor.esb.base.sr.model.auth.PermissionType;
import com.fensalor.esb.base.sr.model.auth.Resource;
import com.fensalor.esb.base.sr.model.auth.ResourceType;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.sr.auth.user.UserLoginManager;
import com.fensalor.esb.sr.mbean.SRService;
import com.fensalor.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Used as a single, eagerly created instance returned by getInstance; the private constructor
 * keeps callers from making another.
 */
public class PermissionManagerImpl implements PermissionManager {

	/**
	 * Only the two has*Permission queries use this logger: they log a SQLException and return
	 * false instead of throwing.
	 */
	private final static Logger logger = Logger.getLogger(PermissionManagerImpl.class.getName());
	private static PermissionManagerImpl INSTANCE = new PermissionManagerImpl();

	private PermissionManagerImpl() {
		
	}
	
	public static PermissionManagerImpl getInstance() {
		return INSTANCE;
	}

	/**
	 * 为用户分配对象权限。当前登录用户必须拥有PERMISSION_GRANT或ADMINISTRATOR权限，
	 * 并且只能分配自己已有的对象权限。
	 * 
	 * @param userId 用户id
	 * @param permission 权限
	 * @param resources 资源
	 * @throws SRException
	 */
	@Override
	public void addObjectPermission(String userId,
			Permission permission, List<Resource> resources)throws SRException {
		
		// Every resource is checked before the connection is opened, so one resource the caller
		// lacks the permission on aborts the whole call and no rows are inserted.
		if (!hasAnySystemPermission(Permission.ADMINISTRATOR)){
			if (hasAnySystemPermission(Permission.PERMISSION_GRANT)){
				for(Resource resource : resources) { 
					if (!hasAllObjectPermission(resource.getId(),resource.getType(), permission)){
						throw new SRException("用户没有权限分配超出自身的权限范围的权限");
					}
				}
			} else {
				throw new SRException("用户没有权限分配权限");
			}
		}
		
		// One prepared insert is reused, with all five parameters rebound for each resource and
		// the rows sent as one batch. Existing rows are not looked up first, unlike in
		// addOrgObjectPermissions.
		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;
		try {
			String sql = "INSERT INTO SR_PERMISSION(USER_ID,PERMISSION_NAME,PERMISSION_TYPE,RESOURCE_ID,RESOURCE_TYPE) VALUES(?,?,?,?,?)";
			ps = conn.prepareStatement(sql);
			for (Resource resource : resources) {
				ps.setString(1, userId);
				ps.setString(2, permission.name());
				ps.setString(3, PermissionType.OBJECT.name());
				ps.setString(4, resource.getId());
				ps.setString(5, resource.getType().name());
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (SQLException e) {
			throw new SRException("添加权限失败("+ userId+ ":" + permission.name() + ")",e);
		} finally {
			JDBCUtil.close(ps,conn);
		}
	}
	
	
	/**
	 * Records the OWNER object permission on the given resource for the user of the current login
	 * status, with no grant check. The single row goes through the batch API like the list
	 * version.
	 */
	public static void addObjectOwnerPermission(Resource resource)throws SRException {
		String userId = UserLoginManager.getCurrentUserStatus().getUserId();
		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;
		try {
			String sql = "INSERT INTO SR_PERMISSION(USER_ID,PERMISSION_NAME,PERMISSION_TYPE,RESOURCE_ID,RESOURCE_TYPE) VALUES(?,?,?,?,?)";
			ps = conn.prepareStatement(sql);
			ps.setString(1, userId);
			ps.setString(2, Permission.OWNER.name());
			ps.setString(3, PermissionType.OBJECT.name());
			ps.setString(4, resource.getId());
			ps.setString(5, resource.getType().name());
			ps.addBatch();
			ps.executeBatch();
		} catch (SQLException e) {
			throw new SRException("添加权限失败("+ userId+ ":" + Permission.OWNER.name() + ")",e);
		} finally {
			JDBCUtil.close(ps,conn);
		}
	}

	/**
	 * 为用户分配系统权限.当前登录用户必须拥有PERMISSION_GRANT或ADMINISTRATOR权限，
	 * 并且只能分配自己已有的系统权限。
	 * 
	 * @param userId 用户id
	 * @param permission 权限
	 * @throws SRException
	 */
	@Override
	public void addSystemPermission(String userId, Permission permission)throws SRException {
		// A PERMISSION_GRANT holder may grant only a system permission it holds itself. For
		// example, granting ADMINISTRATOR through this branch always fails, because a caller
		// holding ADMINISTRATOR would already have passed the outer test.
		if (!hasAnySystemPermission(Permission.ADMINISTRATOR)){
			if (hasAnySystemPermission(Permission.PERMISSION_GRANT)){
				if (!hasAnySystemPermission(permission)) {
					throw new SRException("用户没有权限分配超出自身的权限范围的权限");
				}
			} else {
				throw new SRException("用户没有权限分配权限");
			}
		}
		
		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;
		try {
			String sql = "INSERT INTO SR_PERMISSION(USER_ID,PERMISSION_NAME,PERMISSION_TYPE,RESOURCE_ID,RESOURCE_TYPE) VALUES(?,?,?,?,?)";
			ps = conn.prepareStatement(sql);
			ps.setString(1, userId);
			ps.setString(2, permission.name());
			ps.setString(3, PermissionType.SYSTEM.name());
			// A system row names no resource, so both resource columns are bound as SQL NULL of
			// type VARCHAR.
			ps.setNull(4, Types.VARCHAR);
			ps.setNull(5, Types.VARCHAR);
			ps.execute();
		} catch (SQLException e) {
			throw new SRException("添加权限失败("+ userId+ ":" + permission.name() + ")",e);
		} finally {
			JDBCUtil.close(ps,conn);
		}
	}

	/**
	 * 根据权限获得用户被授予的资源，这里的授权包括了通过指定用户获得的资源和通过指定用户拥有的角色获得的资源
	 * 
	 * @param userId 用户id
	 * @param permission 权限
	 * @return List 返回Resource列表
	 * @throws SRException
	 */
	@Override
	public List<Resource> getAuthorizedResources(String userId, Permission permission) throws SRException {
		List<Resource> resources = new ArrayList<Resource>();
		Connection conn = SRService.createConnection();
		// Neither half filters on PERMISSION_TYPE, so SYSTEM rows of the same name come back too,
		// with a null RESOURCE_ID. UNION drops repeated (id, type) pairs, so a resource granted
		// both directly and through a role appears once.
		String sql = "SELECT RESOURCE_ID,RESOURCE_TYPE FROM SR_PERMISSION WHERE USER_ID=? AND PERMISSION_NAME=? "
			+ "UNION "
			+ "SELECT RESOURCE_ID,RESOURCE_TYPE FROM SR_ROLE_PERMISSION WHERE ROLE_ID IN "
			+ "(SELECT ROLE_ID FROM SR_USER_TO_ROLE WHERE USER_ID=?) AND PERMISSION_NAME=?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(sql);
			// Parameters are bound in placeholder order: user and permission for the direct half,
			// then user and permission again for the role half.
			ps.setString(1, userId);
			ps.setString(2, permission.name());
			ps.setString(3, userId);
			ps.setString(4, permission.name());
			rs = ps.executeQuery();
			while (rs.next()) {
				Resource resource = new Resource();
				String resourceId = rs.getString("RESOURCE_ID");
				if (StringUtil.isNullOrEmpty(resourceId)) {
					continue; // 跳过没有关联资源的记录
				}
				resource.setId(resourceId);
				// valueOf throws IllegalArgumentException for a stored type that is not a
				// ResourceType constant, and the catch below does not handle it because it is not
				// a SQLException.
				resource.setType(ResourceType.valueOf(rs.getString("RESOURCE_TYPE")));
				resources.add(resource);
			}
		} catch (SQLException e) {
			throw new SRException("查询权限失败(" + userId + ":"	+ permission.name() + ")",e);
		} finally {
			JDBCUtil.close(rs,ps,conn);
		}
		return resources;
	}

	/**
	 * 根据权限获得用户被授予的指定类型的资源，这里的授权包括了通过指定用户获得的资源和通过指定用户拥有的角色获得的资源
	 * 
	 * @param userId 用户id
	 * @param permission 权限
	 * @param resourceType 资源类型
	 * @return List返回Resource列表
	 * @throws SRException
	 */
	@Override
	public List<Resource> getAuthorizedResourcesByType(String userId, Permission permission, ResourceType resourceType) throws SRException {
		List<Resource> resources = new ArrayList<Resource>();
		Connection conn = SRService.createConnection();
		// This is the same union as getAuthorizedResources with RESOURCE_TYPE fixed in both
		// halves, so six placeholders are bound. Rows are added without the empty-id skip that the
		// other method applies.
		String sql = "SELECT RESOURCE_ID,RESOURCE_TYPE FROM SR_PERMISSION WHERE USER_ID=? AND PERMISSION_NAME=? "
			+ "AND RESOURCE_TYPE=? "
			+ "UNION "
			+ "SELECT RESOURCE_ID,RESOURCE_TYPE FROM SR_ROLE_PERMISSION WHERE ROLE_ID IN "
			+ "(SELECT ROLE_ID FROM SR_USER_TO_ROLE WHERE USER_ID=?) AND PERMISSION_NAME=? "
			+ "AND RESOURCE_TYPE=?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setString(1, userId);
			ps.setString(2, permission.name());
			ps.setString(3, resourceType.name());
			ps.setString(4, userId);
			ps.setString(5, permission.name());
			ps.setString(6, resourceType.name());
			rs = ps.executeQuery();
			while (rs.next()) {
				Resource resource = new Resource();
				resource.setId(rs.getString("RESOURCE_ID"));
				resource.setType(ResourceType.valueOf(rs.getString("RESOURCE_TYPE")));
				resources.add(resource);
			}
		} catch (SQLException e) {
			throw new SRException("查询权限失败(" + userId + ":"	+ permission.name() + ")",e);
		} finally {
			JDBCUtil.close(rs,ps,conn);
		}
		return resources;
	}

	/**
	 * 获得指定用户的所有对象权限和系统权限。
	 * 
	 * @param userId 用户id
	 * @return List 返回PermissionInfo列表
	 * @throws SRException
	 */
	public List<PermissionInfo> getUserPermissions(String userId) throws SRException {
		List<PermissionInfo> permissions = new ArrayList<PermissionInfo>();
		Connection conn = SRService.createConnection();
		// Only direct grants are read, not role grants. Sorting by name and then type puts all
		// rows of one permission next to each other, and the grouping loop below depends on that.
		String sql = "SELECT * FROM SR_PERMISSION WHERE USER_ID=?"
				+ " ORDER BY PERMISSION_NAME,PERMISSION_TYPE";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setString(1, userId);
			rs = ps.executeQuery();
			PermissionInfo lastPermissionInfo = null;
			while (rs.next()) {
				Permission permission = Permission.valueOf(rs.getString("PERMISSION_NAME"));
				PermissionType permissionType = PermissionType.valueOf(rs.getString("PERMISSION_TYPE"));
				// Consecutive OBJECT rows for the permission whose entry is already open are
				// folded into that entry. Example: rows (P, OBJECT, r1), (P, OBJECT, r2), (Q,
				// SYSTEM) give two entries: P/OBJECT with resources r1 and r2, and Q/SYSTEM with
				// none.
				if (permissionType == PermissionType.OBJECT && lastPermissionInfo != null && lastPermissionInfo.getPermission() == permission) {
					Resource resource = new Resource();
					resource.setId(rs.getString("RESOURCE_ID"));
					resource.setType(ResourceType.valueOf(rs.getString("RESOURCE_TYPE")));
					lastPermissionInfo.getResources().add(resource);
					continue;
				}
				PermissionInfo info = new PermissionInfo();
				info.setPermission(permission);
				info.setPermissionType(permissionType);
				if (permissionType == PermissionType.OBJECT) {
					Resource resource = new Resource();
					resource.setId(rs.getString("RESOURCE_ID"));
					resource.setType(ResourceType.valueOf(rs.getString("RESOURCE_TYPE")));
					info.getResources().add(resource);
					// Only an OBJECT entry becomes the merge target, so a SYSTEM entry never
					// collects resources.
					lastPermissionInfo = info;
				}
				permissions.add(info);
			}
		} catch (SQLException e) {
			throw new SRException("查询权限失败,用户：" + userId,e);
		} finally {
			JDBCUtil.close(rs,ps,conn);
		}
		return permissions;
	}

	/**
	 * 判断用户是否拥有指定的对象权限, 包括用户本身和所拥有的角色的权限，不判断所属组织的权限
	 * 
	 * @param userId 用户id
	 * @param permission 权限
	 * @param resource 资源
	 * @return boolean 拥有权限返回true，否则返回false
	 */
	@Override
	public boolean hasObjectPermission(String userId, Permission permission, Resource resource) throws SRException {
		// The match is on RESOURCE_ID alone, and the resource's type is not part of either half.
		// Because direct and role grants are combined by UNION, either source is enough.
		String sql = "SELECT RESOURCE_ID FROM SR_PERMISSION WHERE USER_ID=?" 
				+ " AND PERMISSION_NAME=? AND RESOURCE_ID=? AND PERMISSION_TYPE='OBJECT'" 
				+ " UNION "
				+ "SELECT RESOURCE_ID FROM SR_ROLE_PERMISSION WHERE ROLE_ID IN "
				+ "(SELECT ROLE_ID FROM SR_USER_TO_ROLE WHERE USER_ID=?) AND PERMISSION_NAME=? "
				+ "AND RESOURCE_ID=? AND PERMISSION_TYPE='OBJECT'";
		Connection conn = null;
		try {
			conn = SRService.createConnection();
			return JDBCUtil.isExistRecords(conn, sql, new Object[] { userId,
					permission.name(), resource.getId(), userId,
					permission.name(), resource.getId() });
		} catch (SQLException e) {
			// A SQLException is logged and turned into false, so a failed query looks the same to
			// callers as a missing grant.
			logger.error("query error.", e);
			return false;
		} finally {
			JDBCUtil.close(conn);
		}
	}

	/**
	 * 判断用户是否拥有指定的系统权限, 包括用户本身和所拥有的角色的权限
	 * 
	 * @param userId 用户id
	 * @param permission 权限
	 * @return boolean 拥有权限返回true，否则返回false
	 */
	@Override
	public boolean hasSystemPermission(String userId, Permission permission) throws SRException {
		// Checks for a SYSTEM grant held directly or through a role; four placeholders are bound,
		// with user and permission repeated for each half.
		String sql = "SELECT PERMISSION_NAME FROM SR_PERMISSION WHERE USER_ID=? "
				+ "AND PERMISSION_NAME=? AND PERMISSION_TYPE='SYSTEM' "
				+ "UNION "
				+ "SELECT PERMISSION_NAME FROM SR_ROLE_PERMISSION WHERE ROLE_ID IN "
				+ "(SELECT ROLE_ID FROM SR_USER_TO_ROLE WHERE USER_ID=?) AND PERMISSION_NAME=? AND PERMISSION_TYPE='SYSTEM'";
		Connection conn = null;
		try {
			conn = SRService.createConnection();
			return JDBCUtil.isExistRecords(conn, sql, new Object[] { userId,
					permission.name(), userId, permission.name() });
		} catch (SQLException e) {
			logger.error("query error.", e);
			return false;
		} finally {
			JDBCUtil.close(conn);
		}
	}

	/**
	 * 删除指定用户的所有该类型的对象(包括组织)的权限。
	 * 
	 * @param userId 用户id
	 * @param permission 权限
	 * @throws SRException
	 */
	@Override
	public void removeObjectPermission(String userId, Permission permission) throws SRException {
		// Deletes every direct OBJECT row of this permission for the user, across all resources
		// and resource types, without the grant checks that the list overload runs. Role grants
		// stay in place, and any Exception is wrapped in SRException.
		Connection conn = SRService.createConnection();
		try {
			String sql = "DELETE FROM SR_PERMISSION WHERE USER_ID=? AND PERMISSION_NAME=? AND PERMISSION_TYPE='OBJECT'";
			JDBCUtil.execute(conn, sql, new Object[] { userId,
					permission.name() });
		} catch (Exception e) {
			throw new SRException("删除权限失败,用户:" + userId + ",权限:" + permission.name(),e);
		} finally {
			JDBCUtil.close(conn);
		}
	}

	/**
	 * 移除指定用户的指定资源的指定对象权限。
	 * 
	 * @param userId 用户id
	 * @param permission 权限
	 * @param resources 资源
	 * @throws SRException
	 */
	@Override
	public void removeObjectPermission(String userId,
			Permission permission, List<Resource> resources) throws SRException {
		// This is the same gate as in addObjectPermission: every resource is checked before the
		// first delete runs.
		if (!hasAnySystemPermission(Permission.ADMINISTRATOR)){
			if (hasAnySystemPermission(Permission.PERMISSION_GRANT)){
				for(Resource resource : resources) { 
					if (!hasAllObjectPermission(resource.getId(),resource.getType(), permission)){
						throw new SRException("用户没有权限修改超出自身的权限范围的权限");
					}
				}
			} else {
				throw new SRException("用户没有权限修改权限");
			}
		}
		
		Connection conn = SRService.createConnection();
		String sql = "DELETE FROM SR_PERMISSION WHERE USER_ID=? AND PERMISSION_NAME=? AND RESOURCE_ID=?"
				+ " AND PERMISSION_TYPE='OBJECT'";
		try {
			// One DELETE runs per resource on a shared connection, matched by resource id only. A
			// resource with no matching row deletes nothing.
			for (Resource resource : resources) {
				JDBCUtil.execute(conn, sql, new Object[] { userId,
						permission.name(), resource.getId() });
			}
		} catch (Exception e) {
			throw new SRException("删除权限失败",e);
		} finally {
			JDBCUtil.close(conn);
		}
	}

	/**
	 * 移除指定用户的该类型的系统权限。
	 * 
	 * @param userId 用户id
	 * @param permission 权限
	 * @throws SRException
	 */
	@Override
	public void removeSystemPermission(String userId, Permission permission) throws SRException {
		// Uses the same gate as addSystemPermission: the permission being removed must be held by
		// the caller unless it is an ADMINISTRATOR.
		if (!hasAnySystemPermission(Permission.ADMINISTRATOR)){
			if (hasAnySystemPermission(Permission.PERMISSION_GRANT)){
				if (!hasAnySystemPermission(permission)) {
					throw new SRException("用户没有权限修改超出自身的权限范围的权限");
				}
			} else {
				throw new SRException("用户没有权限修改权限");
			}
		}
		
		Connection conn = SRService.createConnection();
		try {
			String sql = "DELETE FROM SR_PERMISSION WHERE USER_ID=? AND PERMISSION_NAME=? AND PERMISSION_TYPE='SYSTEM'";
			JDBCUtil.execute(conn, sql, new Object[] { userId,
					permission.name() });
		} catch (Exception e) {
			throw new SRException("删除权限失败,用户:" + userId + ",权限:"	+ permission.name(),e);
		} finally {
			JDBCUtil.close(conn);
		}
	}

	/**
	 * 获得用户的对指定组织拥有的权限，不包括角色授予的权限
	 * 
	 * @param userId 用户id
	 * @param orgId 组织id
	 * @return List 返回拥有的权限列表
	 * @throws SRException
	 */
	public List<Permission> getUserOrganizationPermissions(String userId, String orgId) throws SRException {
		List<Permission> permissions = new ArrayList<Permission>();
		Connection conn = SRService.createConnection();
		// Reads direct ORGANIZATION grants only, which is the set of rows that
		// grantOrgObjectPermissions may delete for this user.
		String sql = "SELECT PERMISSION_NAME FROM SR_PERMISSION WHERE USER_ID=? AND RESOURCE_ID=?"
			+ " AND PERMISSION_TYPE='OBJECT' AND RESOURCE_TYPE='ORGANIZATION'";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setString(1, userId);
			ps.setString(2, orgId);
			rs = ps.executeQuery();
			while (rs.next()) {
				Permission permission = Permission.valueOf(rs.getString("PERMISSION_NAME"));
				permissions.add(permission);
			}
		} catch (SQLException e) {
			throw new SRException("查询权限失败,用户：" + userId,e);
		} finally {
			JDBCUtil.close(rs,ps,conn);
		}
		return permissions;
	}
	
	/**
	 * 获得用户的对指定组织拥有的权限，包括角色授予的权限
	 * @param userId 用户id
	 * @param orgId 组织id
	 * @return List 返回拥有的权限列表
	 * @throws SRException
	 */
	public List<Permission> getOrganizationPermissions(String userId, String orgId) throws SRException {
		List<Permission> permissions = new ArrayList<Permission>();
		Connection conn = SRService.createConnection();
		// UNION merges and deduplicates names from direct and role grants, so each permission
		// appears at most once even when it is held both ways.
		String sql = "SELECT PERMISSION_NAME FROM SR_PERMISSION WHERE USER_ID=? AND RESOURCE_ID=?"
				+ " AND PERMISSION_TYPE='OBJECT' AND RESOURCE_TYPE='ORGANIZATION'" 
				+ " UNION "
				+ "SELECT PERMISSION_NAME FROM SR_ROLE_PERMISSION WHERE ROLE_ID IN "
				+ "(SELECT ROLE_ID FROM SR_USER_TO_ROLE WHERE USER_ID=?) AND RESOURCE_ID=? "
				+ "AND PERMISSION_TYPE='OBJECT' AND RESOURCE_TYPE='ORGANIZATION'";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setString(1, userId);
			ps.setString(2, orgId);
			ps.setString(3, userId);
			ps.setString(4, orgId);
			rs = ps.executeQuery();
			while (rs.next()) {
				Permission permission = Permission.valueOf(rs.getString("PERMISSION_NAME"));
				permissions.add(permission);
			}
		} catch (SQLException e) {
			throw new SRException("查询权限失败,用户：" + userId,e);
		} finally {
			JDBCUtil.close(rs,ps,conn);
		}
		return permissions;
	}

	/**
	 * Adds direct OBJECT grants on an organization. The whole list is checked in one gate call,
	 * and any permission the user already has on that id, directly or through a role, is skipped,
	 * so repeated calls do not add duplicate rows.
	 */
	public void addOrgObjectPermissions(String userId, String orgId, List<Permission> permissions) throws SRException {
		if (!hasAnySystemPermission(Permission.ADMINISTRATOR)){
			if (hasAnySystemPermission(Permission.PERMISSION_GRANT)){
				if (!hasAllObjectPermission(orgId,ResourceType.ORGANIZATION, permissions.toArray(new Permission[0]))){
					throw new SRException("用户没有权限分配超出自身的权限范围的权限");
				}
			} else {
				throw new SRException("用户没有权限分配权限");
			}
		}
		
		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;
		try {
			String sql = "INSERT INTO SR_PERMISSION(USER_ID,PERMISSION_NAME,PERMISSION_TYPE,RESOURCE_ID,RESOURCE_TYPE) VALUES(?,?,?,?,?)";
			ps = conn.prepareStatement(sql);
			for (Permission p : permissions) {
				// The lookup reuses the insert's connection. A permission listed twice and not yet
				// held is batched twice, because the batch reaches the database only after the
				// loop ends.
				if (hasObjPermission(userId, orgId, p, conn)) {
					continue;
				}
				ps.setString(1, userId);
				ps.setString(2, p.name());
				ps.setString(3, PermissionType.OBJECT.name());
				ps.setString(4, orgId);
				ps.setString(5, ResourceType.ORGANIZATION.name());
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (SQLException e) {
			throw new SRException("添加权限失败(" + userId + ":" + orgId + ")",e);
		} finally {
			JDBCUtil.close(ps,conn);
		}
	}
	
	public void grantOrgObjectPermissions(String userId, String orgId, List<Permission> permissions)
			throws SRException {
		if (!hasAnySystemPermission(Permission.ADMINISTRATOR)){
			if (hasAnySystemPermission(Permission.PERMISSION_GRANT)){
				if (!hasAllObjectPermission(orgId,ResourceType.ORGANIZATION, permissions.toArray(new Permission[0]))){
					throw new SRException("用户没有权限分配超出自身的权限范围的权限");
				}
			} else {
				throw new SRException("用户没有权限分配权限");
			}
		}
		
		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;
		// This is a replace, not an add. The user's direct OBJECT rows on this organization that
		// the caller may revoke are deleted first, so an empty list clears them. Role-granted
		// permissions are untouched and are not checked before insert.
		String delSql = "DELETE FROM SR_PERMISSION WHERE USER_ID=? AND RESOURCE_ID=? AND RESOURCE_TYPE='ORGANIZATION' AND PERMISSION_TYPE='OBJECT'";
		String sql = "INSERT INTO SR_PERMISSION(USER_ID,PERMISSION_NAME,PERMISSION_TYPE,RESOURCE_ID,RESOURCE_TYPE) VALUES(?,?,?,?,?)";
		try {
			// ADMINISTRATOR is checked again here. An administrator clears all of the user's
			// direct OBJECT rows on this organization with one statement.
			if (hasAnySystemPermission(Permission.ADMINISTRATOR)) {
				JDBCUtil.execute(conn, delSql, new Object[] {userId, orgId});
			} else {
				// A non-administrator deletes a held row only when it also holds that permission
				// on the organization. Example: the user has A and B directly, the caller holds
				// only A, and the list is [A]; A is deleted and re-inserted, and B stays.
				for (Permission held : getUserOrganizationPermissions(userId, orgId)) {
					if (hasAllObjectPermission(orgId, ResourceType.ORGANIZATION, held)) {
						JDBCUtil.execute(conn, delSql + " AND PERMISSION_NAME=?", new Object[] {userId, orgId, held.name()});
					}
				}
			}
			ps = conn.prepareStatement(sql);
			for (Permission p : permissions) {
				ps.setString(1, userId);
				ps.setString(2, p.name());
				ps.setString(3, PermissionType.OBJECT.name());
				ps.setString(4, orgId);
				ps.setString(5, ResourceType.ORGANIZATION.name());
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (SQLException e) {
			throw new SRException("设置组织权限失败(" + userId + ":" + orgId + ")",e);
		} finally {
			JDBCUtil.close(ps,conn);
		}
	}

	/**
	 * Bulk form of addSystemPermission. The gate checks the whole list at once through
	 * hasAllSystemPermission, and any permission the user already holds as SYSTEM, directly or
	 * through a role, is skipped.
	 */
	public void addSystemPermissions(String userId, List<Permission> permissions)
			throws SRException {
		if (!hasAnySystemPermission(Permission.ADMINISTRATOR)){
			if (hasAnySystemPermission(Permission.PERMISSION_GRANT)){
				if (!hasAllSystemPermission(permissions.toArray(new Permission[0]))){
					throw new SRException("用户没有权限修改超出自身的权限范围的权限");
				}
			} else {
				throw new SRException("用户没有权限修改权限");
			}
		}
		
		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;
		try {
			String sql = "INSERT INTO SR_PERMISSION(USER_ID,PERMISSION_NAME,PERMISSION_TYPE,RESOURCE_ID,RESOURCE_TYPE) VALUES(?,?,?,?,?)";
			ps = conn.prepareStatement(sql);
			for (Permission p : permissions) {
				// Runs on the insert's connection; as in addOrgObjectPermissions, a name listed
				// twice and not yet held is batched twice.
				if (hasSysPermission(userId, p, conn)) {
					continue;
				}
				ps.setString(1, userId);
				ps.setString(2, p.name());
				ps.setString(3, PermissionType.SYSTEM.name());
				ps.setNull(4, Types.VARCHAR);
				ps.setNull(5, Types.VARCHAR);
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (SQLException e) {
			throw new SRException("添加权限失败(" + userId + ")",e);
		} finally {
			JDBCUtil.close(ps,conn);
		}
	}

	public void grantSystemPermissions(String userId, List<Permission> permissions)
			throws SRException {
		if (!hasAnySystemPermission(Permission.ADMINISTRATOR)){
			if (hasAnySystemPermission(Permission.PERMISSION_GRANT)){
				if (!hasAllSystemPermission(permissions.toArray(new Permission[0]))){
					throw new SRException("用户没有权限修改超出自身的权限范围的权限");
				}
			} else {
				throw new SRException("用户没有权限修改权限");
			}
		}
		
		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;
		// Replaces the direct SYSTEM rows of the user that the caller may revoke. Unlike
		// addSystemPermissions, the new list is not checked against existing or role-held grants.
		String delSql = "DELETE FROM SR_PERMISSION WHERE USER_ID=? AND PERMISSION_TYPE='" + PermissionType.SYSTEM.name() + "'";
		String sql = "INSERT INTO SR_PERMISSION(USER_ID,PERMISSION_NAME,PERMISSION_TYPE,RESOURCE_ID,RESOURCE_TYPE) VALUES(?,?,?,?,?)";
		try {
			// An administrator drops every direct SYSTEM row of the user. Otherwise each
			// Permission constant is tried, and its row is removed only when the caller holds it
			// as a system permission. Example: the user has rows A and PERMISSION_GRANT, the
			// caller holds A and PERMISSION_GRANT, and the list is [A]; both rows are deleted and
			// only A is re-inserted.
			if (hasAnySystemPermission(Permission.ADMINISTRATOR)) {
				JDBCUtil.execute(conn, delSql, new Object[] {userId});
			} else {
				for (Permission held : Permission.values()) {
					if (hasAnySystemPermission(held)) {
						JDBCUtil.execute(conn, delSql + " AND PERMISSION_NAME=?", new Object[] {userId, held.name()});
					}
				}
			}
			ps = conn.prepareStatement(sql);
			for (Permission p : permissions) {
				ps.setString(1, userId);
				ps.setString(2, p.name());
				ps.setString(3, PermissionType.SYSTEM.name());
				ps.setNull(4, Types.VARCHAR);
				ps.setNull(5, Types.VARCHAR);
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (SQLException e) {
			throw new SRException("设置权限失败(" + userId + ")",e);
		} finally {
			JDBCUtil.close(ps,conn);
		}
	}

	/**
	 * Selects an id column only to test whether a row exists. It runs on the caller's connection
	 * and lets SQLException reach the calling method's handler.
	 */
	private boolean hasSysPermission(String userId, Permission permission, Connection conn) throws SQLException {
		String sql = "SELECT USER_ID FROM SR_PERMISSION WHERE USER_ID=? AND PERMISSION_NAME=? AND PERMISSION_TYPE='SYSTEM'"
				+ " UNION "
				+ "SELECT ROLE_ID FROM SR_ROLE_PERMISSION WHERE ROLE_ID IN "
				+ "(SELECT ROLE_ID FROM SR_USER_TO_ROLE WHERE USER_ID=?) AND PERMISSION_NAME=? "
				+ "AND PERMISSION_TYPE='SYSTEM'";
		return JDBCUtil.isExistRecords(conn, sql, new Object[] { userId,
				permission.name(), userId, permission.name() });
	}
	
	/**
	 * Same shape for OBJECT grants on one resource: orgId is matched against RESOURCE_ID with no
	 * resource type filter.
	 */
	private boolean hasObjPermission(String userId, String orgId, Permission permission, Connection conn) throws SQLException {
		String sql = "SELECT USER_ID FROM SR_PERMISSION WHERE USER_ID=?" 
				+ " AND PERMISSION_NAME=? AND RESOURCE_ID=? AND PERMISSION_TYPE='OBJECT'"
				+ " UNION "
				+ "SELECT ROLE_ID FROM SR_ROLE_PERMISSION WHERE ROLE_ID IN "
				+ "(SELECT ROLE_ID FROM SR_USER_TO_ROLE WHERE USER_ID=?) AND PERMISSION_NAME=? "
				+ "AND RESOURCE_ID=? AND PERMISSION_TYPE='OBJECT'";
		return JDBCUtil.isExistRecords(conn, sql, new Object[] { userId,
				permission.name(), orgId, userId, permission.name(), orgId});
	}

	/**
	 * Clears the user's direct OBJECT rows on an organization with no grant check; role grants are
	 * untouched.
	 */
	public void removeOrgObjectPermissions(String userId, String orgId) throws SRException {
		Connection conn = SRService.createConnection();
		String sql = "DELETE FROM SR_PERMISSION WHERE USER_ID=? AND RESOURCE_ID=? AND RESOURCE_TYPE='ORGANIZATION'" 
				+ " AND PERMISSION_TYPE='OBJECT'";
		try {
			JDBCUtil.execute(conn, sql, new Object[] { userId, orgId });
		} catch (Exception e) {
			throw new SRException("删除权限失败,用户:" + userId + ",组织:" + orgId,e);
		} finally {
			JDBCUtil.close(conn);
		}
	}

	/**
	 * 删除用户的所有系统权限
	 * @param userId
	 * @throws SRException
	 */
	public void removeSystemPermissions(String userId) throws SRException {
		// No grant check is made here, unlike removeSystemPermission.
		Connection conn = SRService.createConnection();
		String sql = "DELETE FROM SR_PERMISSION WHERE USER_ID=? AND PERMISSION_TYPE='SYSTEM'";
		try {
			JDBCUtil.execute(conn, sql, new Object[] { userId });
		} catch (Exception e) {
			throw new SRException("删除权限失败,用户:" + userId,e);
		} finally {
			JDBCUtil.close(conn);
		}
	}

	/**
	 * These wrappers pass their varargs unchanged to PermissionUtil. Every gate check in this
	 * class goes through them, so a change in PermissionUtil alters every guarded write here.
	 */
	public boolean hasAnySystemPermission(Permission... permissions)
			throws SRException {
		return PermissionUtil.hasAnySystemPermission(permissions);
	}

	public boolean hasAllSystemPermission(Permission... permissions)
			throws SRException {
		return PermissionUtil.hasAllSystemPermission(permissions);
	}
	
	public boolean hasAnyObjectPermission(String resourceId,
			ResourceType resourceType, Permission... permissions)
			throws SRException {
		return PermissionUtil.hasAnyObjectPermission(resourceId, resourceType, permissions);
	}

	public boolean hasAllObjectPermission(String resourceId,
			ResourceType resourceType, Permission... permissions)
			throws SRException {
		return PermissionUtil.hasAllObjectPermission(resourceId, resourceType, permissions);
	}

	public boolean hasAnyRecursionPermission(String resourceId,
			ResourceType resourceType, Permission... permissions)
			throws SRException {
		return PermissionUtil.hasAnyRecursionPermission(resourceId, resourceType, permissions);
	}

	@Override
	public void removeAllPermissionsOfObject(String userId, String resourceId,
			ResourceType resourceType) throws SRException {
		Connection conn = SRService.createConnection();
		// Unlike removeObjectPermission, the resource type is part of the match, so rows for the
		// same id under another type survive.
		String sql = "DELETE FROM SR_PERMISSION WHERE USER_ID=? AND RESOURCE_ID=? AND RESOURCE_TYPE=? AND PERMISSION_TYPE='OBJECT'";
		try {
			JDBCUtil.execute(conn, sql, new Object[] { userId, resourceId, resourceType.name() });
		} catch (Exception e) {
			throw new SRException("删除权限失败,用户:" + userId + ",对象:" + resourceId,e);
		} finally {
			JDBCUtil.close(conn);
		}
	}

	/**
	 * Links roles to the user and skips roles already linked. A role repeated within the list and
	 * not yet linked is batched twice, because every lookup runs before executeBatch.
	 */
	public void addRoles(String userId, List<String> roles) throws SRException{
		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;
		try {
			String sql = "INSERT INTO SR_USER_TO_ROLE(USER_ID,ROLE_ID) VALUES(?,?)";
			ps = conn.prepareStatement(sql);
			for (String roleId : roles) {
				if (hasRole(userId, roleId, conn)) {
					continue;
				}
				ps.setString(1, userId);
				ps.setString(2, roleId);
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (SQLException e) {
			throw new SRException("添加角色失败(" + userId + ":)",e);
		} finally {
			JDBCUtil.close(ps,conn);
		}
	}
	
	/**
	 * Runs on the caller's connection; any row for the pair counts as linked.
	 */
	private boolean hasRole(String userId, String roleId, Connection conn) throws SQLException {
		String sql = "SELECT * FROM SR_USER_TO_ROLE WHERE USER_ID=? AND ROLE_ID=?";
		return JDBCUtil.isExistRecords(conn, sql, new Object[] { userId, roleId });
	}

	public void deleteRoles(String userId, List<String> roles) throws SRException {
		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;
		try {
			String sql = "DELETE FROM SR_USER_TO_ROLE WHERE USER_ID = ? AND ROLE_ID = ?";
			// A null list returns inside the try, so the finally block still closes the connection
			// while the statement is still null.
			if(roles == null)
				return;
			ps = conn.prepareStatement(sql);
			// No existence check is made, so a role the user is not linked to deletes nothing.
			for (String roleId : roles) {
				ps.setString(1, userId);
				ps.setString(2, roleId);
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (SQLException e) {
			throw new SRException("删除角色失败(" + userId + ":)",e);
		} finally {
			JDBCUtil.close(ps,conn);
		}
	}

}
