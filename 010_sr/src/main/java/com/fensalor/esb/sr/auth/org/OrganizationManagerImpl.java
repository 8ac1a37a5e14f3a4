/*
 * Stores an organization tree in SR_ORGANIZATION, with contacts in SR_CONTACT joined through
 * SR_ORG_TO_CONTACT, and guards each operation by permission. Callers pass either with a
 * system-wide permission or with an object permission found on the organization or any ancestor
 * through recursionCheckPermission. The tree is encoded by PARENT_ID, and the root is the row
 * whose PARENT_ID is "0"; upward walks for permission checks, ancestor lists and full paths follow
 * PARENT_ID until they reach "0". Reads build Organization objects and attach the caller's allowed
 * operations through setOrganizationPermissions. Writes rewrite contacts through saveContact and
 * add or remove owner permissions and services. Most public methods open their own connection from
 * SRService and close it in finally, while private helpers reuse the caller's connection and close
 * only their own statements.
 */
package com.fensalor.esb.sr.auth.org;

import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.sr.OrganizationManager;
import com.fensalor.esb.base.sr.ServiceManager;
import com.fensalor.esb.base.sr.model.auth.Contact;
import com.fensalor.esb.base.sr.model.auth.Permission;
import com.fensalor.esb.base.sr.model.auth.Resource;
import com.fensalor.esb.base.sr.model.auth.ResourceType;
import com.fensalor.esb.base.sr.model.auth.SROperations;
import com.fensalor.esb.base.sr.model.auth.org.Organization;
import com.fensalor.esb.base.sr.model.ws.ServiceStatus;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.sr.auth.PermissionManagerImpl;
import com.fensalor.esb.sr.auth.PermissionUtil;
import com.fensalor.esb.sr.mbean.SRService;
import com.fensalor.esb.sr.ws.ServiceManagerImpl;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrganizationManagerImpl implements OrganizationManager {

	/**
	 * 检查登录用户的权限，如果符合条件，则该用户将获得新增机构的“OWNER”权限
	 */
	public void addOrganization(Organization org) throws SRException {

		// A caller without the system-wide permissions still passes if it holds ADD_ORGANIZATION
		// or OWNER on the intended parent or on any ancestor of it.
		if (!PermissionUtil.hasAnySystemPermission(Permission.ADMINISTRATOR,
				Permission.ADD_ORGANIZATION)
				&& !recursionCheckPermission(org.getParentId(),
						Permission.ADD_ORGANIZATION, Permission.OWNER)) {
			throw new SRException("用户没有权限添加组织");
		}

		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;
		try {
			// A parent id of "0" makes the new organization a root, so no parent row is looked up
			// for it.
			if (!org.getParentId().equals("0")
					&& !JDBCUtil
							.isExistRecords(
									conn,
									"SELECT * FROM SR_ORGANIZATION WHERE ORG_ID=?",
									new Object[] { org.getParentId() })) {
				throw new SRException("父组织不存在：" + org);
			}

			ps = conn
					.prepareStatement("INSERT INTO SR_ORGANIZATION(ORG_ID,PARENT_ID,ORG_CODE,NAME,ORG_INDEX,DESCRIPTION) VALUES(?,?,?,?,?,?)");
			ps.setString(1, org.getId());
			ps.setString(2, org.getParentId());
			ps.setString(3, org.getOrgCode());
			ps.setString(4, org.getName());
			Integer maxIndex = null;
			// The new ORG_INDEX is one past the maximum over every organization in the table, not
			// only the siblings. With a current maximum of 7 the new row gets 8; on an empty table
			// MAX yields null, maxIndex becomes 0 and the row gets 1.
			Object o = JDBCUtil
					.executeSingleValueQuery(conn,
							"SELECT MAX(ORG_INDEX) FROM SR_ORGANIZATION");
			if (o != null) {
				// A BigDecimal result is truncated by intValue, and any other non-null result is
				// cast to Integer.
				if (o instanceof BigDecimal) {
					BigDecimal big = (BigDecimal) o;
					maxIndex = big.intValue();
				} else {
					maxIndex = (Integer) o;
				}
			}
			if (maxIndex == null) {
				maxIndex = 0;
			}
			ps.setInt(5, maxIndex + 1);
			ps.setString(6, org.getDescription());
			ps.execute();
			// The contacts are written on the same connection right after the row exists;
			// saveContact first deletes any contacts already linked to this id.
			saveContact(org, conn);

			// Registers the new organization as an ORGANIZATION resource so that its creator gets
			// OWNER on it.
			PermissionManagerImpl.addObjectOwnerPermission(new Resource(org
					.getId(), ResourceType.ORGANIZATION));

		} catch (SQLException e) {
			throw new SRException("添加组织失败：" + org, e);
		} finally {
			JDBCUtil.close(ps, conn);
		}
	}

	/**
	 * 检查登录用户是否有权限在组织orgid上执行permissions中的操作，如果orgid上不存在权限，则递归的检查其父组织
	 */
	public static boolean recursionCheckPermission(String orgId,
			Permission... permissions) throws SRException {
		// Checks the given organization first, then each parent in turn, and finally the pseudo-id
		// "0" itself before giving up. For C under B under A under "0" with no matching
		// permission, it checks C, B, A and "0", then returns false. getParentId throws
		// SRException when an id on the way has no row.
		while (!PermissionUtil.hasAnyObjectPermission(orgId,
				ResourceType.ORGANIZATION, permissions)) {
			if (orgId.equals("0")) {
				return false;
			}
			orgId = getParentId(orgId);
		}
		return true;
	}

	/**
	 * Opens its own connection, so it can be called without one; an unknown id raises SRException
	 * rather than returning null.
	 */
	private static String getParentId(String orgId) throws SRException {
		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn
					.prepareStatement("SELECT PARENT_ID FROM SR_ORGANIZATION WHERE ORG_ID=?");
			ps.setString(1, orgId);
			rs = ps.executeQuery();
			if (!rs.next()) {
				throw new SRException("组织不存在：" + orgId);
			}
			return rs.getString("PARENT_ID");
		} catch (SQLException e) {
			throw new SRException(e);
		} finally {
			JDBCUtil.close(rs, ps, conn);
		}
	}

	/**
	 * Replaces the organization's whole contact set, so it serves both insert and update. A null
	 * or empty list leaves the organization with no contacts.
	 */
	private void saveContact(Organization org, Connection conn)
			throws SQLException {
		// Contacts are deleted before their link rows because this subquery finds them through
		// SR_ORG_TO_CONTACT; with the reverse order it would match nothing.
		String sql = "DELETE FROM SR_CONTACT WHERE CONTACT_ID IN (SELECT CONTACT_ID FROM SR_ORG_TO_CONTACT WHERE ORG_ID=?)";
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			ps.setString(1, org.getId());
			ps.execute();
			JDBCUtil.close(ps);

			ps = conn
					.prepareStatement("DELETE FROM SR_ORG_TO_CONTACT WHERE ORG_ID=?");
			ps.setString(1, org.getId());
			ps.execute();
			JDBCUtil.close(ps);

			List<Contact> contacts = org.getContacts();
			if (contacts == null || contacts.isEmpty()) {
				return;
			}

			// All contact rows are inserted in one batch before any link rows, and both batches
			// reuse the ids carried by the Contact objects.
			ps = conn
					.prepareStatement("INSERT INTO SR_CONTACT(CONTACT_ID,PERSON_NAME,PHONE,EMAIL,ADDRESS,DESCRIPTION) VALUES(?,?,?,?,?,?)");
			for (Contact contact : contacts) {
				ps.setString(1, contact.getId());
				ps.setString(2, contact.getPersonName());
				ps.setString(3, contact.getPhone());
				ps.setString(4, contact.getEmail());
				ps.setString(5, contact.getAddress());
				ps.setString(6, contact.getDescription());
				ps.addBatch();
			}
			ps.executeBatch();
			JDBCUtil.close(ps);

			ps = conn
					.prepareStatement("INSERT INTO SR_ORG_TO_CONTACT(ORG_ID,CONTACT_ID) VALUES(?,?)");
			for (Contact contact : contacts) {
				ps.setString(1, org.getId());
				ps.setString(2, contact.getId());
				ps.addBatch();
			}
			ps.executeBatch();
		} finally {
			JDBCUtil.close(ps);
		}
	}

	/**
	 * 检查登录用户的权限（递归检查其父组织），如果通过则获取该组织的信息
	 */
	public Organization getOrganization(String orgId) throws SRException {
		// Viewing needs ADMINISTRATOR or VIEW_ORGNIZATION system-wide, or VIEW_ORGNIZATION or
		// OWNER on this organization or one of its ancestors.
		if (!PermissionUtil.hasAnySystemPermission(Permission.ADMINISTRATOR,
				Permission.VIEW_ORGNIZATION)
				&& !recursionCheckPermission(orgId,
						Permission.VIEW_ORGNIZATION, Permission.OWNER)) {
			throw new SRException("用户没有权限查看组织");
		}

		Organization org = new Organization();
		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn
					.prepareStatement("SELECT * FROM SR_ORGANIZATION WHERE ORG_ID=? ORDER BY ORG_INDEX");
			ps.setString(1, orgId);
			rs = ps.executeQuery();
			if (!rs.next()) {
				throw new SRException("组织不存在：" + orgId);
			}

			org.setId(orgId);
			org.setParentId(rs.getString("PARENT_ID"));
			org.setOrgCode(rs.getString("ORG_CODE"));
			org.setName(rs.getString("NAME"));
			org.setIndex(rs.getInt("ORG_INDEX"));
			// Contacts are read on the same connection while this result set is still open.
			org.setContacts(getContacts(orgId, conn));
			org.setDescription(rs.getString("DESCRIPTION"));

			// Fills in the operations the current caller may perform on this organization, using
			// the same upward permission walk.
			setOrganizationPermissions(org);
		} catch (SQLException e) {
			throw new SRException("获取组织信息失败：" + orgId, e);
		} finally {
			JDBCUtil.close(rs, ps, conn);
		}
		return org;
	}

	private List<Contact> getContacts(String orgId, Connection conn)
			throws SQLException {
		String sql = "SELECT C.* FROM SR_CONTACT C,SR_ORG_TO_CONTACT O WHERE C.CONTACT_ID=O.CONTACT_ID AND O.ORG_ID=?";
		PreparedStatement ps = conn.prepareStatement(sql);
		List<Contact> contacts = new ArrayList<Contact>();
		ResultSet rs = null;
		try {
			ps.setString(1, orgId);
			rs = ps.executeQuery();
			while (rs.next()) {
				Contact contact = new Contact();
				contact.setId(rs.getString("CONTACT_ID"));
				contact.setPersonName(rs.getString("PERSON_NAME"));
				contact.setPhone(rs.getString("PHONE"));
				contact.setEmail(rs.getString("EMAIL"));
				contact.setAddress(rs.getString("ADDRESS"));
				contact.setDescription(rs.getString("DESCRIPTION"));
				contacts.add(contact);
			}
			return contacts;
		} finally {
			JDBCUtil.close(rs, ps);
		}
	}

	/**
	 * 获取根组织，如果登录用户为管理员或拥有查看组织的权限，则获取成功
	 */
	public Organization getRoot() throws SRException {
		Organization org = new Organization();

		boolean systemPermission = PermissionUtil.hasAnySystemPermission(
				Permission.ADMINISTRATOR, Permission.VIEW_ORGNIZATION);
		// The two resource lists serve only to test whether the caller holds any organization
		// permission at all. Holding VIEW_ORGNIZATION or OWNER on any single organization is
		// enough to read the root.
		List<Resource> resources = PermissionUtil
				.getAuthorizedResources(Permission.VIEW_ORGNIZATION);
		resources.addAll(PermissionUtil.getAuthorizedResourcesByType(
				Permission.OWNER, ResourceType.ORGANIZATION));
		if (!systemPermission && resources.isEmpty()) {
			throw new SRException("无查看组织权限");
		}

		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn
					.prepareStatement("SELECT * FROM SR_ORGANIZATION WHERE PARENT_ID='0'");
			rs = ps.executeQuery();
			if (!rs.next()) {
				throw new SRException("根组织不存在");
			}
			org.setId(rs.getString("ORG_ID"));
			org.setParentId(rs.getString("PARENT_ID"));
			org.setOrgCode(rs.getString("ORG_CODE"));
			org.setName(rs.getString("NAME"));
			org.setContacts(getContacts(org.getId(), conn));
			org.setDescription(rs.getString("DESCRIPTION"));

			setOrganizationPermissions(org);
		} catch (SQLException e) {
			throw new SRException("获取根组织信息失败", e);
		} finally {
			JDBCUtil.close(rs, ps, conn);
		}
		return org;
	}

	/**
	 * 获取其子组织信息，获取一级信息后，递归中止
	 */
	public List<Organization> getChildrenInfos(String orgId) throws SRException {
		// getChildren fills infos with the direct children and an id list that is not kept;
		// permissions are then computed per child, which adds upward permission queries for each
		// one.
		List<Organization> infos = new ArrayList<Organization>();
		getChildren(orgId, new ArrayList<String>(), infos);
		for (Organization org : infos) {
			setOrganizationPermissions(org);
		}
		return infos;
	}

	/**
	 * 获取直接子组织的id
	 */
	public List<String> listChildrenId(String orgId) throws SRException {
		List<String> children = new ArrayList<String>();
		// Passing null for infos makes getChildren collect ids only, without building Organization
		// objects or reading contacts.
		getChildren(orgId, children, null);
		return children;
	}

	/**
	 * Appends the direct children of orgId that the caller may see, ids to children and full
	 * objects to infos when infos is non-null. A system-wide permission shows every child.
	 * Otherwise a permission on orgId or an ancestor shows every child too. If the caller's
	 * permissions lie only below orgId, only the children leading to those organizations are
	 * shown.
	 */
	private void getChildren(String orgId, List<String> children,
			List<Organization> infos) throws SRException {
		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// 如果具备 ADMINISTRATOR 或 VIEW_ORGNIZATION 权限，则无需递归检查权限
			if (PermissionUtil.hasAnySystemPermission(Permission.ADMINISTRATOR,
					Permission.VIEW_ORGNIZATION)) {
				listAllChildren(orgId, children, infos, conn);
			} else {
				List<Resource> resources = PermissionUtil
						.getAuthorizedResources(Permission.VIEW_ORGNIZATION);
				resources.addAll(PermissionUtil
						.getAuthorizedResourcesByType(Permission.OWNER,
								ResourceType.ORGANIZATION));
				// A caller with no organization permission at all gets no children and no error.
				if (resources.isEmpty()) {
					return;
				}

				// Permission on an ancestor covers the whole subtree below it, so matching against
				// this list replaces a check on every child.
				List<String> ancestors = listAncestors(orgId, conn);

				// 检查路径上的所有节点是否具备权限，如果具备，则无需逐个查找其子节点
				boolean approve = false;
				for (Resource resource : resources) {
					if (ancestors.contains(resource.getId())
							|| orgId.equals(resource.getId())) {
						listAllChildren(orgId, children, infos, conn);
						approve = true;
						break;
					}
				}
				if (!approve) {
					// 只有下级节点具备权限，要从这些节点向上查找其直接子节点
					String parentId = null;
					// Walks up from each authorized organization until its parent is orgId; the
					// node reached then is the child of orgId on that path. For orgId A and a
					// permission on D, with D under C under A, the walk visits D and then C, whose
					// parent is A, so C is added. In this branch children follow the order of the
					// resources, not ORG_INDEX.
					ps = conn
							.prepareStatement("SELECT * FROM SR_ORGANIZATION WHERE ORG_ID=?");
					for (Resource resource : resources) {
						String currentId = resource.getId();
						while (true) {
							ps.setString(1, currentId);
							rs = ps.executeQuery();
							rs.next();
							parentId = rs.getString("PARENT_ID");
							if (parentId.equals(orgId)) {
								// A child already added has had the rest of its path walked, so
								// the walk for this resource ends here.
								if (children.contains(currentId)) {
									break;
								}
								children.add(currentId);
								if (infos != null) {
									Organization info = new Organization();
									info.setId(rs.getString("ORG_ID"));
									info.setIndex(rs.getInt("ORG_INDEX"));
									info.setName(rs.getString("NAME"));
									info.setOrgCode(rs
											.getString("ORG_CODE"));
									info.setParentId(rs
											.getString("PARENT_ID"));
									info.setDescription(rs
											.getString("DESCRIPTION"));
									info.setContacts(getContacts(
											info.getId(), conn));
									infos.add(info);
								}
							}
							// The walk continues past the match up to the root and closes each
							// result set before the next query on the reused statement.
							if (parentId.equals("0")) {
								break;
							}

							currentId = parentId;
							JDBCUtil.close(rs);
						}
					}

				}
			}
		} catch (SQLException e) {
			throw new SRException("查询子组织失败：" + orgId, e);
		} finally {
			JDBCUtil.close(rs, ps, conn);
		}
	}

	/**
	 * Returns the chain of parent ids from nearest to farthest, excluding orgId itself and the "0"
	 * marker. For C under B under A, listAncestors(C) gives [B, A], and a root gives an empty
	 * list.
	 */
	private List<String> listAncestors(String orgId, Connection conn)
			throws SQLException {
		PreparedStatement ps = conn
				.prepareStatement("SELECT PARENT_ID FROM SR_ORGANIZATION WHERE ORG_ID=?");
		ResultSet rs = null;
		List<String> ancestors = new ArrayList<String>();
		try {
			while (true) {
				ps.setString(1, orgId);
				rs = ps.executeQuery();
				rs.next();
				String parentId = rs.getString(1);
				if (parentId.equals("0")) {
					break;
				}
				ancestors.add(parentId);
				orgId = parentId;
				JDBCUtil.close(rs);
			}
		} finally {
			JDBCUtil.close(rs, ps);
		}
		return ancestors;
	}

	/**
	 * Returns every direct child in ORG_INDEX order; when infos is null only ids are gathered and
	 * contacts are not read.
	 */
	private void listAllChildren(String orgId, List<String> children,
			List<Organization> infos, Connection conn) throws SQLException {
		PreparedStatement ps = conn
				.prepareStatement("SELECT * FROM SR_ORGANIZATION WHERE PARENT_ID=? ORDER BY ORG_INDEX");
		ResultSet rs = null;
		try {
			ps.setString(1, orgId);
			rs = ps.executeQuery();
			while (rs.next()) {
				children.add(rs.getString("ORG_ID"));
				if (infos != null) {
					Organization info = new Organization();
					info.setId(rs.getString("ORG_ID"));
					info.setIndex(rs.getInt("ORG_INDEX"));
					info.setName(rs.getString("NAME"));
					info.setOrgCode(rs.getString("ORG_CODE"));
					info.setParentId(rs.getString("PARENT_ID"));
					info.setDescription(rs.getString("DESCRIPTION"));
					info.setContacts(getContacts(info.getId(), conn));
					infos.add(info);
				}
			}
		} finally {
			JDBCUtil.close(rs, ps);
		}
	}

	/**
	 * 检查登录用户的权限（递归检查其父组织），如果通过，则获取组织下相关状态的服务id；否则返回空列表
	 */
	public List<String> listService(String orgId, ServiceStatus status)
			throws SRException {
		// APPROVED services need VIEW_WEB_SERVICE, and every other status needs CHECK_WEB_SERVICE,
		// each held system-wide or as OWNER or the same permission up the tree. Without it the
		// result is an empty list rather than an exception.
		if (status == ServiceStatus.APPROVED) {
			if (!PermissionUtil.hasAnySystemPermission(
					Permission.VIEW_WEB_SERVICE, Permission.ADMINISTRATOR)
					&& !recursionCheckPermission(orgId, Permission.OWNER,
							Permission.VIEW_WEB_SERVICE)) {
				return Collections.emptyList();
			}
		} else {
			if (!PermissionUtil.hasAnySystemPermission(
					Permission.CHECK_WEB_SERVICE, Permission.ADMINISTRATOR)
					&& !recursionCheckPermission(orgId, Permission.OWNER,
							Permission.CHECK_WEB_SERVICE)) {
				return Collections.emptyList();
			}
		}

		List<String> services = new ArrayList<String>();
		Connection conn = SRService.createConnection();
		String sql = "SELECT WS_ID FROM SR_WEB_SERVICE WHERE ORG_ID=? AND STATUS=?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setString(1, orgId);
			// The status is matched by its enum constant name stored as text in the STATUS column.
			ps.setString(2, status.name());
			rs = ps.executeQuery();
			while (rs.next()) {
				services.add(rs.getString("WS_ID"));
			}
		} catch (SQLException e) {
			throw new SRException("查询组织下服务失败：" + orgId, e);
		} finally {
			JDBCUtil.close(rs, ps, conn);
		}
		return services;
	}

	/**
	 * 检查登录用户的权限（递归检查其父组织），如果通过，则删除组织
	 */
	public void removeOrganization(String orgId) throws SRException {
		if (!PermissionUtil.hasAnySystemPermission(Permission.ADMINISTRATOR,
				Permission.DELETE_ORGANIZATION)
				&& !recursionCheckPermission(orgId,
						Permission.DELETE_ORGANIZATION, Permission.OWNER)) {
			throw new SRException("用户没有权限删除组织");
		}

		Connection conn = SRService.createConnection();
		try {
			// Only leaves can be removed here; the IllegalStateException is wrapped into
			// SRException by the catch below. removeOrganizationAndChildren removes a whole
			// subtree instead.
			if (JDBCUtil.isExistRecords(conn,
					"SELECT ORG_ID FROM SR_ORGANIZATION WHERE PARENT_ID=?",
					new Object[] { orgId })) {
				throw new IllegalStateException("不允许在存在子节点的情况下删除父：" + orgId);
			}

			JDBCUtil.execute(conn,
					"DELETE FROM SR_ORGANIZATION WHERE ORG_ID=?",
					new Object[] { orgId });
			// Contacts go before their link rows, since the subquery locates them through
			// SR_ORG_TO_CONTACT.
			JDBCUtil.execute(conn,
					"DELETE FROM SR_CONTACT WHERE CONTACT_ID IN (SELECT CONTACT_ID FROM SR_ORG_TO_CONTACT WHERE ORG_ID=?)",
					new Object[] { orgId });
			JDBCUtil.execute(conn,
					"DELETE FROM SR_ORG_TO_CONTACT WHERE ORG_ID=?",
					new Object[] { orgId });
			PermissionUtil.removeAllPermissionsOfObject(orgId,
					ResourceType.ORGANIZATION);

			// Services are removed last, one by one, through ServiceManagerImpl, on the same
			// connection used for the query.
			deleteOrgServices(conn,orgId);
		} catch (Exception e) {
			throw new SRException("删除组织失败:" + orgId, e);
		} finally {
			JDBCUtil.close(conn);
		}
	}

	/**
	 * Leaves removal of each service to ServiceManager.removeService, so whatever that method does
	 * per service happens for every WS_ID owned by the organization.
	 */
	private void deleteOrgServices(Connection conn, String orgId)
			throws SRException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT WS_ID FROM SR_WEB_SERVICE WHERE ORG_ID=?";
		try {
			ServiceManager serviceManager = new ServiceManagerImpl();
			ps = conn.prepareStatement(sql);
			ps.setString(1, orgId);
			rs = ps.executeQuery();
			String wsId = "";
			while (rs.next()) {
				wsId = rs.getString("WS_ID");
				serviceManager.removeService(wsId);
			}
		} catch (SQLException e) {
			throw new SRException("获取组织下服务id失败:" + orgId, e);
		} finally {
			JDBCUtil.close(rs, ps);
		}
	}

	/**
	 * 检查登录用户的权限（递归检查其父组织），如果通过，则删除组织及其所有子组织
	 */
	public void removeOrganizationAndChildren(String id) throws SRException {
		// The permission is checked once, on the top organization only; descendants are removed
		// without further checks.
		if (!PermissionUtil.hasAnySystemPermission(Permission.ADMINISTRATOR,
				Permission.DELETE_ORGANIZATION)
				&& !recursionCheckPermission(id,
						Permission.DELETE_ORGANIZATION, Permission.OWNER)) {
			throw new SRException("用户没有权限删除组织");
		}

		Connection conn = SRService.createConnection();
		try {
			removeOrg(id, conn);
		} catch (Exception e) {
			throw new SRException("删除组织失败:" + id, e);
		} finally {
			JDBCUtil.close(conn);
		}
	}

	/**
	 * Deletes depth-first: every child subtree is removed before this organization's own rows,
	 * permissions and services. The root id is looked up again on each recursive call.
	 */
	private void removeOrg(String id, Connection conn) throws SQLException,
			SRException {
		// The root is never deleted. Its children are not either, when the root id is passed in.
		// The root id is read directly, without a view-permission check.
		String rootId = (String) JDBCUtil.executeSingleValueQuery(conn,
				"SELECT ORG_ID FROM SR_ORGANIZATION WHERE PARENT_ID='0'");
		if (id.equals(rootId)) {
			return;
		}

		String sql = "SELECT ORG_ID FROM SR_ORGANIZATION WHERE PARENT_ID=?";
		PreparedStatement ps = conn.prepareStatement(sql);
		ResultSet rs = null;
		try {
			ps.setString(1, id);
			rs = ps.executeQuery();
			while (rs.next()) {
				String childId = rs.getString("ORG_ID");
				// Recursion runs while this result set is still open, and each level prepares its
				// own statement on the shared connection.
				removeOrg(childId, conn);
			}
		} finally {
			JDBCUtil.close(rs, ps);
		}
		JDBCUtil.execute(conn, "DELETE FROM SR_ORGANIZATION WHERE ORG_ID=?",
				new Object[] { id });
		JDBCUtil.execute(conn,
				"DELETE FROM SR_CONTACT WHERE CONTACT_ID IN (SELECT CONTACT_ID FROM SR_ORG_TO_CONTACT WHERE ORG_ID=?)",
				new Object[] { id });
		JDBCUtil.execute(conn,
				"DELETE FROM SR_ORG_TO_CONTACT WHERE ORG_ID=?",
				new Object[] { id });
		PermissionUtil.removeAllPermissionsOfObject(id,
				ResourceType.ORGANIZATION);
		deleteOrgServices(conn,id);
	}

	/**
	 * 检查登录用户的权限（递归检查其父组织），如果通过，则更新组织信息
	 */
	public void updateOrganization(Organization org) throws SRException {
		if (!PermissionUtil.hasAnySystemPermission(Permission.ADMINISTRATOR,
				Permission.UPDATE_ORGANIZATION)
				&& !recursionCheckPermission(org.getId(),
						Permission.UPDATE_ORGANIZATION, Permission.OWNER)) {
			throw new SRException("用户没有权限更新组织");
		}

		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;
		try {
			// An unknown id is rejected up front; the IllegalStateException is not a SQLException,
			// so it leaves this method unwrapped.
			if (!JDBCUtil.isExistRecords(
					conn,
					"SELECT ORG_ID FROM SR_ORGANIZATION WHERE ORG_ID=?",
					new Object[] { org.getId() })) {
				throw new IllegalStateException("服务分类不存在：" + org);
			}

			String oldParentId = getParentId(org.getId());
			// Moving to a new parent needs the same right as adding under that parent, checked on
			// the new parent and its ancestors.
			if (!oldParentId.equals(org.getParentId())) {
				if (!PermissionUtil.hasAnySystemPermission(
						Permission.ADMINISTRATOR, Permission.ADD_ORGANIZATION)
						&& !recursionCheckPermission(org.getParentId(),
								Permission.ADD_ORGANIZATION, Permission.OWNER)) {
					throw new SRException("用户没有权限移动组织");
				}
				// Rejects a cycle. For C under B under A, moving A under C fails because
				// listAncestors(C) is [B, A], which contains A. A new parent of "0" skips this
				// check.
				if (!"0".equals(org.getParentId())
						&& (org.getParentId().equals(org.getId()) || listAncestors(
								org.getParentId(), conn).contains(org.getId()))) {
					throw new SRException("不允许将组织移动到自身或其子组织下：" + org);
				}
			}

			// ORG_INDEX is not updated, so a moved organization keeps its global position;
			// contacts are then replaced as a whole by saveContact.
			String sql = "UPDATE SR_ORGANIZATION SET PARENT_ID=?,ORG_CODE=?,NAME=?,DESCRIPTION=? WHERE ORG_ID=?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, org.getParentId());
			ps.setString(2, org.getOrgCode());
			ps.setString(3, org.getName());
			ps.setString(4, org.getDescription());
			ps.setString(5, org.getId());
			ps.execute();
			saveContact(org, conn);
		} catch (SQLException e) {
			throw new SRException("更新组织信息失败:" + org, e);
		} finally {
			JDBCUtil.close(ps, conn);
		}
	}

	/**
	 * 获取组织的完整路径（以“/”分隔的组织名）
	 */
	public String getFullPathById(String id) throws SRException {
		// Builds names from the root down to the given organization, separated by "/". A missing
		// organization surfaces from the recursion as IllegalStateException, not as SRException.
		StringBuilder sb = new StringBuilder();
		Connection conn = SRService.createConnection();
		try {
			getParentId(conn, id, sb);
		} catch (SQLException e) {
			throw new SRException("组织不存在:" + id, e);
		} finally {
			JDBCUtil.close(conn);
		}
		return sb.toString();
	}

	/**
	 * 将组织名插入路径开头，并递归处理其父组织
	 */
	public String getParentId(Connection conn, String id, StringBuilder sb)
			throws SQLException {
		// Prepends this organization's name and then recurses on its parent, so the string grows
		// from the right. For C under B under A: "C", then "/C", "B/C", "/B/C", and finally
		// "A/B/C". The returned value is the parent id of the id first passed in.
		String sql = "SELECT PARENT_ID,NAME FROM SR_ORGANIZATION WHERE ORG_ID=?";
		PreparedStatement ps = conn.prepareStatement(sql);
		ResultSet rs = null;
		String parentId = null;
		try {
			ps.setString(1, id);
			rs = ps.executeQuery();
			if (rs.next()) {
				sb.insert(0, rs.getString("NAME"));
				parentId = rs.getString("PARENT_ID");
			} else {
				throw new IllegalStateException("组织不存在：" + id);
			}
		} finally {
			JDBCUtil.close(rs, ps);
		}

		if (!parentId.equals("0")) {
			sb.insert(0, "/");
			getParentId(conn, parentId, sb);
		}
		return parentId;
	}

	/**
	 * Reads the NAME column of one organization without any permission check, and raises
	 * SRException when the id has no row.
	 */
	public String getOrganizatioinName(String id) throws SRException {
		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn
					.prepareStatement("SELECT NAME FROM SR_ORGANIZATION WHERE ORG_ID=?");
			ps.setString(1, id);
			rs = ps.executeQuery();
			if (!rs.next()) {
				throw new SRException("组织不存在：" + id);
			}
			return rs.getString("NAME");
		} catch (SQLException e) {
			throw new SRException("获取组织名失败：" + id, e);
		} finally {
			JDBCUtil.close(rs, ps, conn);
		}
	}

	/**
	 * Only ADMINISTRATOR may reorder, which matches setOrganizationPermissions granting
	 * ORGNIZATION_CHANGE_INDEX to administrators alone.
	 */
	public void exchangeIndexes(String org1, String org2) throws SRException {
		if(!PermissionUtil.hasSystemPermission(Permission.ADMINISTRATOR)){
			throw new SRException("用户没有权限移动组织");
		} 

		String querySql = "SELECT ORG_INDEX FROM SR_ORGANIZATION WHERE ORG_ID=?";
		String updateSql = "UPDATE SR_ORGANIZATION SET ORG_INDEX=? WHERE ORG_ID=?";

		int index1 = -1, index2 = -1;
		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(querySql);
			ps.setString(1, org1);
			rs = ps.executeQuery();
			if (rs.next()) {
				index1 = rs.getInt("ORG_INDEX");
			} else {
				throw new SRException("组织不存在：" + org1);
			}
			JDBCUtil.close(rs, ps);
			
			ps = conn.prepareStatement(querySql);
			ps.setString(1, org2);
			rs = ps.executeQuery();
			if (rs.next()) {
				index2 = rs.getInt("ORG_INDEX");
			} else {
				throw new SRException("组织不存在：" + org2);
			}
			
			// getInt returns 0 for a SQL NULL, so the swap happens only when both stored indexes
			// are positive. With indexes 3 and 5, org1 gets 5 and org2 gets 3 in one two-statement
			// batch.
			if(index1>0&&index2>0){
				JDBCUtil.close(rs, ps);
				ps = conn.prepareStatement(updateSql);
				ps.setInt(1, index2);
				ps.setString(2, org1);
				ps.addBatch();
				ps.setInt(1, index1);
				ps.setString(2, org2);
				ps.addBatch();
				ps.executeBatch();
			}
		} catch (SQLException e) {
			throw new SRException("交换组织顺序失败：" + org1 + "、" + org2, e);
		} finally {
			JDBCUtil.close(rs, ps, conn);
		}
	}

	/**
	 * Administrators get all four operations and return early. Other callers collect ADD, DELETE
	 * and UPDATE from OWNER up the tree or from each matching permission, held system-wide or up
	 * the tree. The set merges duplicates, and only administrators get ORGNIZATION_CHANGE_INDEX.
	 */
	private void setOrganizationPermissions(Organization org)
			throws SRException {
		Set<SROperations> operations = new HashSet<SROperations>();
		if (PermissionUtil.hasSystemPermission(Permission.ADMINISTRATOR)) {
			operations.add(SROperations.ORGANIZATION_ADD);
			operations.add(SROperations.ORGANIZATION_DELETE);
			operations.add(SROperations.ORGANIZATION_UPDATE);
			operations.add(SROperations.ORGNIZATION_CHANGE_INDEX);
			org.setOrgOperations(operations);
			return;
		} else if (recursionCheckPermission(org.getId(), Permission.OWNER)) {
			operations.add(SROperations.ORGANIZATION_ADD);
			operations.add(SROperations.ORGANIZATION_DELETE);
			operations.add(SROperations.ORGANIZATION_UPDATE);
		}
		if (PermissionUtil.hasSystemPermission(Permission.ADD_ORGANIZATION)
				|| recursionCheckPermission(org.getId(),
						Permission.ADD_ORGANIZATION)) {
			operations.add(SROperations.ORGANIZATION_ADD);
		}
		if (PermissionUtil.hasSystemPermission(Permission.DELETE_ORGANIZATION)
				|| recursionCheckPermission(org.getId(),
						Permission.DELETE_ORGANIZATION)) {
			operations.add(SROperations.ORGANIZATION_DELETE);
		}
		if (PermissionUtil.hasSystemPermission(Permission.UPDATE_ORGANIZATION)
				|| recursionCheckPermission(org.getId(),
						Permission.UPDATE_ORGANIZATION)) {
			operations.add(SROperations.ORGANIZATION_UPDATE);
		}

		org.setOrgOperations(operations);
	}

	/**
	 *	按照组织的深度获取组织树
	 */
	public Map<String, List<Organization>> listOrgByDeep(int deep) throws SRException {
		// The map is keyed by parent id: "0" holds a list with only the root, and each expanded id
		// holds its visible direct children. With deep 0 only the root is returned; with deep 1
		// the root's children are added under the root id.
		Map<String, List<Organization>> result = new HashMap<String, List<Organization>>();
		List<String> ids = new ArrayList<String>();
		Organization root = getRoot();
		List<Organization> r = new ArrayList<Organization>();
		r.add(root);
		result.put("0", r);
		ids.add(root.getId());
		// Each pass expands every id of the current level and replaces ids with the next level's
		// child ids, so deep counts the levels below the root.
		for(int i=deep; i > 0; i--){
			List<String> children = putChildren(ids, result);
			ids.clear();
			ids.addAll(children);
		}
		return result;
	}

	private List<String> putChildren(List<String> ids,
			Map<String, List<Organization>> result) throws SRException {
		List<String> children = new ArrayList<String>();
		for(String id : ids){
			// getChildrenInfos and listChildrenId both run getChildren, so each id is queried
			// twice with the same permission filtering.
			result.put(id, getChildrenInfos(id));
			children.addAll(listChildrenId(id));
		}
		return children;
	}
}
